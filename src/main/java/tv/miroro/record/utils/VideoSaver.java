package tv.miroro.record.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import tv.miroro.record.datastruct.VideoInfo;
import tv.miroro.record.db.UploadDBHelper;

/**
 * The local video store (table Video_Store of the upload database): recordings and drafts kept
 * on the device until the user publishes or deletes them.
 */
public class VideoSaver {

    private static final String TABLE = "Video_Store";

    /** Adds the video, or updates it when it is already stored; it gets its row id. */
    public static boolean save(Context context, VideoInfo info) {
        SQLiteDatabase db = new UploadDBHelper(context).getWritableDatabase();
        try {
            ContentValues values = info.toContentValues();
            values.remove("UploadStatus");
            values.remove("UploadProcess");
            values.remove("VideoKey");
            if (info.id > 0 && db.update(TABLE, values, "_id = ?", new String[]{String.valueOf(info.id)}) > 0) {
                return true;
            }
            long id = db.insert(TABLE, null, values);
            if (id < 0) {
                return false;
            }
            info.id = id;
            return true;
        } finally {
            db.close();
        }
    }

    /** Every stored video, the newest first. */
    public static List<VideoInfo> loadAll(Context context) {
        List<VideoInfo> videos = new ArrayList<VideoInfo>();
        SQLiteDatabase db = new UploadDBHelper(context).getReadableDatabase();
        Cursor cursor = db.query(TABLE, null, null, null, null, null, "_id DESC");
        try {
            while (cursor.moveToNext()) {
                VideoInfo info = new VideoInfo();
                info.id = cursor.getLong(cursor.getColumnIndex("_id"));
                info.filePath = string(cursor, "VideoFilePath");
                info.fileSize = cursor.getLong(cursor.getColumnIndex("VideoSize"));
                info.duration = cursor.getLong(cursor.getColumnIndex("VideoDuration"));
                info.name = string(cursor, "VideoName");
                info.title = string(cursor, "VideoTitle");
                info.category = string(cursor, "VideoCategory");
                info.description = string(cursor, "VideoDesc");
                info.thumbnail = string(cursor, "VideoThumbnail");
                info.categoryId = string(cursor, "CategoryId");
                info.labelId = string(cursor, "VideoLabel");
                videos.add(info);
            }
        } finally {
            cursor.close();
            db.close();
        }
        return videos;
    }

    public static boolean delete(Context context, VideoInfo info) {
        SQLiteDatabase db = new UploadDBHelper(context).getWritableDatabase();
        try {
            return db.delete(TABLE, "_id = ?", new String[]{String.valueOf(info.id)}) > 0;
        } finally {
            db.close();
        }
    }

    private static String string(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 ? null : cursor.getString(index);
    }
}
