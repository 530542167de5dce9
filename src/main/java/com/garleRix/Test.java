/*
 * Prints to standard output the token sequence printTable would build for a three-row, two-column
 * table with three trailing feeds, using the names setHT, HT and LF in place of their bytes.
 */
package com.garleRix;

import java.util.ArrayList;

public class Test {
	 public static void main(String args[]){int feedLines = 3;
	 byte[] setHT = { 27,68,24,0 };//设置项目位置
	 byte[] HT = { 9 };//打印该指令后到设置项目位置HT
	 byte[] LF = { 13,10 };
	 String[][] contents = {{"\ufffd\ufffd\ufffd\ufffd","1.50"}, {"2\u052a\ufffd\ufffd","2.00"}, {"5\u052a\ufffd\ufffd","5.00"}};
	 ArrayList<String> content = new ArrayList<String>();
	 for(int i=0;i<contents.length;i++){
		 String[]temp = contents[i];
		 int tempLength = temp.length;
		 for(int ii=0;ii<tempLength;ii++){
			 if(ii==0){
				 content.add("setHT");
			 }else{
				 content.add("HT");
			 }
			 content.add(temp[ii]);
			 if(ii==tempLength-1){
				 content.add("LF");
			 }
		 }
		 
	 }
	 for(int i=0;i<feedLines;i++){
		 content.add("LF");
	 }
	 // With three two-cell rows and three feeds, this prints 18 lines: five per row plus three LF,
	 // each followed by a comma.
	 for(int i=0;i<content.size();i++){
		 System.out.println(content.get(i)+",");
	 }
	 
	 }
}
