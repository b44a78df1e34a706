/*
 * Persists instant-messaging conversations and messages in one SQLite database, with one
 * conversation table per user and parent id and one message table per user and session id.
 * saveConversations writes a conversation tree, message lists and image-body updates in a single
 * transaction. getConversationList2 rebuilds the tree by recursing into group rows and attaching
 * each leaf's newest messages from getMessageList. All methods share the one writable database
 * opened when the lazily built singleton is created. Existence checks scan sqlite_master, so reads
 * return empty lists and deletes do nothing when a table is absent.
 */
package tv.miroro.athena.model.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.util.ArrayMap;


import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

import tv.miroro.athena.model.im.AbstractConversation;
import tv.miroro.athena.model.im.ConversationComposite;
import tv.miroro.athena.model.im.ConversationLeaf;
import tv.miroro.athena.model.im.KasImContact;
import tv.miroro.athena.model.im.KasImMessage;
import tv.miroro.athena.model.messagebody.EmojiMessageBody;
import tv.miroro.athena.model.messagebody.ImageMessageBody;
import com.jalvebex.miroro.im.bean.messagebody.MessageBody;
import tv.miroro.athena.model.messagebody.ShareMessageBody;
import tv.miroro.athena.model.messagebody.SystemMessageBody;
import tv.miroro.athena.model.messagebody.TencentMessageBody;
import tv.miroro.athena.model.messagebody.TextMessageBody;
import tv.miroro.athena.model.messagebody.VoiceMessageBody;
import tv.miroro.im.core.utils.IMUtils;
import tv.miroro.zues.utils.KasLog;
import tv.miroro.zues.utils.Utils;

public class IMDatabaseManager {
    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a partly
     * built manager.
     */
    private static volatile IMDatabaseManager instance;
    private final IMDatabaseHelper databaseHelper;
    private final SQLiteDatabase database;

    /**
     * The three placeholders are bound in updateImageMessage, in order, to body type, direction
     * and local id.
     */
    private static final String LOCAL_ID_WHERE_CLAUSE = "mbodytype =?  and mdirect =?  and mlocalid =? ";

    private static final String TAG = "IMDatabaseManager";

    private IMDatabaseManager() {
        // Runs on the first getInstance call, so the application context from Utils must already
        // be set by then; the database stays open for the life of the singleton.
        databaseHelper = new IMDatabaseHelper(Utils.getContext());
        database = databaseHelper.getWritableDatabase();
    }

    public static IMDatabaseManager getInstance() {
        if (null == instance) {
            synchronized (IMDatabaseManager.class) {
                if (null == instance) {
                    instance = new IMDatabaseManager();
                }
            }
        }
        return instance;
    }

