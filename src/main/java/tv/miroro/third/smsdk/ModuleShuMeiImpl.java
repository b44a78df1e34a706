/*
 * Implements the module by registering a server-id callback with SmAntiFraud and then creating the
 * SDK with the configured app id and channel; getDeviceId reads the id from the SDK afterwards.
 */
package tv.miroro.third.smsdk;

import android.app.Application;

import com.ishumei.smantifraud.SmAntiFraud;

public class ModuleShuMeiImpl implements IModuleShuMei {
    @Override
    public void init(Application application, Config config) {
        // config must not be null, but its callback may be, in which case results are simply not
        // forwarded.
        final Callback<String> callback = config.getCallback();
        // Registration comes before create; each SDK result is forwarded to the configured
        // callback, and errors carry an empty message because the SDK supplies only a code.
        SmAntiFraud.registerServerIdCallback(new SmAntiFraud.IServerSmidCallback() {
            @Override
            public void onSuccess(String smid) {
                if (callback != null) {
                    callback.onSuccess(smid);
                }
            }

            @Override
            public void onError(int erroCode) {
                if (callback != null) {
                    callback.onError(erroCode, "");
                }
            }
        });
        // onStart fires after registration and before the SDK is created.
        if (callback != null) {
            callback.onStart();
        }
        SmAntiFraud.SmOption option = new SmAntiFraud.SmOption();
        //设置分配的appId
        option.setAppId(config.getAppId());
        //设置渠道名
        option.setChannel(config.getChannel());
        // Exceptions from create are printed and swallowed, so init does not throw from this step.
        try {
            SmAntiFraud.create(application, option);
        } catch (Exception e) {//这里捕获了异常
            e.printStackTrace();
        }
    }

    @Override
    public String getDeviceId() {
        // Any exception while reading the id yields an empty string instead of propagating.
        try {
            return SmAntiFraud.getDeviceId();
        } catch (Exception e) {//这里捕获了异常
        }
        return "";
    }
}
