package com.jalvebex.game.bean;

import java.util.ArrayList;
import java.util.List;

/** The invite list reply: {code, message, data: {count, items, tabs}}. */
public class InviteListBean {
    public int code;
    public String message;
    public InviteListBean data;
    public int count;
    public List<InviteBean> items;
    public ArrayList<TabBean> tabs;
}
