/*
 * Stores one user's chat state in SQLite, with one conversation table per user and one message
 * table per user and chat target, each named by joining the ids into the table name. Writers
 * prepare the table through the helper and insert rows inside a transaction. Conversations are
 * keyed by cid, and their list position goes into cindex so the list reads back in the same order.
 * Readers first look the table up in sqlite_master, then rebuild Conversation and ChatMessage
 * objects, with sender, target and body kept as JSON text. Messages are read newest first with a
 * limit and then reversed, so each page comes back oldest first.
 */
package com.jalvebex.miroro.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.jalvebex.miroro.KasConfigManager;
import com.jalvebex.miroro.im.model.AssistantUser;
import com.jalvebex.miroro.im.model.BaseUser;
import com.jalvebex.miroro.im.model.ChatMessage;
import com.jalvebex.miroro.im.model.Conversation;
import com.jalvebex.miroro.im.model.GroupInfo2;
import com.jalvebex.miroro.im.model.UserProfile;
import com.jalvebex.miroro.im.message.content.AudioContent;
import com.jalvebex.miroro.im.message.content.BaseContent;
import com.jalvebex.miroro.im.message.content.ButtonContent;
import com.jalvebex.miroro.im.message.content.NavContent;
import com.jalvebex.miroro.im.message.content.RichTextContent;
import com.jalvebex.miroro.im.message.content.TextContent;
import com.jalvebex.miroro.im.session.ChatSessionManager;
import com.jalvebex.miroro.im.voice.ImUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import tv.miroro.zues.utils.Logger;
import tv.miroro.zues.utils.StringUtils;

/**
 * 数据库管理类
 */
public class ChatDatabaseManager
{
    /**
     * Helper built once with the application context; every read and write in this class goes
     * through it.
     */
    private SQLite_Chat dbHelper;
    /**
     * volatile so the double-checked lock in getInstance cannot hand another thread a partly built
     * instance.
     */
    private static volatile ChatDatabaseManager instance = null;

    public static ChatDatabaseManager getInstance() {
        if (instance == null) {
            synchronized (ChatDatabaseManager.class) {
                // Checked again under the lock so two threads racing past the first check still
                // create only one instance.
                if (instance == null) {
                    instance = new ChatDatabaseManager();
                }
            }
        }
        return instance;
    }

    private ChatDatabaseManager() {
        dbHelper = new SQLite_Chat(KasConfigManager.application);
    }


    /**
     * The query methods below use this too, so reads and writes share the helper's writable
     * connection.
     */
    public SQLiteDatabase getWritableDb() {
        return dbHelper.getWritableDatabase();
    }


    /**
     * 判断表是否存在
     */
    private boolean tableExists(String tableName) {
        if (tableName == null) {
            return false;
        }

        // Reads every table name from sqlite_master and compares exactly, so a name that differs
        // only in letter case counts as absent.
        List<String> tables = queryTableNames(dbHelper.getReadableDatabase());
        boolean ret = false;
        for (String table : tables) {
            if ((table != null) && (table.compareTo(tableName) == 0)) {
                ret = true;
                break;
            }
        }
        tables.clear();
        return ret;
    }

