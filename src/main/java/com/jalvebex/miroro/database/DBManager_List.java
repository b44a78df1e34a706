/*
 * Stores lists of ListItem records in SQLite through an SQLite_List helper, with one table per
 * list tag. saveList derives the table from the tag with getTableName, creates it when missing and
 * appends the items in one transaction. getLastBreakpoint reads the breakpoint of a table's final
 * row, and getNode reads rows by position from a cursor kept on the instance. buildContentValues
 * maps fields to columns by name on write, and buildNode maps them back by column index on read.
 */
package com.jalvebex.miroro.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;

import com.jalvebex.miroro.KasConfigManager;
import com.jalvebex.miroro.constants.ListItem;
import com.jalvebex.miroro.utils.KasLog;

import java.util.ArrayList;
import java.util.Iterator;

public class DBManager_List extends DBManager_Base
{
	/**
	 * Created on the first getInstance call and shared by every later call.
	 */
	private static DBManager_Base instance;
	public static DBManager_Base getInstance()
	{
		if(instance == null)
			instance = new DBManager_List();
		return instance;
	}
	public DBManager_List()
	{
		dbHelper = new SQLite_List(KasConfigManager.application);
	}
	/**
	 * Indices follow the column order of the CREATE TABLE in SQLite_List.onCreateTable, where
	 * index 0 is the ID key and is not read. A null cursor logs a warning and yields null.
	 */
	private ListItem buildNode(Cursor cur)
	{
        ListItem item = null;
		if(cur == null)
		{			
			KasLog.warn(tag,"[buildNode] illegal parameter");
		}
		else
		{
		    item = new ListItem();
			item.breakpoint = cur.getString(9);
			item.cover = cur.getString(3);
			item.creator = cur.getString(6);
			item.name = cur.getString(2);
			item.onlineCount = cur.getString(5);
			item.targetKey = cur.getString(4);
			item.type = cur.getString(1);
			item.totalCount = cur.getString(8);
			item.url = cur.getString(7);
			item.displayStyle = cur.getString(10);
			item.subscribeCount = cur.getString(11);
			item.gender = cur.getString(12);//性别
			item.createTime = cur.getLong(13);
			item.messageCount = cur.getString(14);
			item.giftCount = cur.getString(15);
			item.gameName = cur.getString(17);
			item.avatar = cur.getString(16);
			item.authType = cur.getInt(18);
			item.videoCount = cur.getString(19);
			item.liveState = cur.getInt(20);
			item.videoDuration = cur.getString(21);
			item.roomId = cur.getString(22);
		}
		return item;
	}
	/**
	 * The query runs only while no cursor is cached, and later calls reuse that cursor. A negative
	 * index, a position past the last row or any exception gives null.
	 */
	public ListItem getNode(int index)
	{
		try
		{
			if(cursor == null)
			{
				cursor = dbHelper.getReadableDatabase().query(tableName,null,null,null,null, null,null);
			}
			if(index >= 0 && cursor != null && cursor.moveToPosition(index))
			{
				return buildNode(cursor);
			}
		}
		catch(Exception e)
		{
			KasLog.warn(tag,"get node error:" + e.toString());
		}
		
		return null;
	}
	/**
	 * A null or empty list returns before a transaction starts. If an SQLException reaches the
	 * catch, setTransactionSuccessful has been skipped, so endTransaction in finally rolls back
	 * this call's rows.
	 */
	public void saveList(String tabtag, ArrayList<ListItem> items)
	{
		if(items == null || items.size() == 0)
		{
			KasLog.warn(tag,"itemlist is empty");
			return;
		}
		try
		{
			dbHelper.getReadableDatabase().beginTransaction();
			String tableName = getTableName(tabtag);
			if(!tableExists(tableName))
			{
				createTable(tableName);
			}
			
			Iterator<ListItem> dataIterator = items.iterator();
			ListItem item = null;
			while(dataIterator.hasNext()){
				item = dataIterator.next();
				ContentValues values = buildContentValues(item);
				dbHelper.getWritableDatabase().insert(tableName, null, values);
				try
				{
					// Pauses about a millisecond per item, so 500 items hold the transaction open
					// for at least half a second.
					Thread.sleep(1);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}
			dbHelper.getReadableDatabase().setTransactionSuccessful();
		}
		catch (SQLException e)
		{
			KasLog.warn(tag,"save list error:" + e.toString());
		}
		finally
		{
			dbHelper.getReadableDatabase().endTransaction();
		}
	}

	/**
	 * Keys are the list table's column names, so a renamed column must change here and in
	 * SQLite_List together. A null item yields null.
	 */
	private ContentValues buildContentValues(ListItem item)
	{
		ContentValues values = null;
		if(item == null)
		{
			
		}
		else
		{
			values = new ContentValues();
			
			values.put("breakpoint", item.breakpoint);
			values.put("totalcount", item.totalCount);
			values.put("cover", item.cover);
			values.put("creator", item.creator);
			values.put("url", item.url);
			values.put("onlinecount", item.onlineCount);
			values.put("name", item.name);
			values.put("type", item.type);
			values.put("targetkey", item.targetKey);
			values.put("displaystyle", item.displayStyle);
			values.put("subscribecount", item.subscribeCount);
			values.put("genter", item.gender);
			values.put("createtime", item.createTime);
			values.put("messagecount", item.messageCount);
			values.put("giftcount", item.giftCount);
			values.put("avatar", item.avatar);
			values.put("gamename", item.gameName);
			values.put("authtype", item.authType);
			values.put("videocount",item.videoCount);
			values.put("livestate", item.liveState);
			values.put("videoduration", item.videoDuration);
			values.put("roomid", item.roomId);
		}
		return values;
	}
	/**
	 * Takes a full table name, such as one from getTableName. Returns null for a missing or empty
	 * table, otherwise the breakpoint of the row the cursor reports last, and closes the cursor
	 * before returning.
	 */
	public String getLastBreakpoint(String tableName)
	{
	    String breakpoint = null;
		if(!tableExists(tableName))
			return null;
		
		Cursor cur = dbHelper.getReadableDatabase().query(tableName,null,null,null,null,null,null);
		if(cur != null && cur.moveToLast())
		{
		    ListItem item = buildNode(cur);
		    if(item != null)
		        breakpoint = item.breakpoint;
		}
		
		if(cur != null)
			cur.close();
		return breakpoint;
	}
    /**
     * Equal tags always reach the same table, and the list_ prefix is one that
     * SQLite_List.onCreateTable accepts. A null tag throws NullPointerException.
     */
    public static String getTableName(String tabTag){
        String tableName = "list_" + Math.abs(tabTag.hashCode());
        return tableName;
    }
}
