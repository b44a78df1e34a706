package com.jalvebex.miroro.data;

/**
 * Serializable comment record: author fields, text, a like count, a pinned flag and a level that
 * defaults to zero.
 */
public class Comment implements java.io.Serializable {
    public String avatar;
    public String author;
    public String time;
    public String content;
    public String reply;
    public long likes;
    public boolean pinned;
    public int level = 0;
}
