package com.jalvebex.miroro.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * Base of the app's database helpers. Opening a database creates no tables; each table is made
 * by name, on demand, through onCreateTable (or createTable in the helpers that name it so).
 */
public abstract class SQLite_Base extends SQLiteOpenHelper {
    protected final String tag = getClass().getSimpleName();

    public SQLite_Base(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Creates the table of this name when its name belongs to this database. */
    public void onCreateTable(SQLiteDatabase db, String tableName) {
        createTable(db, tableName);
    }

    public void createTable(SQLiteDatabase db, String tableName) {
    }

    public SQLiteDatabase getDatabase() {
        return getWritableDatabase();
    }

    /** The names of the tables in db, SQLite's own included. */
    public ArrayList<String> getTableNames(SQLiteDatabase db) {
        ArrayList<String> tables = new ArrayList<String>();
        Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type = ?", new String[]{"table"});
        try {
            while (cursor.moveToNext()) {
                tables.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        return tables;
    }
}
