/*
 * Opens the IM database at version 1 with empty create and upgrade hooks, so its tables exist only
 * after createTable is called. The name prefix picks the schema, and IF NOT EXISTS makes repeated
 * calls harmless.
 */
package com.jalvebex.miroro.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jalvebex.miroro.utils.KasLog;
import com.jalvebex.miroro.utils.KasUtil;

public class SQLite_Chat extends SQLiteOpenHelper
{
	public SQLite_Chat(Context context)
	{
		super(context, "im.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{

	}
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
	}
	
	/**
	 * A null database, an empty name or a name with neither prefix does nothing. In message tables
	 * each row gets an increasing _id, and a second row with the same mmsgid breaks the UNIQUE
	 * constraint.
	 */
	public void createTable(SQLiteDatabase db, String tableName)
	{
		KasLog.debug("SQLite_Chat", "[onCreateTable] tableNmae=" + tableName);
		if(db != null && !KasUtil.isEmpty(tableName))
		{
			if(tableName.startsWith("conversation_"))
			{
				db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + "("
						+"cid TEXT PRIMARY KEY NOT NULL,"
						+"cindex INTEGER,"
						+"ctype TINYINT,"
						+"cimage TEXT,"
						+"cname TEXT,"
						+"ccurrent TINYINT,"
						+"cunread INTEGER);");
			}
			else if(tableName.startsWith("message_"))
			{
				db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + "("
						+"_id INTEGER PRIMARY KEY AUTOINCREMENT,"
						+"mmsgid TEXT UNIQUE NOT NULL,"
						+"mchattype TINYINT,"
						+"mconversation TEXT,"
						+"mdirect TINYINT,"
						+"mfrom TEXT,"
						+"mto TEXT,"
						+"mbodytype TINYINT,"
						+"mbody TEXT,"
						+"mtimestamp TEXT,"
						+"mlistened TINYINT,"
						+"misnew TINYINT);");
			}
		}
	}

}
