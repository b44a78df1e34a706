package com.jalvebex.miroro.constants;

public class RoomStatus implements java.io.Serializable {
    public String title;
    public String category;
    public String current;
    public String total;
    public String level;
}
