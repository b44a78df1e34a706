package com.jalvebex.miroro.constants;

public class PopupStyle implements java.io.Serializable {
    public int widthPercent;
    public int heightPercent;
    public int position;
    public int innerPosition;
    public String url;
    public int duration;
}
