package com.jalvebex.miroro.toolkit.config;

import com.jalvebex.miroro.constants.ConfigItem;
import com.jalvebex.miroro.prefs.PrefsManager;

import java.util.HashMap;
import java.util.Map;

/** Server-side switches by id (10001: first-run guide ...), kept in memory and in the preferences. */
public class ConfigCache {
    private static ConfigCache instance;
    private final Map<String, ConfigItem> items = new HashMap<String, ConfigItem>();

    public static synchronized ConfigCache getInstance() {
        if (instance == null) {
            instance = new ConfigCache();
        }
        return instance;
    }

    /** The config of this id; fromDisk also looks in the preferences. Null when there is none. */
    public synchronized ConfigItem getConfig(String id, boolean fromDisk) {
        ConfigItem item = items.get(id);
        if (item == null && fromDisk) {
            item = PrefsManager.getInstance().getObject("config_" + id);
            if (item != null) {
                items.put(id, item);
            }
        }
        return item;
    }
}
