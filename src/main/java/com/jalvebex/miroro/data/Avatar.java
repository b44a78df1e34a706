package com.jalvebex.miroro.data;

/**
 * Serializable record of a type, id, name, icon and four URL strings; only url starts as an empty
 * string.
 */
public class Avatar implements java.io.Serializable {
    public String type;
    public String id;
    public String name;
    public String icon;
    public String url = "";
    public String largeUrl;
    public String smallUrl;
    public String originUrl;
}
