package com.jalvebex.miroro.constants;

public class GameCategory implements java.io.Serializable {
    public String categoryType;
    public String iconUrl;
    public String type;
    public String modelLink;
    public String tags;
    public String id;
    public String icon;
    public String name;
    public String targetKey;
}
