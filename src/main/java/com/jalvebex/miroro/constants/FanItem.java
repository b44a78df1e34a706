package com.jalvebex.miroro.constants;

public class FanItem implements java.io.Serializable {
    public String mAvatar;
    public String mGender;
}
