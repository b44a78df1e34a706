package com.jalvebex.miroro.constants;

public class PopupStyle implements java.io.Serializable {
    public String widthPercent;
    public String heightPercent;
    public int position;
    public int innerPosition;
    public String url;
    public int duration;
}
