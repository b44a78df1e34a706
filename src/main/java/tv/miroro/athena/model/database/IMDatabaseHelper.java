package tv.miroro.athena.model.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The IM database. Its tables are made on first use, one per list: conversation_* tables hold a
 * conversation list (one row per conversation, unique cid), message_* tables the messages of one
 * conversation.
 */
public class IMDatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "athena_im.db";
    private static final int DATABASE_VERSION = 1;

    public IMDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Creates the table unless it exists; its kind follows from its name. */
    public void ensureTable(SQLiteDatabase db, String tableName) {
        if (tableName.startsWith("conversation_")) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, ctype INTEGER, cid TEXT UNIQUE, cname TEXT, "
                    + "cimage TEXT, cindex INTEGER, cunread INTEGER, csettings INTEGER, cparent TEXT)");
        } else {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, mmsgid TEXT, mchattype INTEGER, "
                    + "mconversation TEXT, mdirect INTEGER, mbodytype INTEGER, mfrom TEXT, mto TEXT, "
                    + "mbody TEXT, mtimestamp INTEGER, mlistened INTEGER, misnew INTEGER, mlocalid TEXT)");
        }
    }
}
