package com.jalvebex.miroro.constants;

import java.util.ArrayList;

public class GiftData implements java.io.Serializable {
    public String room;
    public ArrayList<DaojuItem> gifts;
    public UserRoomInfo roomInfo;
    public FanLimit fanLimit;
    /** 只有声音的线路 */
    public PlayUrl audioLine;
    /** 宝箱每一级的图标 */
    public java.util.ArrayList<String> paoIcons;

    public String getPaoIcon(int level) {
        return paoIcons != null && level >= 0 && level < paoIcons.size() ? paoIcons.get(level) : null;
    }
}
