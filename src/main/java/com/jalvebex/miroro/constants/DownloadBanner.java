package com.jalvebex.miroro.constants;

public class DownloadBanner implements java.io.Serializable {
    public String title;
    public String url;
}
