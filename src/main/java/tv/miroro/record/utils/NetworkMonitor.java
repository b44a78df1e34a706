package tv.miroro.record.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

/**
 * Follows the device's connection while a live runs, for the heartbeat: the network type (0
 * none, 1 Wi-Fi, 2 mobile) and the Wi-Fi signal level (0..4, -1 when not on Wi-Fi).
 */
public class NetworkMonitor extends BroadcastReceiver {

    private final Context context;
    private int networkType;
    private boolean started;

    public NetworkMonitor(Context context) {
        this.context = context.getApplicationContext();
    }

    public void start() {
        if (!started) {
            started = true;
            update();
            context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    public void stop() {
        if (started) {
            started = false;
            context.unregisterReceiver(this);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        update();
    }

    public int getNetworkType() {
        return networkType;
    }

    public int getSignalStrength() {
        if (networkType != 1) {
            return -1;
        }
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        return wifi == null ? -1 : WifiManager.calculateSignalLevel(wifi.getConnectionInfo().getRssi(), 5);
    }

    private void update() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            networkType = 0;
        } else {
            networkType = info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
        }
    }
}
