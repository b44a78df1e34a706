/*
 * Opens the download database at version 2 and defines its downloads table. A fresh database gets
 * detail_url from onCreate, while one at version 1 gets it through onUpgrade, so both end with the
 * same columns.
 */
package com.jalvebex.miroro.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.jalvebex.miroro.utils.KasLog;

import java.util.ArrayList;
import java.util.Iterator;

public class SQLite_Download extends SQLite_Base
{
	public static final Uri DOWNLOADS_URI = Uri.parse("content://chushoudownload/downloads");

	/**
	 * Opening and closing at once makes SQLiteOpenHelper run onCreate or onUpgrade here, during
	 * construction, instead of at first use.
	 */
	public SQLite_Download(Context context)
	{
		super(context, "chushoudownload.db", null, 2);
		SQLiteDatabase db = getReadableDatabase();
		db.close();
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		db.execSQL("CREATE TABLE downloads(_id INTEGER PRIMARY KEY AUTOINCREMENT, download_uri TEXT, thumb_uri TEXT, name TEXT, game_category TEXT, size TEXT, game_id TEXT, file_name TEXT, status INTEGER, lastmod BIGINT, useragent TEXT, referer TEXT, total_bytes INTEGER, current_bytes INTEGER, numfailed INTEGER, description TEXT, numretry INTEGER, full_path TEXT, speed TEXT, packagename TEXT, detail_url TEXT);");
	}

	@Override
	public void onCreateTable(SQLiteDatabase db, String tableName)
	{
		KasLog.info(tag, "AndroidDatabaseHelper:[onCreateTable]");
	}
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// Only the step from 1 to 2 is handled. System tables are skipped, and every table whose
		// name starts with downloads gains the column.
		if (newVersion == 2 && oldVersion == 1){
			ArrayList<String> tables = getTableNames(db);
			Iterator<String> tableIterator= tables.iterator();
			String curTableName = null;
			while (tableIterator.hasNext()){
				 curTableName = tableIterator.next();
				if (curTableName.compareTo("android_metadata") == 0 || curTableName.compareTo("sqlite_sequence") == 0){
					continue;
				}else if(curTableName.startsWith("downloads")){
					db.execSQL("ALTER TABLE " + curTableName + " ADD COLUMN detail_url TEXT");
				}
			}
		}
	}
}
