/*
 * Holds one saved login and password in zjwllogintable. saveLogin replaces any existing row,
 * updateLogin rewrites the password, deleteLogin clears the table, and getLogin returns the first
 * row as {login, password}.
 */
package com.privivel.app.hzjykj.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class LoginDBService {
	
	private DBOpenHelper dbHelper;
	private Context context;
	
	public LoginDBService(Context context){
		
		dbHelper = new DBOpenHelper(context);
	}
	
	public void saveLogin(String login, String password){
		
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.execSQL("delete from zjwllogintable");
		db.execSQL("insert into zjwllogintable (login,password) values (?,?)", new Object[]{login,password});
	}
	
	public void deleteLogin(){
		
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.execSQL("delete from zjwllogintable");
	}
	
	public void updateLogin(String newPass){
		
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("password", newPass);
		// A null where clause updates every row. saveLogin keeps at most one row, so this changes
		// the stored password, and with no row it changes nothing.
		db.update("zjwllogintable", values, null, null);
	}
	
	public String[] getLogin(){
		
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// Stays two empty strings when no login is stored or the read fails.
		String[] login = new String[]{"",""};
		Cursor cur = db.rawQuery("select login,password from zjwllogintable", new String[]{});
		try{
			if(cur.moveToNext()){
				login[0] = cur.getString(0);
				login[1] = cur.getString(1);
			}
		}catch(Exception e){
			
		}finally{
			cur.close();
		}
		
		return login;
	}
	
	public void closeDB(){
		
		dbHelper.close();
	}

}
