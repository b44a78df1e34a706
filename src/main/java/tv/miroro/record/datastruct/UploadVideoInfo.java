/*
 * Holds one local video's upload details. It can turn them into ContentValues keyed by column name
 * or copy itself. copy and clone both go through Object.clone, which makes a shallow copy.
 */
package tv.miroro.record.datastruct;

import android.content.ContentValues;
import android.graphics.Bitmap;

import java.io.Serializable;

public class UploadVideoInfo implements Serializable,Cloneable {

    private final String tag = "NoPubVideoInfo";
    public long localId = 0;
    public int uploadStatus = 0;
    public String filePath = null;
    public String videoName = null;
    public Bitmap thumbnail = null;
    public String videoTitle = null;
    public String category = null;
    public String videoDesc = null;
    public long videoSize = 0;
    public long videoDuration = 0;
    public int uploadProgress = 0;
    public String thumbnailPath = null;
    public String videoLabel = null;
    public String videoKey = null;
    public String categoryId;


    /**
     * Converts this info into ContentValues keyed by column name.
     */
    public ContentValues toContentValues() {
        // localId and the thumbnail Bitmap are not written; uploadProgress goes in under
        // "UploadProcess" and thumbnailPath under "VideoThumbnail".
        ContentValues cv = new ContentValues();
        cv.put("UploadStatus", uploadStatus);
        cv.put("VideoCategory", category);
        cv.put("VideoDesc", videoDesc);
        cv.put("VideoSize", videoSize);
        cv.put("VideoTitle", videoTitle);
        cv.put("VideoFilePath", filePath);
        cv.put("VideoDuration", videoDuration);
        cv.put("VideoName", videoName);
        cv.put("UploadProcess", uploadProgress);
        cv.put("VideoKey", videoKey);
        cv.put("VideoLabel", videoLabel);
        cv.put("VideoThumbnail", thumbnailPath);
        cv.put("CategoryId", categoryId);
        return cv;
    }

    @Override
    public String toString() {
        return "id = " + this.localId + " path = " + this.filePath + " title = " +this.videoTitle
                + " category = " + this.category + " size = " + this.videoSize + " duration = " + this.videoDuration
                + " upload progress = " + this.uploadProgress + " status == " + this.uploadStatus + " video name = "+ this.videoName
                + " videoDesc = " + this.videoDesc + " videoLabel= " + this.videoLabel +" mThumbnailPath= " + thumbnailPath + " mCategoryId= " + categoryId;
    }

    public UploadVideoInfo copy() {
        UploadVideoInfo obj = null;
        try {
            // Copies field by field, so the strings and the thumbnail Bitmap are shared with the
            // original rather than duplicated.
            obj = (UploadVideoInfo) super.clone();
        } catch (Exception e) {
            e.printStackTrace();
            obj = null;
        }
        return obj;
    }


    @Override
    public Object clone() throws CloneNotSupportedException {
        // Delegates to copy, so it returns null rather than throwing CloneNotSupportedException.
        return copy();
    }
}
