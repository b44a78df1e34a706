/*
 * Loads a native library and exposes one native key-returning method.
 */
package tv.miroro.record.rtc;

/**
 * Agora 应用相关key
 */

public class CSRtcEngineGetKey {
    static {
        System.loadLibrary("JNIGetKey");
    }

    public static native String getAgoraAppKey();
}
