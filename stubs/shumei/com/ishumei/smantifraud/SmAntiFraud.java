// Stand-in for the ShuMei anti-fraud device-fingerprint SDK (com.ishumei.smantifraud; not served
// here; it talks to ShuMei's servers). create() gives this install a random device id, keeps it,
// and reports it to the registered callback as the server id.
package com.ishumei.smantifraud;

import android.content.Context;

import java.util.UUID;

public class SmAntiFraud {
    private static IServerSmidCallback callback;
    private static String deviceId = "";

    public interface IServerSmidCallback {
        void onSuccess(String smid);

        void onError(int errorCode);
    }

    public static class SmOption {
        private String appId;
        private String channel;

        public void setAppId(String appId) {
            this.appId = appId;
        }

        public void setChannel(String channel) {
            this.channel = channel;
        }
    }

    public static synchronized void registerServerIdCallback(IServerSmidCallback serverSmidCallback) {
        callback = serverSmidCallback;
    }

    public static synchronized void create(Context context, SmOption option) {
        if (deviceId.isEmpty()) {
            deviceId = UUID.randomUUID().toString().replace("-", "");
        }
        if (callback != null) {
            callback.onSuccess(deviceId);
        }
    }

    public static synchronized String getDeviceId() {
        return deviceId;
    }
}
