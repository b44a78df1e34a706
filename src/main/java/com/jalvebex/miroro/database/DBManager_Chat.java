/*
 * Stores one user's chat list and message history in SQLite, with one conversation table per user
 * and one message table per user and conversation, named by conversationTableName and
 * messageTableName. saveConversations writes conversations and messages in one transaction.
 * loadConversationsWithMessages reads the conversations back in saved order and attaches the
 * newest messages of each. Messages keep their sender, receiver and body as JSON text, and
 * parseMessage rebuilds typed objects from the stored chat type and body type. Most reads first
 * call tableExists, so a user with no saved data gets empty lists rather than query errors.
 */
package com.jalvebex.miroro.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.jalvebex.miroro.KasConfigManager;
import com.jalvebex.miroro.im.bean.KasImContact;
import com.jalvebex.miroro.im.bean.KasImConversation;
import com.jalvebex.miroro.im.bean.KasImGroup;
import com.jalvebex.miroro.im.bean.KasImMessage;
import com.jalvebex.miroro.im.bean.KasImSystem;
import com.jalvebex.miroro.im.bean.KasImUser;
import com.jalvebex.miroro.im.bean.messagebody.ImageMessageBody;
import com.jalvebex.miroro.im.bean.messagebody.MessageBody;
import com.jalvebex.miroro.im.bean.messagebody.ShareMessageBody;
import com.jalvebex.miroro.im.bean.messagebody.SystemMessageBody;
import com.jalvebex.miroro.im.bean.messagebody.TextMessageBody;
import com.jalvebex.miroro.im.bean.messagebody.VoiceMessageBody;
import com.jalvebex.miroro.im.utils.IMUtils;
import com.jalvebex.miroro.utils.KasLog;
import com.jalvebex.miroro.utils.KasUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 	@ 类说明：处理聊天数据库
 */
public class DBManager_Chat
{
	/**
	 * Lazily created process-wide instance, built by getInstance under a class lock with a second
	 * null check.
	 */
	private static DBManager_Chat instance;

	/**
	 * Helper that opens the chat database and creates tables on demand. Every read and write in
	 * this class goes through it.
	 */
	private SQLite_Chat chatHelper;

	public static DBManager_Chat getInstance()
	{
		if (instance == null)
		{
			synchronized (DBManager_Chat.class)
			{
				if (instance == null)
				{
					instance = new DBManager_Chat();
				}
			}
		}
		return instance;
	}

	private DBManager_Chat()
	{
		chatHelper = new SQLite_Chat(KasConfigManager.application);
	}

	public SQLiteDatabase getWritableDb()
	{
		return chatHelper.getWritableDatabase();
	}

	/**
	 * 	@ 函数说明：检查表是否存在
	 *	@ 返回类型：boolean
	 */
	public boolean tableExists(String tabName)
	{
		// A null name returns false without touching the database. Otherwise names are compared
		// exactly and case-sensitively against a fresh read of sqlite_master on every call.
		if (tabName != null)
		{
			List<String> list = queryTableNames(chatHelper.getReadableDatabase());
			Iterator<String> it = list.iterator();
			boolean b = false;
			while (it.hasNext())
			{
				String t = it.next();
				if (t != null && t.compareTo(tabName) == 0)
				{
					b = true;
					break;
				}
			}
			list.clear();
			return b;
		}
		else
		{
			return false;
		}
	}

	/**
	 *  @ 函数说明：获取数据库中表的名字
	 */
	public List<String> queryTableNames(SQLiteDatabase db)
	{
		final List<String> ret = new ArrayList<String>();
		// Reads the names of all table rows in sqlite_master, which is how tableExists learns
		// which per-user and per-conversation tables have been created.
		final Cursor cursor = db.query("sqlite_master", new String[]{"name"}, "type=\"table\"", null, null, null, null);
		if (cursor == null)
		{
			KasLog.error("DBManager_Chat", "[onQueryTable] fail to query the table sqlite_master");
		}
		else if (cursor.moveToFirst())
		{
			do
			{
				ret.add(cursor.getString(0));
			}
			while (cursor.moveToNext());
		}

		if (cursor != null)
		{
			cursor.close();
		}
		return ret;
	}

	public static String conversationTableName(String id)
	{
		// For userId "42" this gives "conversation_42". saveConversations creates that table, and
		// queryConversations and deleteConversation look it up.
		return "conversation_" + id;
	}

