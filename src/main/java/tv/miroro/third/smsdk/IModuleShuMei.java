/*
 * Declares the wrapper around the SmAntiFraud SDK that ModuleShuMeiImpl implements: a shared
 * instance, an init call taking a chained Config, and a way to read the device id afterwards.
 */
package tv.miroro.third.smsdk;

import android.app.Application;

public interface IModuleShuMei {
    /**
     * Interface fields are implicitly static and final, so every caller shares this one
     * implementation.
     */
    IModuleShuMei instance = new ModuleShuMeiImpl();

    void init(Application application, Config config);

    String getDeviceId();

    /**
     * Reports the progress of init: onStart first, then onSuccess with an id string or onError
     * with a numeric code.
     */
    interface Callback<T> {
        void onStart();

        void onSuccess(T t);

        void onError(int code, String msg);
    }

    /**
     * Each setter returns this, so options can be chained before the Config is passed to init.
     */
    class Config {
        private String appId;
        private String channel;
        private Callback<String> callback;

        public String getAppId() {
            return appId;
        }

        public Config setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public String getChannel() {
            return channel;
        }

        public Config setChannel(String channel) {
            this.channel = channel;
            return this;
        }

        public Callback<String> getCallback() {
            return callback;
        }

        public Config setCallback(Callback<String> callback) {
            this.callback = callback;
            return this;
        }
    }
}
