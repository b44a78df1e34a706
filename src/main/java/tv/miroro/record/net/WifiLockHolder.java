/*
 * Wraps one named WifiLock from the system WifiManager so callers can acquire it, release it only
 * while it is held, and ask whether it is held.
 */
package tv.miroro.record.net;

import android.content.Context;
import android.net.wifi.WifiManager;

//持有WIFI锁
public class WifiLockHolder {
    Context context;
    WifiManager.WifiLock wifiLock;
    WifiManager wifiManager;

    public WifiLockHolder(Context ctx) {
        this.context = ctx;
        wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
        this.wifiLock = this.wifiManager.createWifiLock("com.example.streamer.lu.network");
    }

    public void release() {
        if (this.wifiLock.isHeld()) {
            this.wifiLock.release();
        }
    }

    public void acquire() {
        // WifiLocks are reference-counted by default, while release() below drops only one hold
        // per call.
        this.wifiLock.acquire();
    }

    public boolean isLocked() {
        return this.wifiLock.isHeld();
    }
}