	public void deleteConversation(String userId, String cid)
	{
		if (KasUtil.isEmpty(userId) || KasUtil.isEmpty(cid))
		{
			return;
		}

		String tableName = conversationTableName(userId);
		if (tableExists(tableName))
		{
			// Removes only the conversation row. The conversation's message table stays until
			// dropMessageTable is called.
			getWritableDb().delete(tableName, "cid=?", new String[]{cid});
		}
	}

	private void insertConversation(SQLiteDatabase db, String tableName, int order, KasImConversation con)
	{
		if (con == null)
		{
			return;
		}
		// cindex stores the conversation's list position so queryConversations can restore the
		// same order. The draft, summary and unread flag go into the cimage, cname and ccurrent
		// columns, and queryConversations reads them back with the same mapping.
		ContentValues values = new ContentValues();
		values.put("cid", con.conversationId);
		values.put("cindex", order);
		values.put("ctype", con.type);
		values.put("cimage", con.draft);
		values.put("cname", con.summary);
		values.put("ccurrent", IMUtils.boolToInt(con.unread));
		values.put("cunread", con.unreadCount);
		// CONFLICT_REPLACE overwrites a row that clashes with an existing one, so saving the same
		// list again does not add duplicates.
		db.insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	private ArrayList<KasImConversation> queryConversations(SQLiteDatabase db, String id)
	{
		KasLog.debug("DBManager_Chat", "getConversationList()<----");
		ArrayList<KasImConversation> list = new ArrayList<>();
		if (KasUtil.isEmpty(id))
		{
			return list;
		}
		String tableName = conversationTableName(id);
		if (tableExists(tableName))
		{
			// Sorting by cindex ascending returns conversations in the order they had in the list
			// last passed to saveConversations.
			Cursor cursor = db.query(tableName, null, null, null, null, null, "cindex ASC");
			if (cursor != null && cursor.moveToFirst())
			{
				try
				{
					do
					{
						String cid = cursor.getString(cursor.getColumnIndexOrThrow("cid"));
						KasImConversation con = new KasImConversation(cid);
						con.type = cursor.getInt(cursor.getColumnIndexOrThrow("ctype"));
						con.summary = cursor.getString(cursor.getColumnIndexOrThrow("cname"));
						con.draft = cursor.getString(cursor.getColumnIndexOrThrow("cimage"));
						con.unread = IMUtils.intToBool(cursor.getInt(cursor.getColumnIndexOrThrow("ccurrent")));
						con.unreadCount = cursor.getInt(cursor.getColumnIndexOrThrow("cunread"));
						list.add(con);
					}
					while (cursor.moveToNext());
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			if (cursor != null)
			{
				cursor.close();
			}
			KasLog.debug("DBManager_Chat", "---->getConversationList()");
		}
		return list;
	}

	public static String messageTableName(String id, String msg)
	{
		// For userId "42" and conversation "7" this gives "message_42_7", one table per user and
		// conversation.
		return "message_" + id + "_" + msg;
	}

	private void insertMessage(SQLiteDatabase db, String tableName, KasImMessage msg)
	{
		if (KasUtil.isEmpty(tableName) || msg == null || db == null)
		{
			return;
		}

		ContentValues values = new ContentValues();
		// The message id is stored as text, and parseMessage turns it back into a long with
		// Long.valueOf.
		values.put("mmsgid", String.valueOf(msg.messageId));
		values.put("mchattype", msg.chatType);
		values.put("mconversation", msg.chatId);
		values.put("mdirect", msg.direction);
		values.put("mbodytype", msg.type);

		try
		{
			JSONObject from = msg.sender.toJsonObject();
			JSONObject to = msg.receiver.toJsonObject();
			JSONObject body = msg.body.toJson();
			values.put("mfrom", from.toString());
			values.put("mto", to.toString());
			values.put("mbody", body.toString());
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			return;
		}

		values.put("mtimestamp", msg.timestamp);
		values.put("mlistened", IMUtils.boolToInt(msg.isOwn));
		values.put("misnew", IMUtils.boolToInt(msg.isNew));
		// A negative seqId means the message has no row yet, so it is inserted. Otherwise the
		// existing row with that _id is overwritten.
		if (msg.seqId < 0)
		{
			db.insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_REPLACE);
		}
		else
		{
			db.update(tableName, values, "_id=?", new String[]{String.valueOf(msg.seqId)});
		}
	}

	public ArrayList<KasImMessage> queryMessages(String userId, String cid, int count, String timestamp)
	{
		ArrayList<KasImMessage> messages = new ArrayList<>();
		if (KasUtil.isEmpty(userId) || KasUtil.isEmpty(cid))
		{
			return messages;
		}

		String tableName = messageTableName(userId, cid);
		if (!tableExists(tableName))
		{
			return messages;
		}

		SQLiteDatabase db = getWritableDb();
		// With a timestamp, only messages older than it are read, which loads earlier history page
		// by page. A negative count drops the limit.
		String selection = timestamp == null ? null : "mtimestamp<?";
		String limit = count < 0 ? null : String.valueOf(count);
		Cursor cursor;
		if (selection != null)
		{
			// Descending order with a limit picks the newest count messages. The list is reversed
			// at the end, so callers get them oldest first.
			cursor = db.query(tableName, null, selection, new String[]{timestamp}, null, null, "mtimestamp DESC", limit);
		}
		else
		{
			cursor = db.query(tableName, null, null, null, null, null, "mtimestamp DESC", limit);
		}
		if (cursor != null && cursor.moveToFirst())
		{
			do
			{
				try
				{
					KasImMessage msg = parseMessage(cursor);
					if (msg == null)
					{
						// Rows with an unknown chat type or body type give null and are skipped.
						// Inside a do-while, continue still moves on to the next row.
						continue;
					}
					else
					{
						messages.add(msg);
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			while (cursor.moveToNext());
		}
		if (cursor != null)
		{
			cursor.close();
		}
		if (messages.size() > 0)
		{
			Collections.reverse(messages);
		}
		return messages;
	}

	private KasImMessage parseMessage(Cursor cursor) throws Exception
	{
		KasImMessage msg = null;
		if (cursor == null)
		{
			return msg;
		}

		int mbodytype = cursor.getInt(cursor.getColumnIndexOrThrow("mbodytype"));
		int mchantype = cursor.getInt(cursor.getColumnIndexOrThrow("mchattype"));
		String mfrom = cursor.getString(cursor.getColumnIndexOrThrow("mfrom"));
		String mto = cursor.getString(cursor.getColumnIndexOrThrow("mto"));
		String mbody = cursor.getString(cursor.getColumnIndexOrThrow("mbody"));

		JSONObject fJsonObject = new JSONObject(mfrom);//fromjson对象
		JSONObject tJsonObject = new JSONObject(mto);
		JSONObject mbJson = new JSONObject(mbody);
		// For an unknown chat type, from and to stay null, so the method returns null for that
		// row.
		KasImUser from = null;
		KasImUser to = null;
		// 1: 联系人之间, 2: 联系人到群组, 3: 系统到联系人
		if (mchantype == 1)
		{
			KasImContact fromC = KasImContact.fromJson(fJsonObject);
			KasImContact toC = KasImContact.fromJson(tJsonObject);
			from = fromC;
			to = toC;
		}
		else if (mchantype == 2)
		{
			KasImContact fromC = KasImContact.fromJson(fJsonObject);
			KasImGroup toC = KasImGroup.fromJson(tJsonObject);
			from = fromC;
			to = toC;
		}
		else if (mchantype == 3)
		{
			KasImSystem fromC = KasImSystem.fromJson(fJsonObject);
			KasImContact toC = KasImContact.fromJson(tJsonObject);
			from = fromC;
			to = toC;
		}
		MessageBody body = null;
		switch (mbodytype)
		{
			// Body types 1 and 6 are both read as text bodies. Any type outside 1 to 6 leaves body
			// null, and the row is dropped.
			case 1:
			case 6:
				body = TextMessageBody.fromJson(mbJson);
				break;
			case 2:
				body = ImageMessageBody.fromJson(mbJson);
				break;
			case 3:
				body = VoiceMessageBody.fromJson(mbJson);
				break;
			case 4:
				body = ShareMessageBody.fromJson(mbJson);
				break;
			case 5:
				body = SystemMessageBody.fromJson(mbJson);
				break;
		}
		if (from != null && to != null && body != null)
		{
			msg = new KasImMessage(mbodytype);
			// seqId is the row's _id. insertMessage uses it to update this same row instead of
			// inserting a new one.
			msg.seqId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
			msg.messageId = Long.valueOf(cursor.getString(cursor.getColumnIndexOrThrow("mmsgid")));
			msg.timestamp = Long.valueOf(cursor.getString(cursor.getColumnIndexOrThrow("mtimestamp")));
			msg.chatType = mchantype;
			msg.chatId = cursor.getString(cursor.getColumnIndexOrThrow("mconversation"));
			msg.direction = cursor.getInt(cursor.getColumnIndexOrThrow("mdirect"));
			msg.sender = from;
			msg.receiver = to;
			msg.body = body;
			msg.isOwn = IMUtils.intToBool(cursor.getInt(cursor.getColumnIndexOrThrow("mlistened")));
			msg.isNew = IMUtils.intToBool(cursor.getInt(cursor.getColumnIndexOrThrow("misnew")));
		}
		return msg;
	}

	public ArrayList<KasImConversation> loadConversationsWithMessages(String userId, int msgCount)
	{
		SQLiteDatabase db = getWritableDb();
		ArrayList<KasImConversation> result = queryConversations(db, userId);
		// Runs one message query per conversation. A negative msgCount loads each conversation's
		// full history.
		for (KasImConversation con : result)
		{
			ArrayList<KasImMessage> messages = queryMessages(userId, con.conversationId, msgCount, null);
			// A conversation's message list is replaced only when stored messages exist; otherwise
			// it is left as created by the KasImConversation constructor.
			if (!KasUtil.isEmpty((Collection) messages))
			{
				if (con.messages == null)
				{
					con.messages = new ArrayList<>();
				}
				con.messages.clear();
				con.messages.addAll(messages);
			}
		}
		return result;
	}

	public void saveConversations(String userId, List<KasImConversation> conversations, Map<String, List<KasImMessage>> map,
								  boolean limit, int msgCount, boolean saveNew)
	{
		if (KasUtil.isEmpty(userId))
		{
			return;
		}
		if (KasUtil.isEmpty(conversations) && (map == null || map.size() == 0))
		{
			return;
		}
		// A zero or negative count falls back to keeping 15 messages per conversation.
		if (msgCount <= 0)
		{
			msgCount = 15;
		}
		SQLiteDatabase db = getWritableDb();
		try
		{
			// Everything below shares one transaction. An exception skips
			// setTransactionSuccessful, so endTransaction rolls back every conversation and
			// message written in this call.
			db.beginTransaction();
			//insert conversation
			String conversationT = conversationTableName(userId);
			// Creates the conversation table for this user before rows are inserted into it.
			chatHelper.createTable(db, conversationT);
			for (int i = 0; conversations != null && i < conversations.size(); i++)
			{
				KasImConversation con = conversations.get(i);
				// The list index i becomes cindex, so the saved order can be restored later.
				insertConversation(db, conversationT, i, con);
				if (!limit)
				{
					continue;
				}
				List<KasImMessage> cMessages = con.messages;
				if (KasUtil.isEmpty(cMessages))
				{
					continue;
				}
				int count = cMessages.size();
				if (count > msgCount)
				{
					// When saveNew is set, unread conversations keep every message in memory, and
					// only read ones are cut.
					if (saveNew && con.unread)
					{
						//new message do not discard
					}
					else
					{
						// Removes the oldest entries from the front. For 20 messages and msgCount
						// 15, j runs from 4 down to 0, removing five and keeping the last 15.
						for (int j = count - msgCount - 1; j >= 0; j--)
						{
							cMessages.remove(j);//discard old message
						}
					}
				}
			}
			//insert messages
			if (map != null)
			{
				// Each map key is the id of one conversation, and its messages go into that
				// conversation's own table. The rows written come from this map, not from the
				// conversation lists trimmed above.
				for (Map.Entry<String, List<KasImMessage>> entry : map.entrySet())
				{
					String contactId = entry.getKey();
					List<KasImMessage> messages = entry.getValue();
					if (KasUtil.isEmpty(messages))
					{
						continue;
					}
					String messageT = messageTableName(userId, contactId);
					chatHelper.createTable(db, messageT);
					for (KasImMessage msg : messages)
					{
						insertMessage(db, messageT, msg);
					}
				}
			}
			db.setTransactionSuccessful();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			db.endTransaction();
		}
	}

	public void dropMessageTable(String mUserId, String cid)
	{
		if (KasUtil.isEmpty(mUserId) || KasUtil.isEmpty(cid))
		{
			return;
		}
		String tableName = DBManager_Chat.messageTableName(mUserId, cid);
		SQLiteDatabase db = getWritableDb();
		try
		{
			// IF EXISTS makes dropping a table that was never created do nothing. A failed
			// statement is only printed.
			db.execSQL("DROP TABLE IF EXISTS " + tableName);
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
	}
}
