/*
 * Serializable post record that mixes game download fields, room fields and post content fields.
 * Content strings default to empty, while game and room strings start null.
 */
package com.jalvebex.miroro.data;

import java.util.ArrayList;

public class Post implements java.io.Serializable {
    public String gameId;
    public String gameName;
    public String categoryName;
    public String poster;
    public String icon;
    public String size;
    public String detailUrl;
    public String downloadUrl;
    public String packageName;
    public String downloadType;
    public String roomId;
    public String roomName;
    public String creatorName;
    public String name;
    public long followerCount;
    public String giftUrl;
    public String roomExtra;
    public String downloadMode;
    public String title = "";
    public String body = "";
    public String author = "";
    public String avatar = "";
    public String cover = "";
    /**
     * createdAt has no initializer, so it reads 0 until set.
     */
    public long createdAt;
    public String summary = "";
    public String tags = "";
    public String category = "";
    public String link = "";
    public String source = "";
    public String location = "";
    public String state = "";
    public String sharedFrom = "";
    public String slug = "";
    public ArrayList<Packet> packets;
    public ArrayList<CategoryItem> replies;

    /**
     * Both lists are created here, so they are non-null and empty after construction.
     */
    public Post() {
        packets = new ArrayList<>();
        replies = new ArrayList<>();
    }
}
