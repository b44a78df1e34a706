/*
 * Keeps a user's IM conversations and messages in one SQLite database: one conversation table per
 * user and group, and one message table per user and conversation id, with table names built by
 * string concatenation. Before most reads and deletes, the code checks that the table exists by
 * listing names from sqlite_master. saveConversations writes conversation rows (recursing into
 * composites), message history, and image-body updates inside one transaction. getConversations
 * reads conversation rows in stored order and attaches each leaf's newest messages, oldest first.
 * A single lazily created instance holds the writable database for its lifetime, and runAsync
 * queues work on one background thread.
 */
package tv.miroro.play.ui.im.core

import android.annotation.SuppressLint
import android.content.ContentValues
import android.database.Cursor
import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import android.support.v4.util.ArrayMap
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.json.JSONException
import org.json.JSONObject
import tv.miroro.athena.model.im.AbstractConversation
import tv.miroro.athena.model.im.ConversationComposite
import tv.miroro.athena.model.im.ConversationLeaf
import tv.miroro.athena.model.im.KasImContact
import tv.miroro.athena.model.im.KasImMessage
import tv.miroro.athena.model.im.KasImUser
import tv.miroro.athena.model.messagebody.EmojiMessageBody
import tv.miroro.athena.model.messagebody.ImageMessageBody
import com.jalvebex.miroro.im.bean.messagebody.MessageBody
import tv.miroro.athena.model.messagebody.PlayMessageBody
import tv.miroro.athena.model.messagebody.TextMessageBody
import tv.miroro.athena.model.messagebody.VoiceMessageBody
import tv.miroro.basis.router.Router
import tv.miroro.im.core.utils.IMUtils
import tv.miroro.zues.utils.Utils

class PlayDbManger private constructor() {

    companion object {
        private val TAG = "PlayDbManger"

        /**
         * Volatile is needed for the double-checked locking in getInstance, so another thread
         * never sees a reference to a partly constructed manager.
         */
        @Volatile
        private var instance: PlayDbManger? = null

        /**
         * The three placeholders bind in order to body type, direction and local id;
         * updateImageMessage passes "7", "1" and the message's local id.
         */
        private val messageLocalIdWhere = "mbodytype =?  and mdirect =?  and mlocalid =? "

        /**
         * The first null check skips the lock once the instance exists; the second, inside the
         * lock, stops two threads that both passed the first check from each building a manager.
         */
        fun getInstance(): PlayDbManger {
            if (instance == null) {
                synchronized(PlayDbManger::class.java) {
                    if (instance == null) {
                        instance = PlayDbManger()
                    }
                }
            }
            return instance!!
        }

        /**
         * Runs f on Schedulers.single(), so queued actions run one after another on the same
         * thread. Exceptions thrown by f reach the empty error consumer and are not rethrown. The
         * returned Disposable is dropped, hence the suppressed lint.
         */
        @SuppressLint("CheckResult")
        fun runAsync(f: () -> Unit) {
            Completable.fromAction(f)
                    .subscribeOn(Schedulers.single())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({}, {})
        }

        /**
         * A null or empty group falls back to "play": uid "42" with group null gives
         * "conversation_42_play", and with "g1" gives "conversation_42_g1". A null uid is
         * concatenated as the text "null".
         */
        private fun buildConversationTableName(uid: String?, conversationGroup: String?): String {
            return "conversation_" + uid + "_" + (if (conversationGroup.isNullOrEmpty()) "play" else conversationGroup)
        }

        /**
         * There is no fallback here: uid "42" with group null gives "message_42_null". Callers
         * pass a conversation's session id as the group, so each conversation gets its own message
         * table.
         */
        private fun buildMessageTableName(uid: String?, conversationGroup: String?): String {
            return "message_" + uid + "_" + conversationGroup
        }
    }

    private val dbHelper: PlayDbHelper
    private val database: SQLiteDatabase

