package com.jalvebex.miroro;

import android.os.Build;

/**
 * 播放器的功能开关
 */
public class AppConfig2 {
    /** 硬解码需要 MediaCodec（4.1 起） */
    public static boolean hardwareDecodeSupported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    /** 播放界面显示设置按钮 */
    public static boolean settingsEnabled = true;
}
