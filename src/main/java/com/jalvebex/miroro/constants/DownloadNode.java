package com.jalvebex.miroro.constants;

public class DownloadNode implements java.io.Serializable {
    public int id;
    public String downloadUri;
    public String gameCategory;
    public String gameId;
    public String name;
    public String size;
    public String thumbUri;
    public long currentBytes;
    public long totalBytes;
    public String fileName;
    public String fullPath;
    public String speed;
    public int status;
    public String packageName;
    public String detailUrl;
    public String description;
    public String iconUrl;
    public String downloadUrl;
    public String filePath;
    public String category;
    public String totalSize;
    public int currentSize;
    public String taskId;
    public String thumbnail;
    public String fileSize;
    public String url;
    public String icon;
}
