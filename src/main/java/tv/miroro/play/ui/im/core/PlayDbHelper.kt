/*
 * Defines the SQLite helper for the IM cache database: the companion object holds the file name,
 * version, column names and two column-list schemas. No tables are made when the database is first
 * opened. Callers pass a full table name to createTable, and its prefix picks which schema is
 * appended.
 */
package tv.miroro.play.ui.im.core

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import tv.miroro.zues.utils.KasLog
import tv.miroro.zues.utils.Utils

/**
 * IM 缓存数据库
 */
class PlayDbHelper(context: Context) : SQLiteOpenHelper(context, databaseName, null, version) {

    companion object {
        private const val version = 1

        /**
         * Tables whose names start with this prefix get the conversation schema in createTable;
         * the caller supplies the rest of the name.
         */
        const val conversationTablePrefix = "conversation_"

        //会话表字段
        const val convTypeColumn = "ctype"
        /**
         * This is the conversation table's primary key, so each conversation id can have only one
         * row.
         */
        const val convIdColumn = "cid"
        const val convImageColumn = "cimage"
        const val convNameColumn = "cname"
        const val convUnreadColumn = "cunread"
        const val convSettingsColumn = "csettings"
        const val convIndexColumn = "cindex"
        const val convParentColumn = "cparent"

        const val logTag = "PlayDbHelper"

        const val messageTablePrefix = "message_"

        /**
         * This is an autoincrement row key, while msgIdColumn is UNIQUE NOT NULL, so inserting a
         * second row with the same message id breaks the constraint.
         */
        const val idColumn = "_id"
        const val msgIdColumn = "mmsgid"//消息id
        const val chatTypeColumn = "mchattype"//聊天类型
        const val conversationColumn = "mconversation"//会话id
        const val directColumn = "mdirect"//消息方向
        const val fromColumn = "mfrom"//发送方
        const val toColumn = "mto"//接收方
        const val bodyTypeColumn = "mbodytype"//消息体类型
        const val bodyColumn = "mbody"//消息体
        /**
         * The schema stores this as TEXT, so SQL sorting on it compares strings, where "9" sorts
         * after "10".
         */
        const val timestampColumn = "mtimestamp"//时间戳
        const val listenedColumn = "mlistened"//是否已收听
        const val isNewColumn = "misnew"//是否是新消息
        const val localIdColumn = "mlocalid"//本地消息id

        //数据库名称
        private const val databaseName = "gamamatev2.db"

        //会话表表结构
        private const val conversationTableSchema = "(" + convIdColumn + " TEXT PRIMARY KEY NOT NULL," +
                convTypeColumn + " TINYINT," + convImageColumn + " TEXT," + convNameColumn + " TEXT," +
                convUnreadColumn + " INTEGER," + convSettingsColumn + " TINYINT," + convIndexColumn + " INTEGER," +
                convParentColumn + " TEXT" + ");"

        //消息表表结构
        private const val messageTableSchema = "(" + idColumn + " INTEGER PRIMARY KEY AUTOINCREMENT," + msgIdColumn + " TEXT UNIQUE NOT NULL," +
                chatTypeColumn + " TINYINT," + conversationColumn + " TEXT," + directColumn + " TINYINT," +
                fromColumn + " TEXT," + toColumn + " TEXT," + bodyTypeColumn + " TINYINT," +
                bodyColumn + " TEXT," + timestampColumn + " TEXT," + listenedColumn + " TINYINT," +
                isNewColumn + " TINYINT," + localIdColumn + " TEXT " + ");"
    }

    override fun onCreate(db: SQLiteDatabase) {
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    }

    /**
     * Returns early when database is null or Utils.isEmpty reports the name as empty. A name with
     * neither prefix is only logged. IF NOT EXISTS makes repeated calls harmless. The name is
     * concatenated into the SQL unquoted, so it must be a valid identifier.
     */
    fun createTable(database: SQLiteDatabase?, tablename: String) {
        KasLog.debug(logTag, "[onCreateTable] tableName=$tablename")
        if (database == null || Utils.isEmpty(tablename)) {
            return
        }

        // 对conversation 和 message 建表
        if (tablename.startsWith(conversationTablePrefix)) {
            // Each schema string starts with "(", so "message_abc" yields "CREATE TABLE IF NOT
            // EXISTS message_abc(_id INTEGER ...".
            database.execSQL("CREATE TABLE IF NOT EXISTS " + tablename + conversationTableSchema)
        } else if (tablename.startsWith(messageTablePrefix)) {
            database.execSQL("CREATE TABLE IF NOT EXISTS " + tablename + messageTableSchema)
        }
    }
}