    init {
        // dbHelper stays a field because saveConversations and insertConversation call createTable
        // on it before writing.
        dbHelper = PlayDbHelper(Utils.application())
        database = dbHelper.getWritableDatabase()
    }

    /**
     * 检测是否存在指定的表
     */
    private fun tableExists(tableName: String?): Boolean {
        // Every call lists all of sqlite_master again; the comparison is exact and case-sensitive.
        // A null name returns false without querying.
        if (tableName != null) {
            val tables = getTableNames(database)
            var exist = false
            for (table in tables) {
                if (table.compareTo(tableName) == 0) {
                    exist = true
                    break
                }
            }
            tables.clear()
            return exist
        }
        return false
    }

    /**
     * Returns every table name in the database, or an empty list when the query yields null or no
     * rows. The cursor is closed in both cases.
     */
    private fun getTableNames(db: SQLiteDatabase): MutableList<String> {
        val table = ArrayList<String>()
        val cursor = db.query(
                "sqlite_master", arrayOf("name"), "type=\"table\"", null, null, null, null
        )
        if (cursor == null) {

            Router.logger().e(TAG, "[onQueryTable] fail to query the table sqlite_master")
        } else if (cursor!!.moveToFirst()) {
            do {
                table.add(cursor!!.getString(0))
            } while (cursor!!.moveToNext())
        }
        if (cursor != null) {
            cursor!!.close()
        }
        return table
    }

    /**
     * 删除会话
     *
     * @param uid               用户id
     * @param conversationGroup 分组
     * @param cid               会话id
     */
    fun deleteConversation(uid: String, conversationGroup: String, cid: String) {
        // The group is not checked, because an empty group still maps to the "play" table. Only
        // the conversation row is removed; the message table stays until dropMessageTable is
        // called.
        if (Utils.isEmpty(uid) || Utils.isEmpty(cid)) {
            return
        }

        var table = buildConversationTableName(uid, conversationGroup)
        if (tableExists(table)) {
            database.delete(table, "cid=?", arrayOf(cid))
        }
    }


    /**
     * 获取会话列表
     *
     * @param uid               用户id
     * @param conversationGroup 分组
     * @return 会话列表
     */
    fun getConversations(uid: String, conversationGroup: String, limit: Int): ArrayList<AbstractConversation> {
        // Each leaf's sessionId is passed to getMessages as the group, matching the
        // per-conversation message tables written by saveConversations. limit applies to each leaf
        // on its own.
        val conversationList = queryConversations(database, uid, conversationGroup)
        conversationList.forEach {
            if (it is ConversationLeaf) {
                val messages = getMessages(uid, it.sessionId, limit, null)
                it.setMessages(messages)
            }
        }
        return conversationList
    }


