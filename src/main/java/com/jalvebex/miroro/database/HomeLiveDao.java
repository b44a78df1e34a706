/*
 * Caches a list of Packet objects in one table, homelivenew, one serialized blob per row. Saving
 * wipes and refills that table inside a transaction, and reading deserializes the rows back in the
 * order the query returns them.
 */
package com.jalvebex.miroro.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.jalvebex.miroro.KasConfigManager;
import com.jalvebex.miroro.data.Packet;
import com.jalvebex.miroro.prefs.LoginHelper;

import java.util.ArrayList;

import tv.miroro.zues.utils.Logger;
import tv.miroro.zues.utils.StringUtils;

/**
 * 首页直播缓存
 */
public class HomeLiveDao extends CacheDao{
    /**
     * Created lazily on first call, and every caller then shares this one instance and its helper.
     */
    private static CacheDao instance = null;
    public static CacheDao getInstance() {
        if (instance == null) {
            instance = new HomeLiveDao();
        }
        return instance;
    }

    public HomeLiveDao() {
        dbHelper = new HomeLiveDbHelper(KasConfigManager.application);
    }

    public synchronized void saveHomeLives(ArrayList<Packet> list) {
        Logger.i(tag, "[insertTransaction]");
        if (list == null) {
            Logger.e(tag, "invalid param");
            return;
        }
        // Clear, create and insert share one transaction, so the cache is replaced as a whole
        // instead of being added to.
        dbHelper.getReadableDatabase().beginTransaction();
        //删除历史数据，当成缓存记录
        clearTable("homelivenew");
        createTable("homelivenew");
        // An empty list still goes through the clear, so saving it empties the cache.
        if (list.size() > 0) {
            for (Packet packet : list) {
                ContentValues values = new ContentValues();
                // Each Packet is stored serialized in the data column and read back with
                // LoginHelper.deserialize.
                values.put("data", LoginHelper.serialize(packet));
                dbHelper.getReadableDatabase().insert("homelivenew", null, values);
            }
        }
        dbHelper.getReadableDatabase().setTransactionSuccessful();
        dbHelper.getReadableDatabase().endTransaction();
    }

    public ArrayList<Packet> getHomeLives() {
        // Stays null, not an empty list, when the table is missing or has no rows.
        ArrayList<Packet> list = null;
        if (dbHelper != null && "homelivenew" != null) {
            if (tableExists("homelivenew")) {
                Cursor cursor = dbHelper.getReadableDatabase().query("homelivenew", null,
                        null,
                        null,
                        null,
                        null,
                        null);
                if (cursor != null && cursor.moveToFirst()) {
                    list = new ArrayList<Packet>();
                    do {
                        try {
                            Packet packet = (Packet)LoginHelper.deserialize(cursor.getBlob(cursor
                                    .getColumnIndexOrThrow("data")));
                            // Rows that fail to deserialize or carry no items are skipped.
                            if (packet != null && !StringUtils.isEmpty(packet.items)) {
                                list.add(packet);
                            }
                        } catch (Exception e) {
                            continue;
                        }
                    } while (cursor.moveToNext());
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return list;
    }

}
