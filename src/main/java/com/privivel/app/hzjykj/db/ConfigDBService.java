/*
 * Keeps one server address in configtable: saveConfig replaces any stored row, and getConfig reads
 * the first row back or returns an empty string when there is none or the read fails.
 */
package com.privivel.app.hzjykj.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class ConfigDBService {
	
	private DBOpenHelper dbHelper;
	private Context context;
	public ConfigDBService(Context context){
		
		dbHelper = new DBOpenHelper(context);
	}
	
	public void saveConfig(String addressurl){
		
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Clearing first keeps at most one row, so getConfig reads the most recently saved
		// address.
		db.execSQL("delete from configtable");
		db.execSQL("insert into configtable (addressurl) values (?)",new Object[]{addressurl});
	}
	
	public String getConfig(){
		
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cur = db.rawQuery("select addressurl from configtable", new String[]{});
		try{
			if(cur.moveToNext()){
				return cur.getString(0);
			}
		}catch(Exception e){
			
		}finally{
			cur.close();
		}
		
		return "";
	}
	
	public void closeDB(){
		
		dbHelper.close();
	}
}
