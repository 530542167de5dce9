/*
 * Holds text helpers: formatXml parses an XML string with dom4j and writes it back re-indented in
 * pretty-print format, and revertNull maps null to an empty string.
 */
package com.privivel.app.hzjykj.tools;

import java.io.IOException;
import java.io.StringWriter;

import org.dom4j.DocumentHelper;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;

public class XmlUtil {
    public static String formatXml(String xmlStr) {         
        OutputFormat formate = OutputFormat.createPrettyPrint();  
        StringWriter outStream = null;  
        XMLWriter writer = null;  
        try {  
            outStream = new StringWriter();  
            writer = new XMLWriter(outStream, formate);  
            // A parse or write failure is only printed. The method then returns whatever the
            // writer produced before the failure, which is an empty string when parsing fails.
            writer.write(DocumentHelper.parseText(xmlStr));  
        } catch (IOException e) {  
            e.printStackTrace();  
        } catch (Exception e1) {  
            e1.printStackTrace();
        } finally {  
            if (outStream != null) {  
                try {  
                    outStream.close();  
                } catch (Exception e) {  
                }  
            }  
        }  
        // Closing a StringWriter has no effect, so toString still returns the text that was
        // written.
        return outStream.toString();  
    } 
	
	/**
	 * 处理空值,转化为"",不然会显示"null"
	 */
	public static String revertNull(String str) {
		if(str==null){
			return "";
		}else{
			return str;
		}
	}
	
	
    public  static void  main(String args[]){  
    }  
}
