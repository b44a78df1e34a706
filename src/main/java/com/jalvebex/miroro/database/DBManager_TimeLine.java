/*
 * Caches comment timeline entries in per-key SQLite tables and reads them back by row position.
 * Table names come from timelineTableName or userTimelineTableName. insertItems creates the table
 * when it is absent and writes each FansMessageItem through toContentValues, and buildNode reads a
 * row back by column index. setTableName picks the table that getItem reads and discards the
 * cached cursor. getItem then opens one full-table cursor on first use and reuses it for later
 * positions. getLastBreakPoint opens its own cursor on the named table and closes it before
 * returning.
 */
package com.jalvebex.miroro.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;

import com.jalvebex.miroro.KasConfigManager;
import com.jalvebex.miroro.constants.FansMessageItem;
import com.jalvebex.miroro.constants.ShareInfo;
import com.jalvebex.miroro.prefs.LoginHelper;
import com.jalvebex.miroro.utils.KasLog;
import com.jalvebex.miroro.utils.KasUtil;

import java.util.ArrayList;

/**
 *@className DBManager_TimeLine
 *@brief 评论的timeline相关的db数据管理 单例
 */
public class DBManager_TimeLine extends DBManager_Base
{
	/**
	 * Created on the first getInstance call and cleared by releaseInstance, so the next
	 * getInstance after a release builds a new manager with a new helper.
	 */
	private static DBManager_Base instance = null;	

	public static DBManager_Base getInstance()
	{
		if (instance == null)
			instance = new DBManager_TimeLine();
		return instance;
	}

	public DBManager_TimeLine()
	{	
		dbHelper = new SQLite_TimeLine(KasConfigManager.application);
	}	

	/** 
	 *  @brief	释放单例对象
	 */
	public static void releaseInstance() 
	{
		if (instance != null) {
			instance.close();
			instance = null;
		}
	}

	/** 
	 *  @brief	构造item
	 *  @param	cur 指向当前行的游标
	 *  @return	FansMessageItem评论item
	 */
	private FansMessageItem buildNode(Cursor cur)
	{
		FansMessageItem item = new FansMessageItem();

		// A null cursor still yields an item holding the constructor defaults, not null.
		if (cur == null)
		{
			KasLog.error("DBManager_TimeLine", "[buildNode] illegal parameter");
		}
		else
		{
			// Indexes follow the CREATE TABLE column order in SQLite_TimeLine: ID is 0, main_id is
			// 1, and so on through shareinfo at 14. Reordering the columns there breaks this
			// mapping.
			item.mainMessage.id = cur.getString(1);
			item.mainMessage.breakPoint = cur.getString(9);
			item.mainMessage.content = cur.getString(2);
			item.mainMessage.creatorAvatar = cur.getString(5);
			item.mainMessage.creatorGender = cur.getString(6);
			item.mainMessage.creatorId = cur.getString(3);
			item.mainMessage.creatorName = cur.getString(4);
			item.mainMessage.createTime = cur.getLong(7);
			item.mainMessage.replyCount = cur.getString(8);
			item.mainMessage.attachments = (ArrayList) LoginHelper.deserialize(cur.getBlob(10));

			item.replySize = cur.getInt(12);
			item.breakPoint = cur.getString(11); 
			// With a stored reply_size of 0, reply_list is not read and the empty list from the
			// constructor is kept.
			if (item.replySize > 0) {
				item.replies =  (ArrayList) LoginHelper.deserialize(cur.getBlob(13));
			}	
			item.shareInfo = (ShareInfo) LoginHelper.deserialize(cur.getBlob(14));
		}
		return item;
	}

	/**
	 * @brief 在表中获取特定位置数据
	 * @param index:查询的位置
	 * @return 取得的数据，返回FansMessageItem对象
	 */
	public FansMessageItem getItem(int index)
	{	
		// Reads the table last set by setTableName. The index is a position in an unordered
		// full-table query. A negative index, a position past the end or a missing table returns
		// null, and the cursor stays open between calls.
		FansMessageItem item =  null;
		if (tableExists(tableName))
		{
			if(cursor == null)
			{
				cursor = dbHelper.getReadableDatabase().query(tableName, null, null, null, null, null, null);
			}

			if (index >= 0 && cursor != null)
			{
				if (cursor.moveToPosition(index))
				{
					item = buildNode(cursor);
				}
			}
		}
		return item;
	}