    /**
     * Rows come back ordered by cindex, which insertConversation sets from list position, so the
     * saved order is restored.
     */
    private fun queryConversations(database: SQLiteDatabase, uid: String?, group: String?): ArrayList<AbstractConversation> {

        Router.logger().d(TAG, "getConversationList()<----")
        val conversationList = ArrayList<AbstractConversation>()
        if (uid.isNullOrEmpty()) {
            return conversationList
        }
        val tableName = buildConversationTableName(uid, group)
        if (tableExists(tableName)) {
            val cursor = database.query(tableName,
                    null, null, null, null, null, "cindex ASC")
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    try {
                        val type = cursor.getInt(cursor.getColumnIndexOrThrow("ctype"))
                        val sessionId = cursor.getString(cursor.getColumnIndexOrThrow("cid"))
                        var conversation: AbstractConversation? = null
                        // Only ctype 1 becomes a conversation (a ConversationLeaf). Rows of any
                        // other type are skipped, so composites saved by insertConversation are
                        // not rebuilt here.
                        if (type == 1) {
                            conversation = ConversationLeaf(sessionId)
                        }
                        if (conversation != null) {
                            conversation.parentKey = cursor.getString(cursor.getColumnIndexOrThrow("cparent"))
                            conversation.senderName = cursor.getString(cursor.getColumnIndexOrThrow("cname"))
                            // displayName is read from cimage because insertConversation writes
                            // displayName into that column.
                            conversation.displayName = cursor.getString(cursor.getColumnIndexOrThrow("cimage"))
                            conversation.unreadCount = cursor.getInt(cursor.getColumnIndexOrThrow("cunread"))
                            conversation.state = cursor.getInt(cursor.getColumnIndexOrThrow("csettings"))
                            conversationList.add(conversation)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        // A missing column or a bad value ends the whole scan. Rows read before it
                        // are still returned.
                        break
                    }

                } while (cursor.moveToNext())
            }
            if (cursor != null) {
                cursor.close()
            }
            Router.logger().d(TAG, "---->getConversationList()")
        }
        return conversationList
    }

    /**
     * 获取一个会话的消息，按时间正序
     *
     * @param uid             用户id
     * @param conversationGroup 会话id
     * @param limit           拉取条数，小于0时不限制
     * @param lastMessageId   上一条消息的时间戳，用于分页，若为null返回最近的消息
     * @return 消息列表
     */
    fun getMessages(uid: String?, conversationGroup: String?, limit: Int, lastMessageId: String?): ArrayList<KasImMessage> {
        val list = ArrayList<KasImMessage>()
        if (uid.isNullOrEmpty() || conversationGroup.isNullOrEmpty()) {
            return list
        }
        val tableName = buildMessageTableName(uid, conversationGroup)
        if (tableExists(tableName)) {
            // lastMessageId is bound as a string and compared against mtimestamp, so it acts as a
            // timestamp cursor for paging.
            val selection = if (lastMessageId == null) null else "mtimestamp<?"
            // A negative limit means no LIMIT clause. A limit of 0 passes "0" and returns no rows.
            val limitStr = if (limit < 0) null else limit.toString()
            var cursor: Cursor? = null
            try {
                // Rows are fetched newest first so LIMIT keeps the most recent ones. The reverse
                // below then makes the list oldest first. Example: timestamps 100, 200, 300 and
                // 400, limit 2, lastMessageId "400": the query returns 300 then 200, and the
                // result is [200, 300].
                cursor = if (selection != null) {
                    database.query(tableName, null, selection,
                            arrayOf(lastMessageId), null, null, "mtimestamp DESC", limitStr)
                } else {
                    database.query(tableName,
                            null, null, null, null, null,
                            "mtimestamp DESC", limitStr)
                }
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        var message: KasImMessage? = null
                        try {
                            message = readMessage(cursor)
                        } catch (e: Exception) {
                            e.printStackTrace()
                            // In a do-while, continue jumps to the moveToNext() condition, so a
                            // row that fails to parse is skipped rather than ending the loop.
                            continue
                        }

                        // readMessage returns null for unsupported chat or body types, and those
                        // rows are dropped here.
                        if (message?.mMessageBody != null) {
                            list.add(message)
                        }
                    } while (cursor.moveToNext())
                }
            } finally {
                if (cursor != null) {
                    cursor.close()
                }
            }
            if (list.size > 0) {
                list.reverse()
            }
        }
        return list
    }

    /**
     * JSON parsing, the KasImUser casts and the toLong calls can all throw. getMessages catches
     * these and skips the row.
     */
    private fun readMessage(cursor: Cursor?): KasImMessage? {
        if (cursor != null) {
            val mBodyType = cursor.getInt(cursor.getColumnIndexOrThrow("mbodytype"))
            val mChatType = cursor.getInt(cursor.getColumnIndexOrThrow("mchattype"))
            val jsonStr = cursor.getString(cursor.getColumnIndexOrThrow("mfrom"))
            val jsonStrTo = cursor.getString(cursor.getColumnIndexOrThrow("mto"))
            val jsonBody = cursor.getString(cursor.getColumnIndexOrThrow("mbody"))
            val jsonObject = JSONObject(jsonStr)
            val jsonObjectTo = JSONObject(jsonStrTo)
            val jsonObjectBody = JSONObject(jsonBody)
            var from: KasImUser? = null
            var to: KasImUser? = null
            var messageBody: MessageBody? = null
            // Only chat types 1 and 2 are decoded. A result is built only when sender, receiver
            // and body are all non-null.
            if (mChatType == 1 || mChatType == 2) {
                from = KasImContact.fromJson(jsonObject) as KasImUser?
                to = KasImContact.fromJson(jsonObjectTo) as KasImUser?

                when (mBodyType) {
                    // Body types 1 and 6 both decode as text. Any type not listed leaves
                    // messageBody null, so the row yields null.
                    1, 6 -> messageBody = TextMessageBody.fromJson(jsonObjectBody)
                    2 -> messageBody = EmojiMessageBody.fromJson(jsonObjectBody)
                    3 -> messageBody = VoiceMessageBody.fromJson(jsonObjectBody)
                    7 -> messageBody = ImageMessageBody.fromJson(jsonObjectBody)
                    10 -> messageBody = PlayMessageBody.fromJson(jsonObjectBody)
                }
                if (from != null && to != null && messageBody != null) {
                    val message = KasImMessage(mBodyType)

                    // Keeping _id lets a later insertMessage update this row in place instead of
                    // inserting a new one.
                    message._id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"))
                    // mmsgid and mtimestamp are read as strings and then converted. A non-numeric
                    // value throws NumberFormatException, and the caller skips that row.
                    message.mMsgId = (cursor.getString(cursor.getColumnIndexOrThrow("mmsgid"))).toLong()
                    message.mTime = (cursor.getString(cursor.getColumnIndexOrThrow("mtimestamp"))).toLong()
                    message.mChatType = mChatType
                    message.mConversation = cursor.getString(cursor.getColumnIndexOrThrow("mconversation"))
                    message.mMsgDirect = cursor.getInt(cursor.getColumnIndexOrThrow("mdirect"))
                    message.mFrom = from
                    message.mTo = to
                    message.mMessageBody = messageBody
                    message.mListened = IMUtils.intToBoolean(cursor.getInt(cursor.getColumnIndexOrThrow("mlistened")))
                    message.misNew = IMUtils.intToBoolean(cursor.getInt(cursor.getColumnIndexOrThrow("misnew")))
                    message.mLocalId = cursor.getString(cursor.getColumnIndexOrThrow("mlocalid"))
                    return message
                }
            }
        }
        return null
    }


    /**
     * 删除用户相关的数据
     */
    fun clearUserData(uid: String) {
        // An empty uid returns before any change. Otherwise every conversation and message table
        // for the user is dropped in one transaction.
        if (Utils.isEmpty(uid)) {
            return
        }
        try {
            database.beginTransaction()
            val tableNames = getTableNames(database)
            if (!Utils.isEmpty(tableNames)) {
                tableNames.forEach {
                    if (!Utils.isEmpty(it)) {
                        // The trailing "_" in the prefix stops uid "4" from matching tables of uid
                        // "42", for example "conversation_42_play".
                        if (it.startsWith("conversation_" + uid + "_")) {
                            database.execSQL("DROP TABLE IF EXISTS " + it)
                        } else if (it.startsWith("message_" + uid + "_")) {
                            database.execSQL("DROP TABLE IF EXISTS " + it)
                        }
                    }
                }
            }
            // Reached only if every DROP succeeded. After an SQLException, endTransaction runs
            // without this mark and all drops are rolled back.
            database.setTransactionSuccessful()
        } catch (e: SQLException) {
            e.printStackTrace()
        } finally {
            database.endTransaction()
        }
    }

    /**
     * 删除会话的消息表
     */
    fun dropMessageTable(uid: String?, conversationGroup: String?) {
        if (uid.isNullOrEmpty() || conversationGroup.isNullOrEmpty()) {
            return
        }
        val tableName = buildMessageTableName(uid, conversationGroup)
        try {
            database.execSQL("DROP TABLE IF EXISTS " + tableName)
        } catch (e: SQLException) {
            e.printStackTrace()
        }
    }


    fun saveConversations(uid: String?, conversationList: MutableList<out AbstractConversation>?,
                          messagesHistoryList: ArrayMap<String, MutableList<KasImMessage>>?,
                          messagesHistoryListNew: ArrayMap<String, MutableList<KasImMessage>>?) {
        // The check groups as "uid empty OR (all three inputs empty)", so a call with only history
        // maps still proceeds.
        if (uid.isNullOrEmpty() || conversationList.isNullOrEmpty() && (messagesHistoryList == null || messagesHistoryList.size == 0) && (messagesHistoryListNew == null || messagesHistoryListNew.size == 0)) {
            return
        }
        // The conversations, the history inserts and the image updates share one transaction, so
        // any exception rolls back all three.
        try {
            database.beginTransaction()
            if (conversationList != null) {
                val size = conversationList.size
                for (i in 0 until size) {
                    val conversation = conversationList[i]
                    val parentKey = conversation.parentKey
                    // The loop index becomes cindex, and parentKey picks the conversation table,
                    // so a top-level entry with no parent goes to the "play" table.
                    insertConversation(database, uid, parentKey, i, conversation)
                }
            }

            if (messagesHistoryList != null && messagesHistoryList.size > 0) {
                val size = messagesHistoryList.size
                for (i in 0 until size) {
                    val cid = messagesHistoryList.keyAt(i)
                    val messages = messagesHistoryList.valueAt(i)
                    if (Utils.isEmpty(messages)) {
                        continue
                    }
                    val messageTableName = buildMessageTableName(uid, cid)
                    // createTable is called before the first insert into each conversation's
                    // message table.
                    dbHelper.createTable(database, messageTableName)
                    for (message in messages) {
                        insertMessage(database, messageTableName, message)
                    }
                }
            }

            if (messagesHistoryListNew != null && messagesHistoryListNew.size > 0) {
                // The name list is taken once, after the history inserts above, so it includes
                // message tables created in this same transaction. Image updates never create
                // tables.
                val tableNameList = getTableNames(database)
                val size = messagesHistoryListNew.size
                for (i in 0 until size) {
                    val cid = messagesHistoryListNew.keyAt(i)
                    val messages = messagesHistoryListNew.valueAt(i)
                    if (Utils.isEmpty(messages)) {
                        continue
                    }

                    for (message in messages) {
                        updateImageMessage(uid, cid, message, database, tableNameList)
                    }
                }
            }
            database.setTransactionSuccessful()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            database.endTransaction()
        }
    }

    /**
     * 删除会话消息
     */
    fun deleteMessage(uid: String?, conversationGroup: String?, msgId: String?) {
        if (uid.isNullOrEmpty() || conversationGroup.isNullOrEmpty() || msgId.isNullOrEmpty()) {
            return
        }
        val messageTable = buildMessageTableName(uid, conversationGroup)
        if (tableExists(messageTable)) {
            // mmsgid is matched as a string because insertMessage stores it with toString().
            database.delete(messageTable, "mmsgid=?", arrayOf(msgId))
        }
    }

    /**
     * Writes the conversation into its group's table, then recurses for composite children.
     * Example: composite "A" with no parent and children x and y gives row A in
     * conversation_<uid>_play, and rows x (cindex 0) and y (cindex 1) in conversation_<uid>_A.
     */
    private fun insertConversation(database: SQLiteDatabase?, uid: String?, conversationGroup: String?, index: Int, conversation: AbstractConversation?) {
        val conversation: AbstractConversation = conversation ?: return
        if (uid.isNullOrEmpty() || database == null) {
            return
        }
        val tableName = buildConversationTableName(uid, conversationGroup)
        dbHelper.createTable(database, tableName)
        val values = ContentValues().apply {
            put("ctype", conversation.type)
            put("cid", conversation.sessionId)
            put("cimage", conversation.displayName)
            put("cname", conversation.senderName)
            put("cindex", index)
            put("cunread", conversation.unreadCount)
            put("csettings", conversation.state)
            put("cparent", conversation.parentKey)
        }
        // With CONFLICT_REPLACE, a row that breaks a uniqueness constraint is deleted and replaced
        // instead of making the insert fail.
        database.insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_REPLACE)
        if (conversation is ConversationComposite) {
            val list = conversation.children
            // The children are copied while holding the list's lock, so the loop below runs on a
            // snapshot that other code locking the same list cannot change mid-iteration.
            val nodes = synchronized(list) { ArrayList<AbstractConversation>(conversation.children) }
            val size = nodes.size
            for (i in 0 until size) {
                // children are stored in the group named after the composite's id
                val compositeId = conversation.sessionId
                insertConversation(database, uid, compositeId, i, nodes[i])
            }
        }
    }

    private fun insertMessage(database: SQLiteDatabase?, tableName: String?, message: KasImMessage?) {
        if (tableName.isNullOrEmpty() || message == null || database == null) {
            return
        }
        val values = ContentValues()
        // The id is stored as text, which matches readMessage's toLong() and deleteMessage's
        // string match.
        values.put("mmsgid", message.mMsgId.toString())
        values.put("mchattype", message.mChatType)
        values.put("mconversation", message.mConversation)
        values.put("mdirect", message.mMsgDirect)
        values.put("mbodytype", message.mMsgType)
        try {
            val jsonFrom = message.mFrom.toBaseJson()
            val jsonTo = message.mTo.toBaseJson()
            val jsonBody = message.mMessageBody.toJson()
            values.put("mfrom", jsonFrom.toString())
            values.put("mto", jsonTo.toString())
            values.put("mbody", jsonBody.toString())
        } catch (e: JSONException) {
            e.printStackTrace()
            return
        }

        values.put("mtimestamp", message.mTime)
        values.put("mlistened", IMUtils.booleanToInt(message.mListened))
        values.put("misnew", IMUtils.booleanToInt(message.misNew))
        values.put("mlocalid", message.mLocalId)
        // A negative _id marks a message that was never stored, so it is inserted. Messages loaded
        // by readMessage carry their row _id and are updated in place; if no row has that _id,
        // nothing changes.
        if (message._id < 0) {
            database.insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_REPLACE)
        } else {
            database.update(tableName, values, "_id=?", arrayOf(message._id.toString()))
        }
    }

    private fun updateImageMessage(uid:String?,conversationGroup: String?, message: KasImMessage, database: SQLiteDatabase,tableNameList:MutableList<String>) {
        // Only image messages are touched. The cast below throws if a type-7 message carries
        // another body, and saveConversations then rolls back the whole transaction.
        if (message.mMsgType == 7) {
            val body = message.mMessageBody as ImageMessageBody
            val values = ContentValues()
            values.put("mmsgid", message.mMsgId)
            try {
                values.put("mbody", body.toJson().toString())
            } catch (e: JSONException) {
                return
            }

            // A null group gives a null name, which cannot be in the list, so the update is
            // skipped. The table must already exist, since the check uses the snapshot passed in.
            val tableName = conversationGroup?.let { buildMessageTableName(uid,it) }
            if (tableNameList.contains(tableName)){
                // Only the row whose body type is 7, direction is 1 and local id matches gets its
                // body and message id rewritten. Rows with any other direction are left untouched.
                database.update(tableName!!, values, messageLocalIdWhere,
                        arrayOf(7.toString(), 1.toString(), message.mLocalId))
            }
        }
    }
}
