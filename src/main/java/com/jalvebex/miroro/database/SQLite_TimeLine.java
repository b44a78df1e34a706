/*
 * SQLite helper for timeline.db, schema version 1, in which each table holds one list of
 * serialized comment entries. createTable builds only tables whose names start with one of the two
 * prefixes. Its column order is the one DBManager_TimeLine's buildNode relies on when it reads by
 * index. onUpgrade does nothing.
 */
package com.jalvebex.miroro.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 *@className SQLite_TimeLine
 *@brief 评论相关的数据库操作
 *@description 表名以 timeline_ 或 user_timeline_ 开头
 */
public class SQLite_TimeLine extends SQLite_Base
{
	public static String dbName = "timeline.db";
	public SQLite_TimeLine(Context context) {
		super(context, dbName, null, 1);
	}

	public static final String TIMELINE = "timeline_";
	public static final String TIMELINE_USER = "user_timeline_";

	@Override
	public void createTable(SQLiteDatabase db, String tableName)
	{
		// A null database, a null name, or a name without either prefix returns without creating
		// anything.
		if(tableName == null || db == null || (!tableName.startsWith(TIMELINE) && !tableName.startsWith(TIMELINE_USER)) ) return;
		String sql;
		sql = "CREATE  TABLE IF NOT EXISTS " + tableName;
		// ID takes column 0, so main_id is column 1 and shareinfo is column 14.
		sql += "(ID INTEGER PRIMARY KEY AUTOINCREMENT,";
		sql += "main_id TEXT,main_content TEXT,main_creator_id TEXT,main_creator_name TEXT,main_creator_avatar TEXT,main_creator_gender TEXT,main_creator_time TEXT,";
		sql += "main_reply_count TEXT,main_break_point TEXT,main_attach BLOB,break_point TEXT,reply_size INTEGER,reply_list BLOB,shareinfo BLOB);";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
	}
}