	/**
	 * Appends the absolute hash of the key to the prefix, so a key whose hashCode is -42 maps to
	 * "timeline_42". A null key gives the bare prefix. Either result passes the prefix check in
	 * SQLite_TimeLine.createTable.
	 */
	public static String timelineTableName(String key) 
	{
		String tableName = null;		
		if (key != null)
			tableName = SQLite_TimeLine.TIMELINE + Math.abs(key.hashCode());
		else
			tableName = SQLite_TimeLine.TIMELINE;
		return tableName;
	}

	/**
	 * Same scheme as timelineTableName but with the user prefix, for example hash 7 gives
	 * "user_timeline_7".
	 */
	public static String userTimelineTableName(String key) 
	{
		String tableName = null;		
		if (key != null)
			tableName = SQLite_TimeLine.TIMELINE_USER + Math.abs(key.hashCode());
		else
			tableName = SQLite_TimeLine.TIMELINE_USER;
		return tableName;
	}


	/** 
	 *  @brief	插入数据到指定表中
	 *  @param  tableName:表名
	 *  @param	itemlist 数据
	 */
	public void insertItems(String tableName, ArrayList<FansMessageItem> itemlist)
	{
		// A null or empty list logs an error and returns before any transaction is opened.
		if (itemlist == null || itemlist.size() == 0)
		{
			KasLog.error("DBManager_TimeLine", "itemlist is empty");
			return;
		}

		try
		{
			// Table creation and every insert run inside this one transaction. When a SQLException
			// reaches the catch, setTransactionSuccessful is skipped and endTransaction discards
			// the batch.
			dbHelper.getReadableDatabase().beginTransaction();

			if (!tableExists(tableName))
			{
				createTable(tableName);
			}		
			for (FansMessageItem item : itemlist)
			{
				ContentValues newRow = toContentValues(item);
				dbHelper.getWritableDatabase().insert(tableName, null, newRow);
				try {
					// An interrupt is only printed, and the loop goes on with the next row.
					Thread.sleep(1);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}	
			dbHelper.getReadableDatabase().setTransactionSuccessful();
		}
		catch(SQLException e)
		{		
			KasLog.error("DBManager_TimeLine", "[insertItems] insert failed: " + e.getMessage());
		}
		finally
		{
			dbHelper.getReadableDatabase().endTransaction();
		}		
	}

	/**
	 * reply_size is taken from the actual list size, not from item.replySize. For example, 3
	 * replies store reply_size 3 plus the serialized list. With no replies, 0 is stored and
	 * reply_list is left unset, which matches buildNode skipping that column. shareinfo is written
	 * only when it is non-null.
	 */
	private ContentValues toContentValues(FansMessageItem item)
	{
		if(item == null) return null;
		ContentValues ret = new ContentValues();		

		ret.put("main_attach", LoginHelper.serialize(item.mainMessage.attachments));
		if (item.replies != null && item.replies.size() >0 )
		{
			ret.put("reply_size", item.replies.size());
			ret.put("reply_list", LoginHelper.serialize(item.replies));
		}
		else
			ret.put("reply_size", 0);
		if (item.shareInfo != null)
		{
			ret.put("shareinfo", LoginHelper.serialize(item.shareInfo));
		}
		ret.put("break_point", item.breakPoint);
		ret.put("main_break_point", item.mainMessage.breakPoint);
		ret.put("main_content", item.mainMessage.content);
		ret.put("main_creator_avatar", item.mainMessage.creatorAvatar);
		ret.put("main_creator_gender", item.mainMessage.creatorGender);
		ret.put("main_creator_id", item.mainMessage.creatorId);
		ret.put("main_creator_name", item.mainMessage.creatorName);
		ret.put("main_id", item.mainMessage.id);
		ret.put("main_reply_count", item.mainMessage.replyCount);
		ret.put("main_creator_time", item.mainMessage.createTime);		
		return ret;
	}

	/**
	 * @brief 数据库中获取最后一个评论项
	 * @return 最后一个评论项的breakpoint
	 */
	public String getLastBreakPoint(String tableName)
	{
		// Returns the list-level break point (column 11) of the last row in the query's default
		// order, not the main message's break point. Returns null when the table is missing or
		// empty.
		String ret = null;
		if (tableExists(tableName))
		{
			Cursor cur = dbHelper.getReadableDatabase().query(tableName, null, null, null, null, null, null);
			if (cur != null && cur.moveToLast()) 
			{
				FansMessageItem item  = buildNode(cur);	
				if(item!=null)
				{
					ret = item.breakPoint;
				}
			}
			if(cur!=null) cur.close();
		}
		return ret;
	}	
	/**
	 * 切换到某张 timeline 表，并丢掉旧游标：getItem 下次重新查询
	 */
	public void setTableName(String name)
	{
		if (cursor != null)
		{
			cursor.close();
			cursor = null;
		}
		tableName = name;
	}
}
