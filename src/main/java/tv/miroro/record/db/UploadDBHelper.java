/*
 * Opens the SQLite file for uploads at schema version 4, which holds an upload queue table and a
 * local video store table. onCreate builds both tables. onUpgrade steps an older schema forward
 * one version at a time by adding columns. onDowngrade drops the queue table and recreates it.
 */
package tv.miroro.record.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class UploadDBHelper extends SQLiteOpenHelper{
	/**
	 * Column names must match the keys that NoPubVideoInfo.toContentValues writes, and SQLite
	 * assigns _id itself.
	 */
	private final String createTableSql = "CREATE TABLE IF NOT EXISTS "
													+ "Upload_Table"
													+ " ("
													+ "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT, "
													+ "VideoFilePath" + " TEXT, "//视频文件路径
													+ "VideoSize" + " INTEGER, "//视频大小
													+ "UploadStatus" + " INTEGER, "//上传状态
													+ "UploadProcess" + " INTEGER, "//上传进度
													+ "VideoDuration" + " INTEGER, "//视频时长
													+ "VideoTitle" + " TEXT, "//视频标题
													+ "VideoCategory" + " TEXT, "//视频分类
													+ "VideoDesc" + " TEXT, "//视频简介
													+ "VideoKey" + " TEXT, "
													+ "VideoName" + " TEXT, "//视频名称
													+ "VideoThumbnail" + " TEXT, "//缩略图
													+ "CategoryId" + " TEXT, "//CategoryId String
													+ "VideoLabel" + " TEXT"//视频标签列表
													+ ");";
	/** The local video store (recordings and drafts kept until published): the queue's columns without its upload state. */
	private final String createStoreSql = "CREATE TABLE IF NOT EXISTS Video_Store (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ "VideoFilePath TEXT, VideoSize INTEGER, VideoDuration INTEGER, VideoTitle TEXT, VideoCategory TEXT, "
			+ "VideoDesc TEXT, VideoName TEXT, VideoThumbnail TEXT, CategoryId TEXT, VideoLabel TEXT);";
	/**
	 * Version 4 is the current schema. Raising this number makes SQLiteOpenHelper call onUpgrade
	 * for any existing file with a lower version.
	 */
	public UploadDBHelper(Context context) {
		super(context, "upload_databases.db", null, 4);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Both statements use IF NOT EXISTS, so calling onCreate after a drop only recreates the
		// missing table.
		db.execSQL(createTableSql);
		db.execSQL(createStoreSql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Each branch applies one version's changes, then recurses with the next version. For
		// example, an upgrade from 1 to 4 adds VideoDesc, then VideoKey, then the three version-3
		// columns and the store table. It ends with a call from 4 to 4, which does nothing.
		if (oldVersion != newVersion) 
		{
		    if (oldVersion == 1)
		    {
		        db.execSQL("ALTER TABLE " + "Upload_Table" + " ADD " + "VideoDesc"
                        +" TEXT");
		        onUpgrade(db, 2, newVersion);
		    }
		    else if (oldVersion == 2)
		    {
		        db.execSQL("ALTER TABLE " + "Upload_Table" + " ADD " + "VideoKey"
                        +" TEXT");
		        onUpgrade(db, 3, newVersion);
		    }
		    else if (oldVersion == 3)
		    {
		        db.execSQL("ALTER TABLE " + "Upload_Table" + " ADD " + "VideoLabel"
                        + " TEXT");
		        db.execSQL("ALTER TABLE " + "Upload_Table" + " ADD " + "VideoThumbnail"
		                + " TEXT");
		        db.execSQL("ALTER TABLE " + "Upload_Table" + " ADD " + "CategoryId"
		                + " TEXT");
		        // Video_Store first exists at version 4, so upgrades from version 3 or lower
		        // create it here.
		        db.execSQL(createStoreSql);
		        onUpgrade(db, 4, newVersion);
		    }
		    else if (oldVersion != newVersion)
		    {
		        // Any other older version has no step path, so the queue table is dropped and
		        // rebuilt and its rows are lost. Video_Store is kept if it exists.
		        db.execSQL("DROP TABLE IF EXISTS " + "Upload_Table");
		        onCreate(db);
		    }
		}
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only the queue table is dropped. Video_Store survives a downgrade because onCreate skips
		// any table that already exists.
		db.execSQL("DROP TABLE IF EXISTS " + "Upload_Table");
		onCreate(db);
	}
}
