package com.jalvebex.miroro.constants;

public class PopupConfig implements java.io.Serializable {
    public PopupStyle alternateStyle;
    public PopupStyle defaultStyle;
    public String id;
    public String landscapeUrl;
    public String portraitUrl;
}
