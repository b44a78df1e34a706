package com.jalvebex.miroro.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/** search.db: the search history, in the column order SearchHistoryDao reads (name, value, time). */
public class SearchDbHelper extends SQLite_Base {
    public SearchDbHelper(Context context) {
        super(context, "search.db", null, 1);
    }

    @Override
    public void onCreateTable(SQLiteDatabase db, String tableName) {
        if (db != null && tableName != null) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName
                    + "(ID INTEGER PRIMARY KEY AUTOINCREMENT, search_name TEXT, break_point TEXT, search_time INTEGER)");
        }
    }
}
