// Stand-in for the app's own native screen-recorder library (libkasscreenrecord, JNI; absent
// here). The version checks are real; the root daemon that records on Android 4.4 is a native
// program that is not rebuilt, so no daemon ever runs: it reports no service and never connects.
package android4.com.jalvebex.screenrecorder.nativeapi;

import android.os.Build;
import android.view.Surface;

public class RecorderUtil {
    public enum Status { IDLE, CONNECTING, CONNECTED, DISCONNECTED }

    private static final RecorderUtil instance = new RecorderUtil();

    public Status mStatus = Status.IDLE;
    public long mTimeStamapMillis;

    public static RecorderUtil getInstance() {
        return instance;
    }

    public boolean isAND_V4_4() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
    }

    public boolean isAND_V5() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public boolean supportLocalEncoding() {
        return false;
    }

    public int getServerType() {
        return 2;
    }

    public int getService() {
        return 0;
    }

    public boolean isServiceAvailable() {
        return false;
    }

    public boolean checkServiceVersion() {
        return false;
    }

    public void InstallDeamon(long port) {
        mStatus = Status.CONNECTING;
        mTimeStamapMillis = System.currentTimeMillis();
    }

    public void UninstallDeamon() {
        mStatus = Status.IDLE;
    }

    public void RecorderStart(String path, String url, boolean local, int orientation, int fps, int width, int height,
                              int bitrate, boolean audio, Surface surface) {
    }

    public void RecorderStop() {
    }

    public void notifyRotated(int rotated) {
    }

    public void jInit(int serverType) {
    }

    public void jInstallDaemon(IDaemonListener listener) {
    }

    public void jUninstallDaemon() {
    }

    public void jRecorderStart(int width, int height, Surface surface) {
    }

    public void jRecorderStop() {
    }

    public void nativenotifyRotated(int rotated) {
    }

    public int nativeGetService() {
        return 0;
    }

    public boolean nativeIsServiceAvailable() {
        return false;
    }

    public boolean nativeCheckServiceVersion() {
        return false;
    }
}
