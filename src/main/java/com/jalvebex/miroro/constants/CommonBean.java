package com.jalvebex.miroro.constants;

public class CommonBean implements java.io.Serializable {
    public String data;
    public String thumbnail;
}
