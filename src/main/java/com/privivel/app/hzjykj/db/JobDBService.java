/*
 * Records scan results per packet in tasktable, one row per packet with its task, switch and
 * consign codes, a result flag and a scan time, and answers questions about them. Several methods
 * read columns by position from select *, so they depend on DBOpenHelper's column order: 2
 * switchcode, 3 consigncode, 4 packetcode, 5 result, 6 scantime. selectItems turns one task's rows
 * into a ReqParam XML string.
 */
package com.privivel.app.hzjykj.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class JobDBService {
	
	private DBOpenHelper dbHelper;
	private Context context;
	
	public JobDBService(Context context){
		
		dbHelper = new DBOpenHelper(context);
	}
	
	public void insertItem(String[] contents){
		
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// contents must hold seven values in column order: taskcode, version, switchcode,
		// consigncode, packetcode, result, scantime.
		db.execSQL("insert into tasktable (taskcode,version,switchcode,consigncode,packetcode,result,scantime) values (?,?,?,?,?,?,?)", contents);
	}
	
	public void updateItem(String[] datas){
		
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// datas is positional: the new result, the new scan time, then the packetcode of the rows
		// to update.
		db.execSQL("update tasktable set result = ?,scantime = ? where packetcode = ?", datas);
	}
	
	public boolean isNeedUpdateConsign(String packetcode){
		
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cur = db.rawQuery("select * from tasktable where packetcode = ?", new String[]{packetcode});
		String consignCode = "";
		try{
			// Only the first row's consign code is used. For an unknown packet it stays empty, so
			// the next query looks for rows with an empty consigncode.
			if(cur.moveToNext()){
				consignCode = cur.getString(3);
			}
		}catch(Exception e){
			
		}finally{
			cur.close();
		}
		
		// Returns true when no row of that consign has result 0. A query error also gives true.
		cur = db.rawQuery("select * from tasktable where consigncode = ? and result = ?", new String[]{consignCode, "0"});
		try{
			if(cur.moveToNext()){
				return false;
			}else{
				return true;
			}
		}catch(Exception e){
			return true;
		}finally{
			cur.close();
		}
	}
	
	public int isRepeatScan(String packetcode){
		
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cur = db.rawQuery("select * from tasktable where packetcode = ?", new String[]{packetcode});
		try{
			if(cur.moveToNext()){
				// Returns 1 when the packet's first row has result 1, and 0 for any other result.
				// Returns -1 when the packet is absent or reading fails.
				if("1".equals(cur.getString(5))){
					return 1;
				}else{
					return 0;
				}
			}else{
				return -1;
			}
		}catch(Exception e){
			return -1;
		}finally{
			cur.close();
		}
	}
	
	public void deleteItems(String[] datas){
		
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.execSQL("delete from tasktable where taskcode = ?", datas);
	}
	
	public boolean isTaskExist(String[] datas){
		
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cur = db.rawQuery("select * from tasktable where taskcode = ?", datas);
		try{
			if(cur.moveToNext()){
				return true;
			}else{
				return false;
			}
		}catch(Exception e){
			return false;
		}finally{
			cur.close();
		}
	}
	
	public boolean isTaskComplete(String[] datas){
		
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// datas gives the taskcode and a result value. The task counts as complete when no row has
		// that result, and an error also counts as complete.
		Cursor cur = db.rawQuery("select * from tasktable where taskcode = ? and result = ?", datas);
		try{
			if(cur.moveToNext()){
				return false;
			}else{
				return true;
			}
		}catch(Exception e){
			return true;
		}finally{
			cur.close();
		}
	}
	
	public int[] getTaskCount(String taskcode){
		
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cur = db.rawQuery("select * from tasktable where taskcode = ?", new String[]{taskcode});
		int items = 0, tickets = 0;
		String consignCode = "";
		try{
			while(cur.moveToNext()){
				// Only result-0 rows are counted. A ticket is added whenever the consign differs
				// from the last counted row's, and there is no order by. For example, consigns A,
				// A, B give tickets 2 and items 3, but A, B, A give tickets 3.
				if("0".equals(cur.getString(5))){
					items++;
					
					if(!consignCode.equals(cur.getString(3))){
						consignCode = cur.getString(3);
						tickets++;
					}
				}
			}
		}catch(Exception e){
			
		}finally{
			cur.close();
		}
		
		// Order is tickets first, then items.
		return new int[]{tickets,items};
	}
	
	public String selectItems(String[] datas, String userId, String remark){
		
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cur = db.rawQuery("select * from tasktable where taskcode = ?", datas);
		String switchCode = "", consignCode = "", packetCode = "";
		Element rootElement, switchsEle = null, consignsEle = null, packetsEle = null, switchEle, consignEle, packetEle;
	    
	    Document doc = DocumentHelper.createDocument();
	    rootElement = doc.addElement("ReqParam");
	    doc.setRootElement(rootElement);
	    
	    rootElement.addElement("BusiCode").setText("5");
	    rootElement.addElement("UserLogin").setText(userId);
	    rootElement.addElement("Code").setText(datas[0]);
	    rootElement.addElement("Version").setText("1");
	    rootElement.addElement("Remark").setText(remark);
	    
	    // A new Switch, Consign or Packet element opens whenever its code differs from the
	    // previous row's, so rows should come grouped by switch, then consign. Switchs is added
	    // only when the task has at least one row.
	    try{
	    	while (cur.moveToNext()){
	    		if(switchsEle == null){
	    			switchsEle = rootElement.addElement("Switchs");
	    		}
	    		if(!switchCode.equals(cur.getString(2))){
	    			switchCode = cur.getString(2);
	    			switchEle = switchsEle.addElement("Switch");
	    			switchEle.addElement("Code").setText(switchCode);
	    			consignsEle = switchEle.addElement("Consigns");
	    		}
	    		if(!consignCode.equals(cur.getString(3))){
	    			consignCode = cur.getString(3);
	    			consignEle = consignsEle.addElement("Consign");
	    			consignEle.addElement("Code").setText(consignCode);
	    			packetsEle = consignEle.addElement("Packets");
	    		}
	    		// A row whose packet code equals the previous row's is skipped, so consecutive
	    		// duplicates give one Packet element.
	    		if(!packetCode.equals(cur.getString(4))){
	    			packetCode = cur.getString(4);
	    			packetEle = packetsEle.addElement("Packet");
	    			packetEle.addElement("Code").setText(packetCode);
	    			packetEle.addElement("Result").setText(cur.getString(5));
	    			packetEle.addElement("Time").setText(cur.getString(6));
	    		}
		    }
		}catch(Exception e){
			
		}finally{
			cur.close();
		}
		
		// Returned even if reading stops part way, holding whatever elements were built before the
		// error.
		return doc.asXML();
	}
	
	public void closeDB(){
		
		dbHelper.close();
	}

}
