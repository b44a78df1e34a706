/*
 * Keeps the update server address in a static field that MiroRoLuServerClient.loadServerAddress
 * can replace through setServerUrl.
 */
package tv.miroro.record.network;

import android.app.Activity;

import java.io.File;

public class UpdateManager {

    public static class funcRet {
    }

    private static UpdateManager instance = null;
    /**
     * Default used until setServerUrl receives a non-null host.
     */
    public static String serverUrl = "http://www.vendor.example:8300/osm-common/osmcommon?";
    private String updateUrl = null;
    private String appName = null;
    private boolean forceUpdate = false;
    private String versionName = null;
    private Activity activity = null;
    private File downloadFile = null;
    private String savePath = null;
    private boolean downloading = false;
    private Thread updateThread = null;

    public static class ResultType {
    }

    private class ResponseTag {
    }

    public class UpdateRequestParameter {
    }

    /**
     * Wraps the host in the same scheme and path as the default; null leaves the current value
     * unchanged.
     */
    public static void setServerUrl(String mainSvr) {
        if (mainSvr != null) {
            serverUrl = "http://" + mainSvr + "/osm-common/osmcommon?";
        }
    }
}
