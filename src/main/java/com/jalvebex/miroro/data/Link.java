package com.jalvebex.miroro.data;

/**
 * Serializable link record of title, label, url and imageUrl strings, all initially null.
 */
public class Link implements java.io.Serializable {
    public String title;
    public String label;
    public String url;
    public String imageUrl;
}
