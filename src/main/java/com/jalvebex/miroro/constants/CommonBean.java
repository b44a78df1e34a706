package com.jalvebex.miroro.constants;

public class CommonBean implements java.io.Serializable {
    public ListItem data;
    public String thumbnail;
}
