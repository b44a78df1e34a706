package com.jalvebex.miroro.data;

/**
 * Serializable display record of text and link strings; only caption starts non-null, as an empty
 * string.
 */
public class Banner implements java.io.Serializable {
    public String content;
    public String joinCount;
    public String caption = "";
    public String title;
    public String desc;
    public String link;
    public String type;
    public String imageUrl;
}