    private List<String> queryTableNames(SQLiteDatabase db) {
        List<String> tables = new ArrayList<String>();
        // Only rows of type table are read; a null cursor is logged and gives an empty list
        // instead of an exception.
        Cursor cursor = db.query("sqlite_master", new String[]{"name"}, "type=\"table\"", null, null, null, null);
        if (cursor == null)
        {
            Logger.e("DBManager_Chat", "[onQueryTable] fail to query the table sqlite_master");
        }
        else if (cursor.moveToFirst())
        {
            do
            {
                tables.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }
        if ( null != cursor )
        {
            cursor.close();
        }
        return tables;
    }


    /**
     * 返回会话表名称
     */
    private static String conversationTable(String userId) {

        // One conversation table per user, e.g. user "42" gives conversation_42; the id goes into
        // the table name as it is.
        return  "conversation_" + userId;
    }


    /**
     * 删除一个指定会话
     */
    public void deleteConversation(String userId, String conversationId) {
        if (StringUtils.isEmpty(userId) || StringUtils.isEmpty(conversationId)) {
            return;
        }

        String table = conversationTable(userId);
        // With no conversation table there is nothing to delete; only the conversation row is
        // removed here, and its message table stays until dropMessageTable is called.
        if (!tableExists(table)) {
            return;
        }

        String where = "cid=?";
        String[] whereArgs = { conversationId } ;

        SQLiteDatabase db = getWritableDb();
        db.delete(table, where, whereArgs);
    }



    private void insertConversation(SQLiteDatabase db, String table, int cindex, Conversation conversation) {
        if (conversation == null) {
            return;
        }

        // Column names do not match what they hold: cimage keeps the draft, cname the last text
        // and ccurrent the top flag, and getConversationList2 reads them back by the same mapping.
        ContentValues values = new ContentValues();
        values.put("cid", conversation.id);
        // cindex is the position in the caller's list, and it is the only thing that orders
        // conversations on reading.
        values.put("cindex", cindex);
        values.put("ctype", conversation.type);
        values.put("cimage", conversation.draft);
        values.put("cname", conversation.lastText);
        values.put("ccurrent", ImUtils.boolToInt(conversation.isTop));
        values.put("cunread", conversation.unreadCount);

        // If the row clashes with a unique key of the table, the old row is replaced instead of
        // the insert failing.
        db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }


    private ArrayList<Conversation> getConversationList2(SQLiteDatabase db, String userId) {
        Logger.d("DBManager_Chat", "getConversationList()<----");

        ArrayList<Conversation> conversations = new ArrayList<Conversation>();
        if (StringUtils.isEmpty(userId)) {
            return conversations;
        }

        String table = conversationTable(userId);
        if (!tableExists(table)) {
            return conversations;
        }

        // Sorted by cindex, so conversations come back in the order saveConversations stored them.
        Cursor cursor = db.query(table, null, null, null, null, null, "cindex ASC");
        if ((null != cursor) && cursor.moveToFirst()) {
            try {
                do {
                    String cid = cursor.getString(cursor.getColumnIndexOrThrow("cid"));
                    Conversation conversation = new Conversation(cid);
                    conversation.type = cursor.getInt(cursor.getColumnIndexOrThrow("ctype"));
                    conversation.lastText = cursor.getString(cursor.getColumnIndexOrThrow("cname"));
                    conversation.draft = cursor.getString(cursor.getColumnIndexOrThrow("cimage"));
                    conversation.isTop = ImUtils.intToBool(cursor.getInt(cursor.getColumnIndexOrThrow("ccurrent")));
                    conversation.unreadCount = cursor.getInt(cursor.getColumnIndexOrThrow("cunread"));
                    conversations.add(conversation);
                } while (cursor.moveToNext());
            } catch (Exception e) {
                // A bad row ends the loop, but the conversations already read are still returned.
                e.printStackTrace();
            }
        }
        if (null != cursor) {
            cursor.close();
        }

        Logger.d("DBManager_Chat", "---->getConversationList()");
        return conversations;
    }


    /*********************************************************************************************/


    /**
     * 返回消息表名称
     **/
    private static String messageTable(String userId, String targetId) {

        // One message table per user and target, e.g. user "42" and target "7" give message_42_7.
        return "message_" + userId + "_" + targetId;
    }

    private void insertMessage(SQLiteDatabase db, String table, ChatMessage message) {
        if ((StringUtils.isEmpty(table)) || (message == null) || (db == null)) {
            return;
        }

        ContentValues values = new ContentValues();
        // messageId is stored as text; buildMessage parses it back with Long.valueOf.
        values.put("mmsgid", String.valueOf(message.messageId));
        values.put("mchattype", message.sourceType);
        values.put("mconversation", message.targetId);
        values.put("mdirect", message.type);
        values.put("mbodytype", message.category);
        try {
            // A null sender, target or content throws past this catch, which only takes
            // JSONException; inside saveConversations or saveMessages that aborts and rolls back
            // the whole transaction.
            JSONObject fromObj = message.sender.toJson();
            JSONObject toObj = message.target.toJson();
            JSONObject bodyObj = message.content.toJson();
            values.put("mfrom", fromObj.toString());        //发出者身份json字符串
            values.put("mto", toObj.toString());            //接收者身份json字符串
            values.put("mbody", bodyObj.toString());       //json字符串
        } catch (JSONException e) {
            e.printStackTrace();
            // A message whose JSON cannot be built is skipped, and the caller goes on with the
            // next one.
            return;
        }
        values.put("mtimestamp", message.time);
        // mlistened holds isSelf, and buildMessage reads it back into isSelf.
        values.put("mlistened", ImUtils.boolToInt(message.isSelf));
        values.put("misnew", ImUtils.boolToInt(message.isNew));

        // A negative localId marks a message with no row yet, so it gets a new row; otherwise the
        // row with that _id is rewritten, and nothing is written if no row has that _id.
        if (message.localId < 0) {
            db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } else {
            db.update(table, values, "_id=?", new String[]{String.valueOf(message.localId)});
        }
    }


    /**
     * 获取消息
     */
    public ArrayList<ChatMessage> getMessageList(String userId, String targetId, int pageSize, String lastTime) {

        ArrayList<ChatMessage> messages = new ArrayList<>();
        if ( StringUtils.isEmpty(userId) || StringUtils.isEmpty(targetId))
        {
            return  messages;
        }

        String table = messageTable(userId, targetId);
        if (!tableExists(table)) {
            return  messages;
        }

        SQLiteDatabase db = getWritableDb();
        String selection = null;
        String[] selectionArgs = null;
        String limit = null;

        // With lastTime set, only messages older than it are read, which pages backwards; null
        // starts from the newest.
        if (lastTime != null) {
            selection = "mtimestamp<?";
            selectionArgs = new String[]{lastTime};
        }
        // A negative pageSize means no limit; zero gives a limit of 0 and so an empty list.
        if (pageSize < 0) {
            limit = null;
        } else {
            limit = String.valueOf(pageSize);
        }

        Cursor cursor = null;
        if (selection != null) {
            // Newest first so the limit keeps the most recent rows, e.g. pageSize 20 returns the
            // 20 latest messages before lastTime.
            cursor = db.query(table, null, selection, selectionArgs, null, null, "mtimestamp DESC", limit);
        } else {
            cursor = db.query(table, null, null, null, null, null, "mtimestamp DESC", limit);
        }

        if ((null != cursor) && cursor.moveToFirst()) {
            do {
                ChatMessage message = null;
                try {
                    message = buildMessage(cursor);
                    // Rows that buildMessage rejects or that throw are skipped, so a page can hold
                    // fewer than pageSize messages.
                    if (null != message) {
                        messages.add(message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } while (cursor.moveToNext());
        }

        //释放资源
        if (null != cursor) {
            cursor.close();
        }

        //把聊天的数据倒过来
        if (messages.size() > 0) {
            // Example: a page read with times 30, 20, 10 is returned as 10, 20, 30.
            Collections.reverse(messages);          //数据库里读出来要反序
        }

        return messages;
    }


    /**
     * 从数据库游标得到一条消息
     * @param cursor the cursor
     * @return 消息
     */
    private ChatMessage buildMessage(Cursor cursor) throws Exception {

        if (cursor == null) {
            return null;
        }

        int catetory = cursor.getInt(cursor.getColumnIndexOrThrow("mbodytype"));
        int sourceType = cursor.getInt(cursor.getColumnIndexOrThrow("mchattype"));
        String fromJson = cursor.getString(cursor.getColumnIndexOrThrow("mfrom"));
        String toJson = cursor.getString(cursor.getColumnIndexOrThrow("mto"));
        String bodyJson = cursor.getString(cursor.getColumnIndexOrThrow("mbody"));
        //转换为json对象
        JSONObject from = new JSONObject(fromJson);
        JSONObject to = new JSONObject(toJson);
        JSONObject body = new JSONObject(bodyJson);
        //创建消息对象
        BaseUser sender = null;
        BaseUser target = null;
        BaseContent content = null;

        // mchattype picks the user types: 1 gives two UserProfile, 2 a UserProfile sender and a
        // GroupInfo2 target, 3 an AssistantUser sender and a UserProfile target; any other value
        // leaves both null.
        switch (sourceType) {
            case 1:
                sender = UserProfile.fromJson(from);
                target = UserProfile.fromJson(to);
                break;
            case 2:
                sender = UserProfile.fromJson(from);
                target = GroupInfo2.fromJson(to);
                break;
            case 3:
                sender = AssistantUser.fromJson(from);
                target = UserProfile.fromJson(to);
                break;
        }

        // Categories 1 and 6 both parse as TextContent; an unknown category leaves content null.
        switch (catetory) {
            case 1:
            case 6:
                content = TextContent.fromJson(body);
                break;
            case 2:
                content = ButtonContent.fromJson(body);
                break;
            case 3:
                content = RichTextContent.fromJson(body);
                break;
            case 4:
                content = NavContent.fromJson(body);
                break;
            case 5:
                content = AudioContent.fromJson(body);
                break;
        }

        // An unmatched type or category makes the row give null, which getMessageList drops.
        if (null == sender || null == target || content == null) {
            return null;
        }

        // The message keeps the raw category from the row, so 6 stays 6 even though its body is
        // TextContent.
        ChatMessage message = new ChatMessage(catetory);
        message.localId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        // Long.valueOf throws on a non-numeric mmsgid or mtimestamp, and getMessageList catches
        // that per row.
        message.messageId = Long.valueOf(cursor.getString(cursor.getColumnIndexOrThrow("mmsgid")));
        message.time = Long.valueOf(cursor.getString(cursor.getColumnIndexOrThrow("mtimestamp")));
        message.sourceType = sourceType;
        message.targetId = cursor.getString(cursor.getColumnIndexOrThrow("mconversation"));
        message.type = cursor.getInt(cursor.getColumnIndexOrThrow("mdirect"));
        message.sender = sender;
        message.target = target;
        message.content = content;
        message.isSelf = ImUtils.intToBool(cursor.getInt(cursor.getColumnIndexOrThrow("mlistened")));
        message.isNew = ImUtils.intToBool(cursor.getInt(cursor.getColumnIndexOrThrow("misnew")));

        return message;
    }



    /**
     * 方式一获取会话列表，加入每个会话的最新消息页
     */
    public ArrayList<Conversation> getConversationsWithMessages(String userId, int pageSize) {
        SQLiteDatabase db = getWritableDb();

        // The conversation list and each message page are read through separate queries, one
        // message table per conversation id.
        ArrayList<Conversation> conversations = getConversationList2(db, userId);

        for (Conversation conv : conversations) {
            ArrayList<ChatMessage> messages = getMessageList(userId, conv.id, pageSize, null);
            // A conversation with no stored messages keeps whatever list it already had.
            if (!StringUtils.isEmpty(messages)) {
                if (conv.messages == null) {
                    conv.messages = new ArrayList<>();
                }
                conv.messages.clear();
                conv.messages.addAll(messages);
            }
        }

        return conversations;
    }



    /**
     * 保存会话列表和消息体
     * @param saveTop 是否保存每个置顶会话的最后一页消息
     */
    public void saveConversations(String userId, List<Conversation> conversations, Map<String, List<ChatMessage>> messages, boolean trim, int maxMessageCount, boolean saveTop) {

        // Returns early only when the user id is empty, or when there is neither a conversation
        // nor a message to save.
        if (StringUtils.isEmpty(userId) || (StringUtils.isEmpty(conversations) && ((messages == null) || (messages.size() == 0)))) {
            return;
        }

        if (maxMessageCount <= 0) {
            // A non-positive cap falls back to 15 messages.
            maxMessageCount = 15;
        }

        SQLiteDatabase db = getWritableDb();
        try {
            //事务处理
            db.beginTransaction();

            //更新会话元组
            String table = conversationTable(userId);
            // The conversation table is prepared inside the transaction before any insert into it.
            dbHelper.createTable(db, table);
            if (conversations != null) {
                for (int i=0; i<conversations.size(); i++) {
                    Conversation conv = conversations.get(i);
                    // The loop index i becomes cindex, which keeps the list order.
                    insertConversation(db, table, i, conv);

                    // 缓存每个会话的最后一页消息
                    if (trim) {
                        List<ChatMessage> msgs = conv.messages;
                        if (!StringUtils.isEmpty(msgs)) {
                            int msgCount = msgs.size();
                            // Top conversations are kept whole only when saveTop is set; with
                            // saveTop false every conversation over the cap is trimmed.
                            if ((msgCount > maxMessageCount) && (!saveTop || !conv.isTop)) {
                                //从后面开始移除，和maxMessagesCount位置对齐
                                for (int j=msgCount - maxMessageCount - 1; j>=0; j--) {
                                    msgs.remove(j);
                                }
                            }
                        }
                    }
                }
            }
            //更新消息体表的元组
            if (messages != null) {
                for (Map.Entry<String, List<ChatMessage>> entry : messages.entrySet()) {
                    String targetId = entry.getKey();
                    List<ChatMessage> msgs = entry.getValue();
                    //插入消息表
                    if (!StringUtils.isEmpty(msgs)) {
                        // The map key is the target id, so each entry goes to its own message
                        // table.
                        table = messageTable(userId, targetId);
                        dbHelper.createTable(db, table);
                        for (ChatMessage message : msgs) {
                            insertMessage(db, table, message);
                        }
                    }
                }
            }

            // Reached only when nothing threw; otherwise endTransaction rolls back every
            // conversation and message row from this call.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }


    /**
     * 保存消息列表
     */
    public void saveMessages(String userId, String targetId, List<ChatMessage> messages) {
        if (StringUtils.isEmpty(userId) || StringUtils.isEmpty(targetId) || StringUtils.isEmpty(messages)) {
            return;
        }

        SQLiteDatabase db = getWritableDb();
        try {
            //事务处理
            db.beginTransaction();

            //保存到消息表
            String table = messageTable(userId, targetId);
            // All messages go in one transaction, so either every row from this call is kept or an
            // exception rolls them all back.
            dbHelper.createTable(db, table);
            for (ChatMessage message : messages) {
                insertMessage(db, table, message);
            }

            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }


    /**
     * 删除消息表
     */
    public void dropMessageTable(String userId, String targetId) {
        if (StringUtils.isEmpty(userId) || StringUtils.isEmpty(targetId)) {
            return;
        }

        String table = messageTable(userId, targetId);
        SQLiteDatabase db = getWritableDb();

        try {
            // IF EXISTS makes a missing table a no-op; the conversation row is left for
            // deleteConversation.
            db.execSQL("DROP TABLE IF EXISTS " + table);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


    /*********************************************************************************************/


    public void updateConversationName(String userId, String conversationId, String name) {
        if (StringUtils.isEmpty(userId)
                || StringUtils.isEmpty(conversationId)
                || StringUtils.isEmpty(name)) {
            return ;
        }

        SQLiteDatabase db = getWritableDb();

        String table = conversationTable(userId);
        // The table is prepared so the update has a table to run against; with no matching cid
        // nothing changes.
        dbHelper.createTable(db, table);

        // cid is matched against the value from ChatSessionManager.toGroupId, not against the id
        // as passed in.
        conversationId = ChatSessionManager.toGroupId(conversationId);

        ContentValues values = new ContentValues();
        values.put("cname", name);
        db.update(table, values, "cid=?", new String[] { String.valueOf(conversationId) });
    }


    /**
     * isStore=true时删除该用户的会话表，否则只保留ctype为3的会话
     */
    public void clearUserData(String userId, boolean isStore) {
        if (StringUtils.isEmpty(userId)) {

            return;
        }

        // This one message table of the user is treated apart from the user's other message tables
        // below.
        String fastMsgTable = messageTable(userId, ChatSessionManager.toSystemId("100"));

        SQLiteDatabase db = getWritableDb();
        try {
            //事务处理
            db.beginTransaction();
            // Table names are listed inside the same transaction, so every clear and drop below
            // commits or rolls back together.
            List<String> tables = queryTableNames(db);
            if (!StringUtils.isEmpty(tables)) {
                for (String table : tables) {
                    if (StringUtils.isEmpty(table)) {
                        continue;
                    }

                    // Example for user "42": conversation_42 is dropped when isStore is true;
                    // otherwise only its rows with ctype other than 3 are deleted.
                    if (table.equals(conversationTable(userId))) {
                        if(isStore){
                            String sql = "DROP TABLE IF EXISTS " + table;
                            db.execSQL(sql);
                        }else{
                            String sql = "DELETE FROM " + table + " WHERE ctype <> 3";
                            db.execSQL(sql);
                        }
                    } else if (table.equals(fastMsgTable)) {
                        // This check comes before the prefix test, because fastMsgTable also
                        // starts with message_42_ and would otherwise be dropped even when isStore
                        // is false.
                        if(isStore) {
                            db.execSQL("DROP TABLE IF EXISTS " + table);
                        }
                    } else if (table.startsWith("message_" + userId + "_")) {
                        // Every other message table of this user is dropped in both modes.
                        db.execSQL("DROP TABLE IF EXISTS " + table);
                    }
                }
            }

            db.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /*********************************************************************************************/


}
