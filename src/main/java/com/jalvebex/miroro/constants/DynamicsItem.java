package com.jalvebex.miroro.constants;

public class DynamicsItem implements java.io.Serializable {
    public String trackInfo;
    public String creator;
    public String tls;
    public String user;
    public String trackingParams;
}
