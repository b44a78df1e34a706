/*
 * Room record with sign-in text, owner, stream and chat connection strings, counts, and nested
 * Sender and Attachment types. status defaults to -1 and type to 0, while items and members start
 * null.
 */
package com.jalvebex.miroro.data;

import java.util.List;

public class RoomInfo {
    public String signedIn;
    public String signInTitle;
    public String signInDesc;
    public String gender;
    public List<UserProfile> rooms;
    public String taskRemind;
    public static class Attachment {
        public int level;
        public String name;
        public String icon;
    }

    public static class Sender {
        public String name;
        public String role;
        public String avatar;
        public String gender;
    }

    public boolean live;
    public String anchorName;
    public String title;
    public String cover;
    public String description;
    public String category;
    public String location;
    public String avatar;
    public String nickname;
    public String streamUrl;
    public String chatHost;
    public String roomKey;
    public String chatRoom;
    public int status = -1;
    public int type = 0;
    public Sender owner;
    public List<Attachment> items;
    public List<UserProfile> members;
    public String subtitle;
    public String notice;
    public String password = null;
    public int viewers;
    public long startTime;

    /**
     * Clears each list before nulling it, so other holders of the same list see it emptied; rooms,
     * owner and every scalar field are left untouched, and calling it twice is harmless because of
     * the null checks.
     */
    public void release() {
        if (items != null) {
            items.clear();
            items = null;
        }
        if (members != null) {
            members.clear();
            members = null;
        }
    }
}
