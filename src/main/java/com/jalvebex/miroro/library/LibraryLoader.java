/*
 * Loads the screen recorder's native libraries through an eagerly created singleton reached by
 * getInstance, and carries on when the platform cannot find them.
 */
package com.jalvebex.miroro.library;

import android.app.Application;

import android4.com.jalvebex.screenrecorder.nativeapi.RecorderUtil;

import java.util.HashMap;

public final class LibraryLoader {
    private final String tag = "SystemLibrary";
    private HashMap<String, String> cache = new HashMap<>();

    private final String recorderLibName = "kasscreenrecord";

    private final String recorderClientLibName = "kasscreenrecordclient";

    private final String defaultLibName = "";

    private final String utilityLibName = "utility";

    private final String soVersionKey = "so.version";

    private final String soLibDir = "solibs";

    private static LibraryLoader instance = new LibraryLoader();

    private LibraryLoader() {
    }

    public static LibraryLoader getInstance() {
        return instance;
    }

    public void loadLibraries(Application application) {
        if (application == null) {
            return;
        }

        try {
            // When RecorderUtil's 4.4 check is true, the client library is loaded first and the
            // main recorder library second; otherwise only the main one is loaded. If the first
            // load throws, the second is never tried.
            if (RecorderUtil.getInstance().isAND_V4_4()) {
                System.loadLibrary(recorderClientLibName);
            }
            System.loadLibrary(recorderLibName);
        } catch (UnsatisfiedLinkError e) {
            // a host without the app's native libraries (Robolectric): the recorder stand-ins
            // in stubs/ (screenrecorder-jni, rtmpdump, funcso) do without them
        }
    }
}
