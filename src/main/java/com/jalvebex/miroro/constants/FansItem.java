package com.jalvebex.miroro.constants;

public class FansItem implements java.io.Serializable {
    public FanUser user;
    public String loyalIcon;
    public String managerIcon;
}
