package com.jalvebex.miroro.constants;

public class RoomStatus implements java.io.Serializable {
    public String title;
    public String category;
    public float current;
    public String total;
    public int level;
}
