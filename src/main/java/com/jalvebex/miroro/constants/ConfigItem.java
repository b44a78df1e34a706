package com.jalvebex.miroro.constants;

public class ConfigItem implements java.io.Serializable {
    public String id;
}
