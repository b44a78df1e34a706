/*
 * Persists the last accepted base configuration, a user token and a health-check timestamp in
 * their own private preference file. Construction parses the stored configuration into BaseConfig
 * before it creates the AuthState. onNewConfiguration stores a string only after
 * BaseConfig.reconfiguration accepts it, so a rejected configuration never replaces the stored
 * one.
 */
package com.tm.sdk.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.tm.sdk.config.BaseConfig;
import com.tm.sdk.utils.MatoLog;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class SavedBaseConfig {

    private static final String TAG = "SavedBaseConfig";

    // 通用信息保存空间
    private static final String PREF_NAME = "matosdk_base_preference";

    // key constant here
    private static final String BASE_CONFIGURATION = "baseConfiguration";
    
    private static final String USER_INFO_TOKEN = "userInfoToken";
    
    private static final String CHECKHEALTHTIMESTAMP = "checkHealthTimeStamp";

    

    private final Lock lock = new ReentrantLock();

    private final SharedPreferences prefs;

    private final SharedPreferences.Editor editor;

    private final AuthState authState;
    
    public AuthState getAuthState() {
        return authState;
    }

    /**
     * Order matters: prefs must exist before loadBaseConfig reads them, and AuthState gets this
     * instance only after the saved configuration has been parsed.
     */
    public SavedBaseConfig(Context context) {
        prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        editor = prefs.edit();

        loadBaseConfig();
        
        authState = new AuthState(this);
    }

    private void loadBaseConfig() {

        // load last time saved configuration
        String lastConfiguration = getConfiguration();

        // On first run nothing is stored, so the empty string is what gets parsed.
        BaseConfig.parseFromJson(lastConfiguration);

    }

    /**
     * A rejected configuration is only logged; the previous one stays saved, and the next
     * construction reloads it.
     */
    public void onNewConfiguration(String newConfiguration) {
        BaseConfig newBaseConfig = BaseConfig.getInstance();
        boolean refreshSuccess = newBaseConfig.reconfiguration(newConfiguration);

        if (refreshSuccess) {
            saveConfiguration(newConfiguration);
        } else {
            MatoLog.w(TAG, "reconfiguration failed");
        }
    }

    public String getString(String key, String defVaule) {
        String result = defVaule;
        try {
            result = prefs.getString(key, defVaule);
        } catch (Exception e) {
        }
        return result;
    }

    public int getInt(String key, int defaultValue) {
        int result = defaultValue;
        try {
            result = prefs.getInt(key, defaultValue);
        } catch (Exception e) {

        }
        return result;
    }

    public long getLong(String key, long defaultValue) {
        long result = defaultValue;
        try {
            result = prefs.getLong(key, defaultValue);
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * Like the other overloads, holds the lock so each put and its commit on the shared Editor
     * stay together across threads.
     */
    public boolean save(String key, String value) {
        lock.lock();
        try {

            editor.putString(key, value);
            return editor.commit();
        } finally {
            lock.unlock();
        }
    }

    public boolean save(String key, int value) {
        lock.lock();
        try {
            editor.putInt(key, value);
            return editor.commit();
        } finally {
            lock.unlock();
        }
    }

    public boolean save(String key, long value) {
        lock.lock();
        try {
            editor.putLong(key, value);
            return editor.commit();
        } finally {
            lock.unlock();
        }
    }

    /**
     * last successfully applied configuration
     */
    public String getConfiguration() {
        return getString(BASE_CONFIGURATION, "");
    }

    public void saveConfiguration(String configuration) {
        save(BASE_CONFIGURATION, configuration);
    }


	public void saveUserInfoToken(String userInfoToken) {
		save(USER_INFO_TOKEN, userInfoToken);
	}

	public String getUserInfoToken() {
		return getString(USER_INFO_TOKEN, "");
	}
    
	public void saveCheckHealthTime(long timestamp) {
		save(CHECKHEALTHTIMESTAMP, timestamp);
	}

	public long getCheckHealthTime() {
		// Returns 0 when no health check time was saved.
		return getLong(CHECKHEALTHTIMESTAMP, 0);
	}
}
