/*
 * Describes a local video that is not yet published, together with its upload state and progress,
 * and maps it to a database row. toContentValues builds the column values for the upload table.
 * copy and clone both produce a shallow field-by-field copy through Object.clone.
 */
package tv.miroro.record.datastruct;

import android.content.ContentValues;
import android.graphics.Bitmap;

import java.io.Serializable;

public class NoPubVideoInfo implements Serializable, Cloneable
{
    private final String logTag = "NoPubVideoInfo";
    public long id = 0;
    public int uploadStatus = 0;
    public String filePath = null;
    public String videoName = null; //视频名称
    /**
     * Being transient, the bitmap is dropped by serialization, so a deserialized object has it
     * null. It also has no column in toContentValues.
     */
    public transient Bitmap thumbnailBitmap= null;
    public String videoTitle = null;
    public String videoCategory = null;
    public String videoDesc = null;
    public long videoSize = 0;
    public long videoDuration = 0;
    public int uploadProgress = 0;
    public String thumbnailPath = null;
    public String videoLabel = null;
    public String videoKey = null;
    public String categoryId = null;
    
    /**
     * Keys match the Upload_Table columns that UploadDBHelper creates. id is left out, so
     * inserting these values lets SQLite assign _id. The bitmap and logTag are not stored. A null
     * string field is put as SQL NULL.
     */
    public ContentValues toContentValues()
    {
        ContentValues values = new ContentValues();
        values.put("UploadStatus", this.uploadStatus);
        values.put("VideoCategory", this.videoCategory);
        values.put("VideoDesc", this.videoDesc);
        values.put("VideoSize",this.videoSize);
        values.put("VideoTitle",this.videoTitle);
        values.put("VideoFilePath",this.filePath);
        values.put("VideoDuration",this.videoDuration);
        values.put("VideoName", this.videoName);
        // The column is spelled UploadProcess, and this key must keep that spelling to match the
        // table schema.
        values.put("UploadProcess",this.uploadProgress);
        values.put("VideoKey", videoKey);
        values.put("VideoLabel", videoLabel);
        values.put("VideoThumbnail", thumbnailPath);
        values.put("CategoryId", categoryId);
        return values;
    }
    
    @Override
    public String toString()
    {
        return "id = " + id + " path = " + filePath + " title = " + videoTitle + " category = " + videoCategory + " size = " + videoSize + " duration = " + videoDuration + " upload progress = "+ uploadProgress + " status == " + uploadStatus 
                + " video name = " + videoName +" videoDesc = "+videoDesc + " videoLabel= " + videoLabel
                + " mThumbnailPath= " + thumbnailPath + " mCategoryId= " + categoryId;
    }
    
    /**
     * Object.clone copies every field, so the bitmap reference is shared between the two objects.
     * Since the class implements Cloneable, the catch only prints the trace, and null is returned
     * if it is reached.
     */
    public NoPubVideoInfo copy()
    {
        NoPubVideoInfo cloned = null;
        try
        {
            cloned = (NoPubVideoInfo) super.clone();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return cloned;
    }

    /**
     * Delegates to copy. This does not recurse, because copy calls Object's clone through super,
     * not this override.
     */
    @Override
    public Object clone() throws CloneNotSupportedException
    {
        return copy();
    }
    

}
