package com.jalvebex.miroro.bus.events.player;

/**
 * 播放器设置开关切换事件：type 为设置项（0 礼物特效），on 为切换后的状态
 */
public class SettingToggleEvent {
    public int type;
    public boolean on;

    public SettingToggleEvent(int type, boolean on) {
        this.type = type;
        this.on = on;
    }
}
