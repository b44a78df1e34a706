package com.jalvebex.miroro.constants;

public class GameTabItem implements java.io.Serializable {
    public String key;
    public String name;
    public boolean selected;
    public String targetKey;
    public String id;
    public String type;
}
