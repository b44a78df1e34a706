package com.jalvebex.miroro.constants;

public class PopupConfig implements java.io.Serializable {
    public String alternateStyle;
    public String defaultStyle;
    public String id;
    public String landscapeUrl;
    public String portraitUrl;
}
