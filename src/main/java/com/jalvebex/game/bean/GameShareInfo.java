package com.jalvebex.game.bean;

import java.util.ArrayList;
import java.util.List;

/** What a share carries, and where it goes. */
public class GameShareInfo {
    public String gameId;
    public String gameRoomId;
    public String name;
    public String desc;
    public String icon;
    public String shareUrl;
    public String sharePlatform;
    public List<Integer> source = new ArrayList<>();
}
