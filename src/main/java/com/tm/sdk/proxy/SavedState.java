/*
 * Persists SDK settings in a private SharedPreferences file, passing every value through DesUtil.
 * Each typed save overload encrypts the value to a string and hands it to save_, which writes it
 * under the lock with a synchronous commit. Each typed getter decrypts through getDecryptData and
 * parses the text, falling back to the caller's default. The constructor loads the stored
 * configuration text into a MaaConfig at once; onNewMaaConfiguration later applies new JSON to
 * that object and persists the text only when the object reports a change.
 */
package com.tm.sdk.proxy;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.tm.sdk.config.MaaConfig;
import com.tm.sdk.utils.DesUtil;
import com.tm.sdk.utils.MatoLog;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class SavedState {
    private static final String TAG = "SavedState";

    /**
     * All keys below share this one file; SavedTimeStamp uses a separate file, so timestamps never
     * collide with these keys.
     */
    private static final String PREF_NAME = "matosdk_preference";
    private static final String JS_INJECT = "jsInject";
    private static final String WSG_CAPABILITY = "wsg_support";
    private static final String PHONE_NUMBER = "phoner_number";
    private static final String CONFIGURATION = "config";
    private static final String NDK_CRASH_MARK = "ndk_crash_mark";
    private static final String ENABLE_WAP = "enableWap";

    private static final String USER_INFO_TOKEN = "userInfoToken";


    /**
     * Obtained once from prefs and reused by every write, so writes must go through save_ where
     * the lock serialises them.
     */
    private final SharedPreferences prefs;
    private final SharedPreferences.Editor editor;

    private MaaConfig maaConfig;

    /**
     * Guards only the put-and-commit pair in save_; reads go straight to prefs without it.
     */
    private final Lock lock = new ReentrantLock();

    public SavedState(Context context) {
        prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        editor = prefs.edit();

        // Must come after prefs is assigned because it reads through getConfiguration; maaConfig
        // is set only here at construction.
        loadMaaConfig();
    }

    public MaaConfig getMaaConfig() {
        return maaConfig;
    }

    public void saveUserInfoToken(String token){
        save(USER_INFO_TOKEN, token);
    }

    public String getUserInfoToken(){
        return getString(USER_INFO_TOKEN, "");
    }

    private void loadMaaConfig() {
        MatoLog.i(TAG, "load local configuration");
        // On first run, or if the stored entry cannot be decrypted, this yields "" and that empty
        // text is what parseFromJson receives.
        String configJsonString = getConfiguration();
        MatoLog.i(TAG, "local configuration: " + configJsonString);

        maaConfig = MaaConfig.parseFromJson(configJsonString);
    }

    /**
     * The persisted text is replaced only when reconfiguration returns true; otherwise the
     * previous text stays and is reloaded on the next construction, even though maaConfig may hold
     * whatever reconfiguration left in memory.
     */
    public void onNewMaaConfiguration(String jsonData) {
        boolean changed = maaConfig.reconfiguration(jsonData);
        if (changed) {
            saveConfiguration(jsonData);
        } else {
            MatoLog.w(TAG, "reconfiguration failed");
        }
    }

    public String getJsInject() {
        return getString(JS_INJECT, "");
    }

    public void saveJsInject(String jsInject) {
        save(JS_INJECT, jsInject);
    }

    /**
     * -1 is returned when the key was never saved, is empty after decryption, or fails to decrypt.
     */
    public int getWsgSupport() {
        return getInt(WSG_CAPABILITY, -1);
    }

    public void saveWsgSupport(int wsgSupport) {
        save(WSG_CAPABILITY, wsgSupport);
    }

    public String getPhoneNumber() {
        return getString(PHONE_NUMBER, "");
    }

    public void savePhoneNumber(String phoneNumber) {
        save(PHONE_NUMBER, phoneNumber);
    }

    public String getConfiguration() {
        return getString(CONFIGURATION, "");
    }

    public void saveConfiguration(String jsonConfig) {
        save(CONFIGURATION, jsonConfig);
    }


    public boolean getNDKCrashMark(){
        return getBoolean(NDK_CRASH_MARK, false);
    }

    public void saveNDKCrashMark(boolean mark){
        save(NDK_CRASH_MARK,  mark);
    }

    /**
     * getDecryptData returns null for a missing key or a decrypt failure; both that and an empty
     * decrypted string map to defaultValue, so a stored "" reads the same as no entry.
     */
    public String getString(String key, String defaultValue) {
        String value = getDecryptData(key);
        if (!TextUtils.isEmpty(value)) {
            return value;
        } else {
            return defaultValue;
        }
    }

    /**
     * Boolean.parseBoolean never throws: any text other than "true", ignoring case, gives false,
     * so only a missing or empty entry yields defaultValue.
     */
    public boolean getBoolean(String key, boolean defaultValue) {
        String value = getDecryptData(key);
        if (!TextUtils.isEmpty(value)) {
            return Boolean.parseBoolean(value);
        } else {
            return defaultValue;
        }
    }

    /**
     * Integer.parseInt throws NumberFormatException if the decrypted text is not a decimal int,
     * for example text written under the same key by save(String, String); that exception is not
     * caught here.
     */
    public int getInt(String key, int defaultValue) {
        String value = getDecryptData(key);
        if (!TextUtils.isEmpty(value)) {
            return Integer.parseInt(value);
        } else {
            return defaultValue;
        }
    }

    /**
     * Like getInt, a non-numeric decrypted value makes Float.parseFloat throw instead of returning
     * the default.
     */
    public float getFloat(String key, float defaultValue) {
        String value = getDecryptData(key);
        if (!TextUtils.isEmpty(value)) {
            return Float.parseFloat(value);
        } else {
            return defaultValue;
        }
    }

    /**
     * Like getInt, a non-numeric decrypted value makes Long.parseLong throw instead of returning
     * the default.
     */
    public long getLong(String key, long defaultValue) {
        String value = getDecryptData(key);
        if (!TextUtils.isEmpty(value)) {
            return Long.parseLong(value);
        } else {
            return defaultValue;
        }
    }

    // Returns the decrypted stored value, or null if missing or undecryptable.
    private String getDecryptData(String key) {
        String value = null;
        // The "" default sends a missing key straight to the null return without calling DesUtil.
        String data = prefs.getString(key, "");
        if (!TextUtils.isEmpty(data)) {
            try {
                // Any decryption exception is caught and leaves value null, so a corrupted entry
                // behaves as absent and every typed getter falls back to its default.
                value = DesUtil.decrypt(data);
            } catch (Exception e) {
                MatoLog.e(TAG, "Failed to decrypt data with key (" + key + "): " + e.getMessage());
                e.printStackTrace();
            }
        }
        return value;
    }

    // Stores an already encrypted value.
    public boolean save_(String key, String value) {
        // The shared editor buffers puts; holding the lock across put and commit keeps one
        // thread's commit from writing or dropping another thread's pending put.
        lock.lock();
        try {
            editor.putString(key, value);
            // commit writes synchronously and returns false if the write fails, which every save
            // overload passes back to its caller.
            return editor.commit();
        } finally {
            lock.unlock();
        }
    }

    /**
     * If encryption throws, nothing is written, the old stored value stays, and false is returned;
     * otherwise the result is the commit status from save_.
     */
    public boolean save(String key, String value) {
        String encrypt = null;

        try {
            encrypt = DesUtil.encrypt(value);
        } catch (Exception e) {
            MatoLog.e(TAG, "Failed to encrypt String with key (" + key + "): " + e.getMessage());
            e.printStackTrace();
            return false;
        }

        return save_(key, encrypt);
    }

    /**
     * Same flow as the String overload; getBoolean later decrypts this text and passes it to
     * Boolean.parseBoolean.
     */
    public boolean save(String key, boolean value) {
        String encrypt = null;

        try {
            encrypt = DesUtil.encrypt(value);
        } catch (Exception e) {
            MatoLog.e(TAG, "Failed to encrypt boolean with key (" + key + "): " + e.getMessage());
            e.printStackTrace();
            return false;
        }

        return save_(key, encrypt);
    }

    /**
     * Same flow as the String overload; getInt later parses the decrypted text with
     * Integer.parseInt.
     */
    public boolean save(String key, int value) {
        String encrypt = null;

        try {
            encrypt = DesUtil.encrypt(value);
        } catch (Exception e) {
            MatoLog.e(TAG, "Failed to encrypt int with key (" + key + "): " + e.getMessage());
            e.printStackTrace();
            return false;
        }
        return save_(key, encrypt);
    }

    /**
     * Same flow as the String overload; getLong later parses the decrypted text with
     * Long.parseLong.
     */
    public boolean save(String key, long value) {
        String encrypt = null;

        try {
            encrypt = DesUtil.encrypt(value);
        } catch (Exception e) {
            MatoLog.e(TAG, "Failed to encrypt long with key (" + key + "): " + e.getMessage());
            e.printStackTrace();
            return false;
        }
        return save_(key, encrypt);
    }

    /**
     * Same flow as the String overload; getFloat later parses the decrypted text with
     * Float.parseFloat.
     */
    public boolean save(String key, float value) {
        String encrypt = null;

        try {
            encrypt = DesUtil.encrypt(value);
        } catch (Exception e) {
            MatoLog.e(TAG, "Failed to encrypt float with key (" + key + "): " + e.getMessage());
            e.printStackTrace();
            return false;
        }

        return save_(key, encrypt);
    }

    /**
     * Held only in memory and returned unchanged by getScript; unlike the other values, it is
     * never written to prefs or passed through DesUtil.
     */
    private String script = "dmFyIHNjcmlwdD1kb2N1bWVudC5jcmVhdGVFbGVtZW50KCJzY3JpcHQiKTtzY3JpcHQudHlwZT0idGV4dC9qYXZhc2NyaXB0IjtzY3JpcHQudGV4dD1mdW5jdGlvbiBhZGRMaXN0ZW5lcigpe2lmKGRvY3VtZW50LmFkZEV2ZW50TGlzdGVuZXIpe2RvY3VtZW50LmFkZEV2ZW50TGlzdGVuZXIoIkRPTUNvbnRlbnRMb2FkZWQiLGpzT25SZWFkeSx0cnVlKTtkb2N1bWVudC5hZGRFdmVudExpc3RlbmVyKCJsb2FkIixqc09uUmVhZHksdHJ1ZSk7ZG9jdW1lbnQuYWRkRXZlbnRMaXN0ZW5lcigiRE9NU3VidHJlZU1vZGlmaWVkIixqc09uTm9kZU1vZGlmeSx0cnVlKTtkb2N1bWVudC5hZGRFdmVudExpc3RlbmVyKCJET01Ob2RlSW5zZXJ0ZWQiLGpzT25Ob2RlTW9kaWZ5LHRydWUpO2RvY3VtZW50LmFkZEV2ZW50TGlzdGVuZXIoIkRPTU5vZGVJbnNlcnRlZEludG9Eb2N1bWVudCIsanNPbk5vZGVNb2RpZnksdHJ1ZSl9fTt2YXIgcG9ydD0lZDtmdW5jdGlvbiBnZXRIb3N0KHVybCl7dmFyIGE9ZG9jdW1lbnQuY3JlYXRlRWxlbWVudCgiYSIpO2EuaHJlZj11cmw7aWYoYS5wb3J0IT1udWxsJiZhLnBvcnQubGVuZ3RoIT0wKXtyZXR1cm4gYS5ob3N0bmFtZSsiOiIrYS5wb3J0fXJldHVybiBhLmhvc3RuYW1lK2EucG9ydH1mdW5jdGlvbiBnZXRTY2hlbWEodXJsKXt2YXIgYT1kb2N1bWVudC5jcmVhdGVFbGVtZW50KCJhIik7YS5ocmVmPXVybDtyZXR1cm4gYS5wcm90b2NvbCsiLy8ifWZ1bmN0aW9uIGpzT25Ob2RlTW9kaWZ5KGUpe2lmKGUhPW51bGwmJmUudGFyZ2V0IT1udWxsJiZlLnRhcmdldC5sb2NhbE5hbWUhPW51bGwpe3ZhciB0YWc9ZS50YXJnZXQ7aWYodGFnLmxvY2FsTmFtZS50b0xvd2VyQ2FzZSgpPT0idmlkZW8iKXtqc1ZpZGVvVGFnSW5qZWN0KCl9fX1mdW5jdGlvbiBqc09uUmVhZHkoKXtqc1ZpZGVvVGFnSW5qZWN0KCl9ZnVuY3Rpb24ganNJbmplY3QoKXtkb2N1bWVudC5nZXRFbGVtZW50c0J5VGFnTmFtZSgiaGVhZCIpWzBdLmFwcGVuZENoaWxkKHNjcmlwdCk7YWRkTGlzdGVuZXIoKX1mdW5jdGlvbiBqc0NoZWNrSW5zZXJ0KCl7anNWaWRlb1RhZ0luamVjdCgpO3NldFRpbWVvdXQoImpzQ2hlY2tJbnNlcnQoKSIsNTApfWZ1bmN0aW9uIGpzQWRkUHJlZml4VXJsKHVybCl7dmFyIHByZWZpeD0iMTI3LjAuMC4xOiIrcG9ydDtpZih1cmw9PW51bGx8fHVybD09dW5kZWZpbmVkfHx1cmwucmVwbGFjZSgvKF5zKil8KHMqJCkvZywiIikubGVuZ3RoPT0wKXtyZXR1cm4gdXJsfWhvc3Q9Z2V0SG9zdCh1cmwpO2lmKGhvc3Q9PXByZWZpeCl7cmV0dXJuIHVybH12YXIgc2NoZW1hPWdldFNjaGVtYSh1cmwpO3ZhciBuZXdVcmw9c2NoZW1hK3ByZWZpeCsiLyIrdXJsLnN1YnN0cig3KTtyZXR1cm4gbmV3VXJsfWZ1bmN0aW9uIGpzVmlkZW9UYWdJbmplY3QoKXt2YXIgbnVtcz1kb2N1bWVudC5nZXRFbGVtZW50c0J5VGFnTmFtZSgidmlkZW8iKS5sZW5ndGg7aWYobnVtcz4wKXtmb3IoaT0wO2k8bnVtcztpKyspe3ZhciB2VGFnPWRvY3VtZW50LmdldEVsZW1lbnRzQnlUYWdOYW1lKCJ2aWRlbyIpW2ldO25ld1VSTD1qc0FkZFByZWZpeFVybCh2VGFnLnNyYyk7dlRhZy5hdXRvcGxheT1mYWxzZTt2VGFnLnByZWxvYWQ9Im5vbmUiO2lmKG5ld1VSTCE9dlRhZy5zcmMpe3ZUYWcucGF1c2UoKTt2VGFnLnNyYz1uZXdVUkw7dlRhZy5sb2FkKCl9dlRhZy5hZGRFdmVudExpc3RlbmVyKCJsb2Fkc3RhcnQiLGZ1bmN0aW9uKCl7bmV3VVJMPWpzQWRkUHJlZml4VXJsKHZUYWcuc3JjKTtpZihuZXdVUkwhPXZUYWcuc3JjKXt2VGFnLnBhdXNlKCk7dlRhZy5zcmM9bmV3VVJMO3ZUYWcubG9hZCgpfX0sdHJ1ZSk7dlRhZy5hZGRFdmVudExpc3RlbmVyKCJwbGF5IixmdW5jdGlvbigpe25ld1VSTD1qc0FkZFByZWZpeFVybCh2VGFnLnNyYyk7aWYobmV3VVJMIT12VGFnLnNyYyl7dlRhZy5wYXVzZSgpO3ZUYWcuc3JjPW5ld1VSTDt2VGFnLmxvYWQoKTt2VGFnLnBsYXkoKX19LHRydWUpfX1yZXR1cm4gOTk5fWpzSW5qZWN0KCk7anNWaWRlb1RhZ0luamVjdCgpOwo=";
    public String getScript() {
        return script;
    }

    /**
     * Stored encrypted under ENABLE_WAP like the other string settings.
     */
    public void saveEnableWap(String value) {
        save(ENABLE_WAP, value);
    }

    public boolean isEnableWap() {
        return true;
    }
}
