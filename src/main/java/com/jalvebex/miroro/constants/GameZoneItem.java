package com.jalvebex.miroro.constants;

import java.util.ArrayList;

public class GameZoneItem implements java.io.Serializable {
    public ArrayList<ListItem> listItems;
    public String detailUrl;
    public String name;
    public String roomId;
    public String roomCover;
    public String roomName;
    public ArrayList<Object> banners;
    public String bannerUrl;
    public String iconUrl;
    public long followerCount;
    public String giftUrl;
    public String downloadUrl;
    public String h5Flag;
    public String gameId;
    public String packageName;
}
