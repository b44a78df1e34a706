package tv.miroro.record.datastruct;

import android.content.ContentValues;
import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * A video to publish or being uploaded: the local file, what the user wrote about it, and the
 * upload's key, status (0 waiting, 1 uploading, 2 paused, 3 done, 4 failed) and progress. It is
 * a row of Upload_Table (toContentValues) and of the local video store.
 */
public class VideoInfo implements Serializable {
    public long id;
    public String filePath;
    public String fileName;
    public long fileSize;
    /** Milliseconds. */
    public long duration;
    public String name;
    public String title;
    public String description;
    public String category;
    public String categoryId;
    public String categoryName;
    public String labelId;
    public String thumbnail;
    public transient Bitmap thumbnailBitmap;
    public String key;
    public int uploadStatus;
    public int uploadProcess;

    public VideoInfo copy() {
        VideoInfo info = new VideoInfo();
        info.copyFrom(this);
        return info;
    }

    public void copyFrom(VideoInfo other) {
        id = other.id;
        filePath = other.filePath;
        fileName = other.fileName;
        fileSize = other.fileSize;
        duration = other.duration;
        name = other.name;
        title = other.title;
        description = other.description;
        category = other.category;
        categoryId = other.categoryId;
        categoryName = other.categoryName;
        labelId = other.labelId;
        thumbnail = other.thumbnail;
        thumbnailBitmap = other.thumbnailBitmap;
        key = other.key;
        uploadStatus = other.uploadStatus;
        uploadProcess = other.uploadProcess;
    }

    /** The Upload_Table row; _id is left to the database. */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("VideoFilePath", filePath);
        values.put("VideoSize", fileSize);
        values.put("UploadStatus", uploadStatus);
        values.put("UploadProcess", uploadProcess);
        values.put("VideoDuration", duration);
        values.put("VideoTitle", title);
        values.put("VideoCategory", category);
        values.put("VideoDesc", description);
        values.put("VideoKey", key);
        values.put("VideoName", name);
        values.put("VideoThumbnail", thumbnail);
        values.put("CategoryId", categoryId);
        values.put("VideoLabel", labelId);
        return values;
    }
}