    /**
     * Runs the callable on RxJava's shared single-thread scheduler, so jobs submitted here run one
     * after another, and observes on the Android main thread. Both the result and any error are
     * discarded; the returned Disposable only allows cancelling.
     */
    public static <T> Disposable subscribeAsync(Callable<T> callable) {
        return Single.fromCallable(callable)
                .subscribeOn(Schedulers.single())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        o -> {
                        },
                        throwable -> {
                        }
                );
    }

    public void saveConversations(String userId, List<AbstractConversation> conversationList, ArrayMap<String, List<KasImMessage>> messageMap, ArrayMap<String, List<KasImMessage>> imageMap) {
        // Nothing is stored without a user id, because every table name is built from it.
        if (Utils.isEmpty(userId)) {
            return;
        }
        // Returns early when all three inputs are null or empty, so no transaction is opened for a
        // no-op save.
        if (Utils.isEmpty(conversationList)
                && (messageMap == null || messageMap.size() == 0)
                && (imageMap == null || imageMap.size() == 0)) {
            return;
        }

        SQLiteDatabase db = getDatabase();
        try {
            // Every write below shares this transaction; if anything throws, the exception is only
            // printed and endTransaction runs without the success flag, so the whole save is
            // rolled back.
            db.beginTransaction();
            if (conversationList != null) {
                for (int i = 0; i < conversationList.size(); i++) {
                    AbstractConversation conversation = conversationList.get(i);
                    // Top-level conversations go to the "all" table, with their list position
                    // stored as cindex; group children are written recursively by
                    // insertConversation.
                    insertConversation(db, userId, "all", i, conversation);
                }
            }
            // 存储普通消息
            if (messageMap != null && messageMap.size() > 0) {
                for (int i = 0; i < messageMap.size(); i++) {
                    String sessionId = messageMap.keyAt(i);
                    List<KasImMessage> messageList = messageMap.valueAt(i);
                    if (!Utils.isEmpty(messageList)) {
                        String messageTableName = getMessageTableName(userId, sessionId);
                        // The helper's ensureTable runs on each session table before any message
                        // is inserted into it.
                        databaseHelper.ensureTable(db, messageTableName);
                        for (KasImMessage message : messageList) {
                            insertMessage(db, messageTableName, message);
                        }
                    }
                }
            }
            if (imageMap != null && imageMap.size() > 0) {
                // Table names are read after the message loop, so tables ensured above in this
                // transaction are included. Image updates only touch tables already present and
                // never create one.
                List<String> tableNames = queryTableNames(db);
                for (int i = 0; i < imageMap.size(); i++) {
                    String sessionId = imageMap.keyAt(i);
                    List<KasImMessage> messages = imageMap.valueAt(i);
                    if (!Utils.isEmpty(messages)) {
                        for (KasImMessage message : messages) {
                            updateImageMessage(userId, sessionId, message, db, tableNames);
                        }
                    }
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 清空会话消息
     *
     * @param userId   用户标识
     * @param dropTemp 是否同时删除 all 会话表及 100、200 消息表
     */
    public void clearConversation(String userId, boolean dropTemp) {
        if (Utils.isEmpty(userId)) {
            return;
        }

        SQLiteDatabase db = getDatabase();
        try {
            db.beginTransaction();
            // Decides per table from a single sqlite_master snapshot. Example for user u1 with
            // dropTemp false: conversation_u1_all loses its rows, conversation_u1_g7 is dropped,
            // message_u1_100 is kept and message_u1_s9 is dropped.
            List<String> tableList = queryTableNames(db);
            if (!Utils.isEmpty(tableList)) {
                String prefix = "conversation_" + userId;
                String allTable = prefix + "_all";
                String tempConversationTable = getMessageTableName(userId, "100");
                String tempGroupTable = getMessageTableName(userId, "200");
                for (String table : tableList) {
                    if (Utils.isEmpty(table)) {
                        continue;
                    }
                    // The trailing underscore keeps user "12" from matching tables of user "123".
                    if (table.startsWith(prefix + "_")) {
                        if (table.equals(allTable)) {
                            if (dropTemp) {
                                db.execSQL("DROP TABLE IF EXISTS " + table);
                            } else {
                                // Deletes only rows where cid is not 100 and ctype is not 200, so
                                // a row matching either value survives.
                                db.execSQL("DELETE FROM " + table + " WHERE cid <> 100 AND ctype <> 200");
                            }
                        } else {
                            db.execSQL("DROP TABLE IF EXISTS " + table);
                        }
                    } else {
                        // These two message tables are dropped only when dropTemp is true and are
                        // otherwise left untouched.
                        if (table.equals(tempConversationTable) || table.equals(tempGroupTable)) {
                            if (dropTemp) {
                                db.execSQL("DROP TABLE IF EXISTS " + table);
                            }
                        } else if (table.startsWith("message_" + userId + "_")) {
                            db.execSQL("DROP TABLE IF EXISTS " + table);
                        }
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

    private static String getConversationTableName(String userId, String cid) {
        // A null or empty cid maps to the top-level table, e.g. user u1 and cid null give
        // conversation_u1_all, while cid g7 gives conversation_u1_g7.
        return "conversation_" + userId + "_" + (Utils.isEmpty(cid) ? "all" : cid);
    }

    /**
     * 获取会话列表
     *
     * @param pid 父级会话标识
     * @return 会话列表
     */
    public ArrayList<AbstractConversation> getConversationList2(String userId, String pid, int messageCount) {
        // A null pid reads the top-level "all" table. Rows come back in cindex descending order
        // and, unlike group children, this top-level list is not reversed: saved positions 0, 1, 2
        // are returned as 2, 1, 0.
        ArrayList<AbstractConversation> conversations =
                queryConversations(getDatabase(), userId, pid);
        for (AbstractConversation conversation : conversations) {
            if (conversation instanceof ConversationLeaf) {
                // A null beforeTs returns the newest messageCount messages, oldest first; a
                // negative count removes the limit.
                List<KasImMessage> messageList = getMessageList(userId, conversation.sessionId, messageCount, null);
                ((ConversationLeaf) conversation).setMessages(messageList);
            } else if (conversation instanceof ConversationComposite) {
                // Recurses with the group's sessionId as pid, so each nesting level is read from
                // its own conversation table.
                List<AbstractConversation> children = getConversationList2(userId, conversation.sessionId, messageCount);
                // Read last-saved first (cindex DESC); turned back so the group keeps its saved order.
                Collections.reverse(children);
                ((ConversationComposite) conversation).setChildren(children);
            }
        }
        return conversations;
    }

    /**
     * 删除会话
     *
     * @param pid       父级会话标识
     * @param sessionId 会话标识
     */
    public void deleteConversationItem(String userId, String pid, String sessionId) {
        if (Utils.isEmpty(userId) || Utils.isEmpty(sessionId)) {
            return;
        }
        // Conversation rows are matched on cid; an empty pid targets the top-level table.
        String tableName = getConversationTableName(userId, pid);
        if (tableExists(tableName)) {
            getDatabase().delete(tableName, "cid=?", new String[]{sessionId});
        }
    }

    public void dropConversationTable(String userId, String pid) {
        if (Utils.isEmpty(userId)) {
            return;
        }
        String tableName = getConversationTableName(userId, pid);
        // The existence check reads all table names first; the DROP itself already tolerates a
        // missing table.
        if (tableExists(tableName)) {
            SQLiteDatabase database = getDatabase();
            try {
                database.execSQL("DROP TABLE IF EXISTS " + tableName);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fills conversations from one user and parent table, returning an empty list when the user id
     * is empty or the table does not exist.
     */
    private ArrayList<AbstractConversation> queryConversations(SQLiteDatabase database, String userId, String pid) {
        KasLog.debug(TAG, "getConversationList()<----");

        ArrayList<AbstractConversation> list = new ArrayList<>();

        if (Utils.isEmpty(userId)) {
            return list;
        }

        // Uses the same naming as insertConversation, so a group's children are found in the table
        // named after the group's sessionId.
        final String tableName = getConversationTableName(userId, pid);
        if (!tableExists(tableName)) {
            return list;
        }

        // 查询头像名称等
        Cursor cursor = database.query(tableName, null, null, null, null, null,
                "cindex DESC");
        if (null != cursor && cursor.moveToFirst()) {
            try {
                AbstractConversation conversation;
                int type;
                String sid;

                do {
                    conversation = null;

                    // ctype 1 becomes a leaf and 2 a group; rows with any other type are skipped.
                    type = cursor.getInt(cursor.getColumnIndexOrThrow("ctype"));
                    sid = cursor.getString(cursor.getColumnIndexOrThrow("cid"));
                    if (type == 1) { // 会话
                        conversation = new ConversationLeaf(sid);
                    } else if (type == 2) { // 会话组
                        conversation = new ConversationComposite(sid);
                    }

                    if (null != conversation) {
                        // Columns are read back the same way insertConversation wrote them: cimage
                        // into displayName and cname into senderName.
                        conversation.parentKey = cursor.getString(cursor.getColumnIndexOrThrow("cparent"));
                        conversation.senderName = cursor.getString(cursor.getColumnIndexOrThrow("cname"));
                        conversation.displayName = cursor.getString(cursor.getColumnIndexOrThrow("cimage"));
                        conversation.unreadCount = cursor.getInt(cursor.getColumnIndexOrThrow("cunread"));
                        conversation.state = cursor.getInt(cursor.getColumnIndexOrThrow("csettings"));
                        list.add(conversation);
                    }
                } while (cursor.moveToNext());
            } catch (Exception e) {
                // A failure partway through stops reading but keeps the rows already added; the
                // cursor is still closed below.
                e.printStackTrace();
            }
        }
        if (cursor != null) {
            cursor.close();
        }

        KasLog.debug(TAG, "---->getConversationList()");

        return list;
    }

    private static String getMessageTableName(String userid, String id) {
        // Example: user u1 and session s9 give message_u1_s9.
        return "message_" + userid + "_" + id;
    }

    public void dropMessageTable(String userId, String id) {
        if (Utils.isEmpty(userId) || Utils.isEmpty(id)) {
            return;
        }
        // No existence check is needed because the DROP uses IF EXISTS; any SQLException is only
        // printed.
        final String tableName = getMessageTableName(userId, id);
        SQLiteDatabase database = getDatabase();
        try {
            database.execSQL("DROP TABLE IF EXISTS " + tableName);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns messages for one session, oldest first, optionally only those with mtimestamp before
     * beforeTs, and at most limitCount of the newest.
     */
    public ArrayList<KasImMessage> getMessageList(String userId, String sessionId, int limitCount, String beforeTs) {
        final ArrayList<KasImMessage> list = new ArrayList<>();
        if (Utils.isEmpty(userId) || Utils.isEmpty(sessionId)) {
            return list;
        }
        final String tableName = getMessageTableName(userId, sessionId);
        if (!tableExists(tableName)) {
            return list;
        }

        SQLiteDatabase database = getDatabase();
        String where = null;
        // beforeTs is bound as a query argument rather than joined into the SQL text.
        if (null != beforeTs) {
            where = "mtimestamp<?";
        }
        // A negative limitCount means no LIMIT clause; zero still passes "0" to the query.
        String limit = limitCount < 0 ? null : String.valueOf(limitCount);
        Cursor cursor = null;
        if (where != null) {
            cursor = database.query(
                    tableName,
                    null,
                    where,
                    new String[]{beforeTs},
                    null, null,
                    "mtimestamp DESC",
                    limit
            );
        } else {
            cursor = database.query(
                    tableName,
                    null,
                    null,
                    null,
                    null,
                    null,
                    "mtimestamp DESC",
                    limit);
        }
        // Rows that throw while parsing are skipped; continue in a do-while still evaluates
        // moveToNext, so the loop goes on to the next row.
        if (null != cursor && cursor.moveToFirst()) {
            do {
                KasImMessage imMessage = null;
                try {
                    imMessage = parseMessage(cursor);
                } catch (Exception e) {
                    e.printStackTrace();
                    continue;
                }

                // Rows that parse to null, for example with an unknown body type or chat type, are
                // left out silently.
                if (null != imMessage && null != imMessage.mMessageBody) {
                    list.add(imMessage);
                }
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }

        // The query is newest first so that LIMIT keeps the latest rows; reversing gives the
        // caller chronological order.
        if (list.size() > 0) {
            Collections.reverse(list);
        }

        return list;
    }

    /**
     * Throws when the from, to or body columns are not valid JSON or when mmsgid or mtimestamp are
     * not numbers; getMessageList catches this and skips the row.
     */
    private KasImMessage parseMessage(Cursor cursor) throws Exception {
        if (null == cursor) {
            return null;
        }

        int bodyType = cursor.getInt(cursor
                .getColumnIndexOrThrow("mbodytype"));
        int chatType = cursor.getInt(cursor
                .getColumnIndexOrThrow("mchattype"));
        String fromString = cursor.getString(cursor
                .getColumnIndexOrThrow("mfrom"));
        String toString = cursor.getString(cursor
                .getColumnIndexOrThrow("mto"));
        String bodyString = cursor.getString(cursor
                .getColumnIndexOrThrow("mbody"));
        // JSON is parsed before the chat type check, so malformed JSON throws even for rows that
        // would be rejected below.
        JSONObject fromJson = new JSONObject(fromString);
        JSONObject toJson = new JSONObject(toString);
        JSONObject bodyJson = new JSONObject(bodyString);
        // Only chat types 1 and 2 are turned into messages.
        if (!(chatType == 1 || chatType == 2)) {
            return null;
        }

        KasImContact from = KasImContact.fromJson(fromJson);
        KasImContact to = KasImContact.fromJson(toJson);
        MessageBody body = null;
        // Body types 1 and 6 share the text body, and 5 and 9 share the system body; any other
        // type leaves body null and the row is dropped.
        switch (bodyType) {
            case 1:
            case 6:
                body = TextMessageBody.fromJson(bodyJson);
                break;
            case 2:
                body = EmojiMessageBody.fromJson(bodyJson);
                break;
            case 3:
                body = VoiceMessageBody.fromJson(bodyJson);
                break;
            case 4:
                body = ShareMessageBody.fromJson(bodyJson);
                if (null == body) {
                    return null;
                }
                // Share messages whose item IMUtils.isSpecialNavItem accepts are dropped rather
                // than returned.
                if (IMUtils.isSpecialNavItem(((ShareMessageBody) body).mItem)) {
                    return null;
                }
                break;
            case 5:
                body = SystemMessageBody.fromJson(bodyJson);
                break;
            case 7:
                body = ImageMessageBody.fromJson(bodyJson);
                break;
            case 8:
                body = TencentMessageBody.fromJson(bodyJson);
                break;
            case 9:
                body = SystemMessageBody.fromJson(bodyJson);
                break;
            default:
                break;
        }
        // A message is built only when sender, receiver and body all parse to non-null values.
        if (null == from || null == to || null == body) {
            return null;
        }

        KasImMessage imMessage = new KasImMessage(bodyType);
        imMessage._id = cursor.getLong(cursor
                .getColumnIndexOrThrow("_id"));
        // mmsgid and mtimestamp are stored as text by insertMessage and parsed back to long here.
        imMessage.mMsgId = Long.parseLong(cursor.getString(cursor
                .getColumnIndexOrThrow("mmsgid")));
        imMessage.mTime = Long.parseLong(cursor.getString(cursor
                .getColumnIndexOrThrow("mtimestamp")));
        imMessage.mChatType = chatType;
        imMessage.mConversation = cursor.getString(cursor
                .getColumnIndexOrThrow("mconversation"));
        imMessage.mMsgDirect = cursor.getInt(cursor
                .getColumnIndexOrThrow("mdirect"));
        imMessage.mFrom = from;
        imMessage.mTo = to;
        imMessage.mMessageBody = body;
        imMessage.mListened = IMUtils.intToBoolean(cursor.getInt(cursor
                .getColumnIndexOrThrow("mlistened")));
        imMessage.misNew = IMUtils.intToBoolean(cursor.getInt(cursor
                .getColumnIndexOrThrow("misnew")));
        imMessage.mLocalId = cursor.getString(cursor
                .getColumnIndexOrThrow("mlocalid"));
        return imMessage;
    }

    /**
     * Writes one conversation row into the table for pid, then its children recursively into the
     * table named after the group's sessionId, each child's list position becoming its cindex.
     */
    private void insertConversation(SQLiteDatabase database, String userId, String pid, int index, AbstractConversation conversation) {
        if (null == conversation || Utils.isEmpty(userId) || null == database) {
            return;
        }

        String tableName = getConversationTableName(userId, pid);
        databaseHelper.ensureTable(database, tableName);

        // 保存头像名称等
        ContentValues cv = new ContentValues();
        // cindex records list position, which queryConversations sorts on in descending order.
        int sortPos = index;
        cv.put("ctype", conversation.type);
        cv.put("cid", conversation.sessionId);
        cv.put("cimage", conversation.displayName);
        cv.put("cname", conversation.senderName);
        cv.put("cindex", sortPos);
        cv.put("cunread", conversation.unreadCount);
        cv.put("csettings", conversation.state);
        cv.put("cparent", conversation.parentKey);
        // On a conflict with any constraint the table defines, the old row is replaced instead of
        // the insert failing.
        database.insertWithOnConflict(tableName, null,
                cv, SQLiteDatabase.CONFLICT_REPLACE);

        if (conversation instanceof ConversationComposite) {
            List<AbstractConversation> children;
            // The children list is copied while holding its lock, so the recursive inserts below
            // run on a snapshot without keeping the lock.
            synchronized (((ConversationComposite) conversation).getChildren()) {
                children = new ArrayList<>(((ConversationComposite) conversation).getChildren());
            }
            for (int i = 0; i < children.size(); i++) {
                // Children get their own indices starting at 0 in the child table, independent of
                // the parent's position.
                insertConversation(database, userId, ((ConversationComposite) conversation).sessionId, i, children.get(i));
            }
        }
    }

    /**
     * Serialises a message into one row; without a database id it inserts a row, and with one it
     * updates the matching _id.
     */
    private void insertMessage(SQLiteDatabase database, String tableName, KasImMessage message) {
        if (Utils.isEmpty(tableName) ||
                null == message ||
                null == database) {
            return;
        }
        ContentValues cv = new ContentValues();
        cv.put("mmsgid", String.valueOf(message.mMsgId));
        cv.put("mchattype",
                message.mChatType);
        cv.put("mconversation",
                message.mConversation);
        cv.put("mdirect",
                message.mMsgDirect);
        cv.put("mbodytype", message.mMsgType);

        try {
            // The three JSON columns are built before anything is written; a JSONException skips
            // this message and leaves the row unchanged, while the enclosing transaction
            // continues.
            JSONObject from = message.mFrom.toBaseJson();
            JSONObject to = message.mTo.toBaseJson();
            JSONObject body = message.mMessageBody.toJson();
            cv.put("mfrom", from.toString());
            cv.put("mto", to.toString());
            cv.put("mbody", body.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        cv.put("mtimestamp", message.mTime);
        cv.put("mlistened", IMUtils.booleanToInt(message.mListened));
        cv.put("misnew", IMUtils.booleanToInt(message.misNew));
        cv.put("mlocalid", message.mLocalId);
        // A negative _id means the message has no stored row yet; a non-negative _id that matches
        // no row changes nothing.
        if (message._id < 0) {
            database.insertWithOnConflict(tableName, null, cv,
                    SQLiteDatabase.CONFLICT_REPLACE);
        } else {
            String where = "_id=?";
            String id = String.valueOf(message._id);
            database.update(tableName, cv, where, new String[]{id});
        }
    }

    private SQLiteDatabase getDatabase() {
        return database;
    }

    /**
     * Compares against a fresh sqlite_master listing on every call, so tables created or dropped
     * earlier are seen; the match is exact and case-sensitive.
     */
    private boolean tableExists(String tableName) {
        boolean exists = false;
        do {
            if (null == tableName) {
                break;
            }

            List<String> list = queryTableNames(getDatabase());
            for (String str : list) {
                if (str == null) {
                    continue;
                }
                if (str.compareTo(tableName) == 0) {
                    exists = true;
                    break;
                }
            }
            list.clear();
        } while (false);
        return exists;
    }

    /**
     * Lists the name of every table in the given database; a null cursor is logged and yields an
     * empty list.
     */
    private List<String> queryTableNames(SQLiteDatabase db) {
        List<String> tableList = new ArrayList<>();
        Cursor cursor = db
                .query("sqlite_master", new String[]{"name"},
                        "type=\"table\"", null, null, null, null);
        if (null == cursor) {
            KasLog.e(TAG, "[onQueryTable] fail to query the table sqlite_master");
        } else if (cursor.moveToFirst()) {
            do {
                tableList.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        return tableList;
    }

    /**
     * Rewrites only the body JSON and message id of a stored image message, found by body type 7,
     * direction 1 and its local id.
     */
    private void updateImageMessage(String userId, String sessionId, KasImMessage message, SQLiteDatabase database, List<String> tableNames) {
        if (message.mMsgType != 7) {
            return;
        }
        // The cast relies on the type check above: type 7 is the type parseMessage reads as an
        // image body.
        ImageMessageBody messageBody = (ImageMessageBody) message.mMessageBody;
        ContentValues values = new ContentValues();
        values.put("mmsgid", message.mMsgId);
        try {
            JSONObject json = messageBody.toJson();
            values.put("mbody", json.toString());

            if (sessionId == null) {
                return;
            }
            String tableName = getMessageTableName(userId, sessionId);
            // Uses the caller's snapshot of table names rather than querying again, so a session
            // without a message table is skipped without a query.
            if (!tableNames.contains(tableName)) {
                return;
            }

            // Several rows sharing the same type, direction and local id would all be updated;
            // when none match, nothing changes.
            database.update(tableName, values, LOCAL_ID_WHERE_CLAUSE, new String[]{String.valueOf(7), String.valueOf(1), message.mLocalId});
        } catch (JSONException e) {
            return;
        }
    }
}
