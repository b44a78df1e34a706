package com.jalvebex.miroro.im.model;

import java.io.Serializable;

/**
 * One row of the IM search pages: a panel header, a group ("9"), a user ("5") or a sub-nav tab.
 * ImParser fills it from the server's nav items; the search adapter and fragments show it.
 */
public class ImNavItem implements Serializable {

    public String type = "";
    public String key = "";
    public String id = "";
    public String targetKey = "";
    public String navKey = "";
    public String name = "";
    public String cover = "";
    public String gender = "";
    public String roomId = "";
    public String announcement = "";
    public boolean isProfessional = false;
    public boolean subscribed = false;
    public boolean isOpen = true;
    public int sortOrder = 0;
    public long count = 0;
    public long totalCount = 0;
    public long subscribeCount = 0;
}
