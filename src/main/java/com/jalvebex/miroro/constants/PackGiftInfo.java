package com.jalvebex.miroro.constants;

public class PackGiftInfo implements java.io.Serializable {
    public String iconUrl;
    public String popupHint;
}
