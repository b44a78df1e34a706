package com.jalvebex.miroro.constants;

public class GameZoneItem implements java.io.Serializable {
    public String listItems;
    public String detailUrl;
    public String name;
    public String roomId;
    public String roomCover;
    public String roomName;
    public String banners;
    public String bannerUrl;
    public String iconUrl;
    public String followerCount;
    public String giftUrl;
    public String downloadUrl;
    public String h5Flag;
    public String gameId;
    public String packageName;
}
