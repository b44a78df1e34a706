package com.jalvebex.miroro.constants;

import org.json.JSONObject;

public class UserProfile implements java.io.Serializable {
    public boolean isSubscribed;
    public String nickname;
    public String uid;
    public String roomRole;
    public String role;
    public String avatar;
    public String gender;
    public int giftCount;
    public String signature;
    public boolean hasLevel;
    public int followerCount;
    public int followeeCount;
    public int dynamicsCount;
    public String roomId;
    public String userId;
    public String myRole;
    public String roomName;
    public boolean showLevel;
    public String managerLevel;
    public long fansCount;
    public long idolsCount;
    public long timelineCount;
    public boolean subscribed;
    public long giftPointCount;
    public long bangCount;
    public String metaManagerLevel;
    public boolean professional;
    public boolean banned;
    public int relation;
    public String coverUrl;
    public String loadingText;
    public String onlineCount;
    public String avatarUrl;
    public String title;
    private transient JSONObject roomInfo;
    public JSONObject getRoomInfo() { return roomInfo; }
    public void setRoomInfo(JSONObject roomInfo) { this.roomInfo = roomInfo; }
    private transient JSONObject userInfo;
    public JSONObject getUserInfo() { return userInfo; }
    public void setUserInfo(JSONObject userInfo) { this.userInfo = userInfo; }
    public String getUid() { return uid; }

    private void writeObject(java.io.ObjectOutputStream out) throws java.io.IOException {
        out.defaultWriteObject();
        out.writeObject(roomInfo == null ? null : roomInfo.toString());
        out.writeObject(userInfo == null ? null : userInfo.toString());
    }

    private void readObject(java.io.ObjectInputStream in) throws java.io.IOException, ClassNotFoundException {
        in.defaultReadObject();
        roomInfo = parseJson((String) in.readObject());
        userInfo = parseJson((String) in.readObject());
    }

    private static JSONObject parseJson(String s) throws java.io.IOException {
        if (s == null) return null;
        try {
            return new JSONObject(s);
        } catch (org.json.JSONException e) {
            throw new java.io.InvalidObjectException(e.getMessage());
        }
    }
}
