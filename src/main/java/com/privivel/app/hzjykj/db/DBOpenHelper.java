/*
 * Opens the app's SQLite file and builds the tables every db service here uses: configtable,
 * tasktable, zjwllogintable, regcar and car. The one-argument constructor fixes the file name and
 * schema version. SQLiteOpenHelper calls onCreate when the file is first made and onUpgrade when
 * VERSION rises.
 */
package com.privivel.app.hzjykj.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBOpenHelper extends SQLiteOpenHelper {
	
	private static final int VERSION = 1;
	private static final String DBNAME = "server_address.db";
	
	public DBOpenHelper(Context context){
		super(context, DBNAME, null, VERSION);
	}
	
	public DBOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		// In SQLite the varchar columns get text affinity. Only regcar and car have a key, so
		// configtable, tasktable and zjwllogintable accept duplicate rows.
		db.execSQL("create table configtable (addressurl varchar(30))");
		db.execSQL("create table tasktable (taskcode varchar(20),version varchar(2),switchcode varchar(20),consigncode varchar(20),packetcode varchar(20),result varchar(2),scantime varchar(20))");
		db.execSQL("create table zjwllogintable (login varchar(20),password varchar(2))");
		//创建登记车辆停车区的车辆
		db.execSQL("create table regcar (id integer primary key autoincrement, job_code varchar(20), cert varchar(20), mobile varchar(20), tare DECIMAL(12, 6))");
		//创建登记需要登记信息的车辆
		db.execSQL("create table car (id integer primary key autoincrement, cert varchar(20), mobile varchar(20), tare DECIMAL(12, 6))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("drop table if exists configtable");
		db.execSQL("drop table if exists tasktable");
		db.execSQL("drop table if exists zjwllogintable");
		onCreate(db);
	}

}
