/*
 * Holds one stored download as a plain bean with public fields, paired getters and setters, and a
 * constructor that fills all of them. DownloadNodeStore writes and reads these rows through the
 * generated DAO and raw SQL, and DownloadNotifier turns rows into progress and completion
 * notifications. The inherited toString renders the node as JSON, which insert2 logs before each
 * insert.
 */
package com.jalvebex.miroro.down.bean;

public class DownloadNode extends ReflectBean{

    /**
     * Set by DownloadNodeStore.insert2 to one more than the largest stored miId, and also used as the
     * notification id.
     */
    public int miId;// 数据库索引
    /**
     * Matched against the ID column by findById, remove, updateStatusById and updateProgress, so
     * those updates and the delete touch every row that shares this value.
     */
    public String id;
    /**
     * Key for findByTaskId, existsByTaskId and updateStatusByTaskId; when several rows share it,
     * findByTaskId returns only the first one the query yields.
     */
    public String taskId;
    public String url;//url
    /**
     * DownloadNotifier shows a string resource in place of a null or empty title.
     */
    public String title;//用户可看到的标题
    public String savePath;
    public String mimeType;//扩展类型
    public String thumbnail;
    public long progressBytes;//当前已下载长度
    /**
     * DownloadNotifier divides this and progressBytes by the same divisor to fit its int progress
     * bar, then shows their whole percentage; a total of 0 or less gives an empty percentage text.
     */
    public long totalBytes;//文件大小
    /**
     * The store reads 3 as the downloading set, leaves 8, 9 and 10 out of active rows and pause,
     * and pauseAll writes 7 over every other value; DownloadNotifier shows its failure text for
     * 11.
     */
    public int status;//当前下载状态
    public String extra1;//扩展字段,开发者自己填充
    public String extra2;//扩展字段,开发者自己填充
    public String extra3;//扩展字段,开发者自己填充
    public String extra4;//扩展字段,开发者自己填充
    public String extra5;//扩展字段,开发者自己填充
    public String extra6;//扩展字段,开发者自己填充
    public String extra7;
    public String getExtra7() {
        return extra7;
    }

    public void setExtra7(String extra7) {
        this.extra7 = extra7;
    }

    public String getExtra6() {
        return extra6;
    }

    public void setExtra6(String extra6) {
        this.extra6 = extra6;
    }

    public String getExtra5() {
        return extra5;
    }

    public void setExtra5(String extra5) {
        this.extra5 = extra5;
    }

    public String getExtra4() {
        return extra4;
    }

    public void setExtra4(String extra4) {
        this.extra4 = extra4;
    }

    public String getExtra3() {
        return extra3;
    }

    public void setExtra3(String extra3) {
        this.extra3 = extra3;
    }

    public String getExtra2() {
        return extra2;
    }

    public void setExtra2(String extra2) {
        this.extra2 = extra2;
    }

    public String getExtra1() {
        return extra1;
    }

    public void setExtra1(String extra1) {
        this.extra1 = extra1;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public void setTotalBytes(long totalBytes) {
        this.totalBytes = totalBytes;
    }

    public long getProgressBytes() {
        return progressBytes;
    }

    public void setProgressBytes(long progressBytes) {
        this.progressBytes = progressBytes;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getSavePath() {
        return savePath;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getMiId() {
        return miId;
    }

    public void setMiId(int miId) {
        this.miId = miId;
    }

    /**
     * The miId given here does not reach the database as is, because insert2 replaces it with the
     * next free value before inserting.
     */
    public DownloadNode(int miId, String id, String taskId, String url, String title,
                        String savePath, String mimeType, String thumbnail, long progressBytes,
                        long totalBytes, int status, String extra1, String extra2, String extra3, String extra4,
                        String extra5, String extra6, String extra7) {
        this.miId = miId;
        this.id = id;
        this.taskId = taskId;
        this.url = url;
        this.title = title;
        this.savePath = savePath;
        this.mimeType = mimeType;
        this.thumbnail = thumbnail;
        this.progressBytes = progressBytes;
        this.totalBytes = totalBytes;
        this.status = status;
        this.extra1 = extra1;
        this.extra2 = extra2;
        this.extra3 = extra3;
        this.extra4 = extra4;
        this.extra5 = extra5;
        this.extra6 = extra6;
        this.extra7 = extra7;
    }

    /**
     * Leaves every number at 0 and every string null, so callers fill the node through setters.
     */
    public DownloadNode() {
    }

}
