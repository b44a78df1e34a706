package com.jalvebex.miroro.constants;

public class SettingItem implements java.io.Serializable {
    public int type;
    public String title;
    public String detail;
    public int viewType;
    public int backgroundType;
    public int switchState;
}
