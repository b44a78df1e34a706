package com.jalvebex.miroro.player.core;

import tv.miroro.zues.player.PlayEngineManager;

/**
 * 播放器工厂：播放器由 PlayEngineManager 创建，退出应用时在这里释放
 */
public class PlayerFactory {

    public static void release() {
        PlayEngineManager.destroy();
    }
}
