/*
 * Defines the list database at version 2. onCreateTable builds a list table for names with the
 * list_ or gz_ prefix, and onUpgrade adds the genter column to existing tables with those
 * prefixes.
 */
package com.jalvebex.miroro.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Iterator;

public class SQLite_List extends SQLite_Base{
    public static String DB_NAME = "list.db";
	public SQLite_List(Context context)
	{
		super(context, DB_NAME, null, 2);
	}	

	@Override
	public void onCreateTable(SQLiteDatabase db,String tableName){
		// A null name or database, or any other prefix, creates nothing. Column names match the
		// keys written by DBManager_List.buildContentValues, and their order matches the indices
		// read by its buildNode.
		if (tableName != null && db != null
				&& (tableName.startsWith("list_") || tableName.startsWith("gz_"))){
			db.execSQL("CREATE  TABLE IF NOT EXISTS " + tableName + "(ID INTEGER PRIMARY KEY AUTOINCREMENT,type TEXT, name TEXT, cover TEXT, targetkey TEXT, onlinecount TEXT, creator TEXT, url TEXT, totalcount TEXT, breakpoint TEXT," +
					" displaystyle TEXT, subscribecount TEXT, genter TEXT, createtime INTEGER, messagecount TEXT, giftcount TEXT, avatar TEXT, gamename TEXT,authtype INTEGER ," +
					" videocount TEXT, livestate INTEGER, videoduration TEXT, roomid TEXT" +
					");");
		}
	}
	@Override
	public void onUpgrade(SQLiteDatabase db,int oldVersion,int newVersion){
		// Other version pairs change nothing.
		if (newVersion == 2 && oldVersion == 1){
			ArrayList<String> tables = getTableNames(db);
			Iterator<String> tableIterator= tables.iterator();
			String curTableName = null;
			while (tableIterator.hasNext()){
				curTableName = tableIterator.next();
				if (curTableName.compareTo("android_metadata") == 0 || curTableName.compareTo("sqlite_sequence") == 0){
					continue;
				}else if(curTableName.startsWith("list_") || curTableName.startsWith("gz_")){
					db.execSQL("ALTER TABLE " + curTableName + " ADD COLUMN genter TEXT");
				}
			}
		}
		
	}
}
