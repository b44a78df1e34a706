package com.jalvebex.miroro.constants;

public class RoomStatus implements java.io.Serializable {
    public String title;
    public String category;
    public long current;
    public long total;
    public int level;
}
