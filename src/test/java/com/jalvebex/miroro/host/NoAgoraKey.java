package com.jalvebex.miroro.host;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's stand-in for the app's native key library, libJNIGetKey (robolectric.properties): the host
 * has no such library, so CSRtcEngineGetKey loads none and hands out no key (an empty one).
 */
@Implements(className = "tv.miroro.record.rtc.CSRtcEngineGetKey")
public class NoAgoraKey {

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static String getAgoraAppKey() {
        return "";
    }
}
