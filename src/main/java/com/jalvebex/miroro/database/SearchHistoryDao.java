/*
 * Keeps a search history in one table, newest first by search_time and capped at 20 rows.
 * updateSearchHistory is the entry point: under a static lock it makes the table if needed, then
 * insertSearchItem removes any earlier row with the same name, inserts the new one and trims the
 * extras. getSearchHistory reads rows back as SimpleRecord objects, where amount carries the
 * search time.
 */
package com.jalvebex.miroro.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;

import com.jalvebex.miroro.KasConfigManager;
import com.jalvebex.miroro.data.SimpleRecord;

import java.util.ArrayList;

import tv.miroro.zues.utils.Logger;

/**
 * 搜索记录dao
 */
public class SearchHistoryDao extends CacheDao
{
    /**
     * Created lazily by getInstance; release closes it and clears it, so the next getInstance
     * builds a fresh one.
     */
    private static CacheDao instance = null;
    public static CacheDao getInstance() {
        if (instance == null) {
            instance = new SearchHistoryDao();
        }
        return instance;
    }

    public SearchHistoryDao() {
        dbHelper = new SearchDbHelper(KasConfigManager.application);
    }

    public static void release()
    {
        if(null != instance)
        {
            instance.close();
            instance = null;
        }
    }


    /**
     * Static lock that serialises updateSearchHistory, so the create, insert and trim steps of two
     * updates do not interleave.
     */
    private static final Object lock = new Object();

    private SimpleRecord buildSearchItem(Cursor cursor) {
        SimpleRecord simpleRecord = new SimpleRecord();
        if (cursor == null) {
            Logger.e("DBManager_Search", "[buildNode] illegal parameter");
            return simpleRecord;
        }
        // Columns are read by position, not by name, so the table must keep name, value and time
        // at positions 1, 2 and 3.
        simpleRecord.name = cursor.getString(1);
        simpleRecord.value = cursor.getString(2);
        simpleRecord.amount = cursor.getLong(3);

        return simpleRecord;
    }

    /**
     * 获取搜索记录列表
     */
    public ArrayList<SimpleRecord> getSearchHistory()
    {
        // Stays null when the table is missing or empty.
        ArrayList<SimpleRecord> list = null;
        String table = tableName();
        if(tableExists(table))
        {
            // Sorted by search_time descending, so the latest search comes first.
            Cursor cursor = dbHelper.getDatabase().query(table, null, null, null, null, null, "search_time DESC");
            if (cursor != null && cursor.moveToFirst()) {
                list = new ArrayList<SimpleRecord>();
                do {
                    SimpleRecord simpleRecord = buildSearchItem(cursor);
                    if (simpleRecord != null)
                    {
                        list.add(simpleRecord);
                    }
                } while (cursor.moveToNext());
            }
            if (cursor != null) {
                cursor.close();
            }
        }

        return list;
    }

    public void deleteSearchItem(String table , SimpleRecord simpleRecord)
    {
        if(tableExists(table))
        {
            // Matches by name only, so every row with that name is removed.
            dbHelper.getReadableDatabase().delete(table, "search_name=?", new String[] {simpleRecord.name});
        }
    }

    public void insertSearchItem(String table , SimpleRecord simpleRecord)
    {
        if (simpleRecord == null)
        {
            Logger.e("DBManager_Search", "itemlist is empty");
            return;
        }
        try
        {
            dbHelper.getReadableDatabase().beginTransaction();
            if(!tableExists(table))
            {
                createTable(table);
            }
            ContentValues values = toContentValues(simpleRecord);
            // Deleting first means a repeated search leaves one row carrying the new time instead
            // of a duplicate.
            deleteSearchItem(table, simpleRecord) ;//先删除，再插入
            dbHelper.getWritableDatabase().insert(table, null, values);
            dbHelper.getReadableDatabase().setTransactionSuccessful();

            //大于20条时，删除多余的数据：
            int count = getRowCount(table);
            // Example: 22 rows exceed maxRecords by 2, so the command deletes rows whose
            // search_time matches one of the first 2 rows the unordered subquery returns; any
            // other row sharing one of those times is deleted too.
            if(count > maxRecords)
            {
                String sqCommand = "delete from " + table + " where search_time in (select search_time from "+table+" limit 0,"+(count - maxRecords)+")";
                dbHelper.getWritableDatabase().execSQL(sqCommand);
            }
        }
        catch (SQLException sxp)
        {
            sxp.printStackTrace();
        }
        finally
        {
            // If an SQLException is thrown before setTransactionSuccessful, endTransaction rolls
            // back the delete and insert.
            dbHelper.getReadableDatabase().endTransaction();
        }
    }

    private ContentValues toContentValues(SimpleRecord simpleRecord) {
        if (simpleRecord == null){
            return null;
        }
        ContentValues values = new ContentValues();
        values.put("search_name", simpleRecord.name);
        values.put("break_point", simpleRecord.value);
        // search_time takes amount, which buildSearchItem reads back into amount.
        values.put("search_time", simpleRecord.amount);

        return values;
    }

    /**
     * Cap on stored searches, checked after each insert.
     */
    private static  int maxRecords = 20;
    public static void updateSearchHistory(SimpleRecord simpleRecord)
    {
        Logger.i("DBManager_Search", "updateTable() <-----");
        if (simpleRecord == null) {
            return;
        }
        synchronized (lock)
        {
            SearchHistoryDao manager = (SearchHistoryDao) SearchHistoryDao.getInstance();
            String table = SearchHistoryDao.tableName();
            if(!manager.tableExists(table))
            {
                manager.createTable(table);
            }
            manager.insertSearchItem(table, simpleRecord);
        }

        Logger.i("DBManager_Search", "updateTable() ----->");
    }


    public static String tableName() {
        // A fixed name, so every call reads and writes the same history table.
        return "search_history_";
    }


}
