package com.jalvebex.miroro.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Base of the app's table managers over one SQLite_Base helper: table checks, creation on
 * demand, row counts, and the cursor and table a manager is reading.
 */
public abstract class DBManager_Base {
    protected final String tag = getClass().getSimpleName();
    protected SQLite_Base dbHelper;
    protected Cursor cursor;
    protected String tableName;

    public boolean tableExists(String name) {
        if (name == null || dbHelper == null) {
            return false;
        }
        Cursor c = dbHelper.getReadableDatabase().rawQuery(
                "SELECT name FROM sqlite_master WHERE type = ? AND name = ?", new String[]{"table", name});
        try {
            return c.moveToFirst();
        } finally {
            c.close();
        }
    }

    public void createTable(String name) {
        dbHelper.onCreateTable(dbHelper.getWritableDatabase(), name);
    }

    /** Drops the table of this name; createTable makes it again, empty. */
    public void clearTable(String name) {
        if (tableExists(name)) {
            dbHelper.getWritableDatabase().execSQL("DROP TABLE IF EXISTS \"" + name.replace("\"", "\"\"") + "\"");
        }
    }

    public int getRowCount(String name) {
        if (!tableExists(name)) {
            return 0;
        }
        Cursor c = dbHelper.getReadableDatabase().query(name, new String[]{"COUNT(*)"}, null, null, null, null, null);
        try {
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
    }

    /** Closes the open cursor and the database. */
    public void close() {
        if (cursor != null) {
            cursor.close();
            cursor = null;
        }
        if (dbHelper != null) {
            dbHelper.close();
        }
    }
}
