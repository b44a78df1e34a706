package com.jalvebex.miroro.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/** homelive.db: the home page's live list cache, one serialized Packet a row. */
public class HomeLiveDbHelper extends SQLite_Base {
    public HomeLiveDbHelper(Context context) {
        super(context, "homelive.db", null, 1);
    }

    @Override
    public void onCreateTable(SQLiteDatabase db, String tableName) {
        if (db != null && tableName != null) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + "(ID INTEGER PRIMARY KEY AUTOINCREMENT, data BLOB)");
        }
    }
}
