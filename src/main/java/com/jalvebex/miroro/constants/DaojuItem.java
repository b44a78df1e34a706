package com.jalvebex.miroro.constants;

public class DaojuItem implements java.io.Serializable {
    public String giftId;
    public String id;
}
