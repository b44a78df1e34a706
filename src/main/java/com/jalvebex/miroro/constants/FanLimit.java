package com.jalvebex.miroro.constants;

/**
 * 房间的粉丝限制：开启时列表里的粉丝听不到声音
 */
public class FanLimit implements java.io.Serializable {
    public boolean enabled;
}
