package com.jalvebex.game;

import android.os.Environment;

/** Paths and shared values of the game SDK (all under /acme/gamesdk/ on external storage). */
public class GameHotelConstants {
    public static final String EXTERNAL_STORAGE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();

    /** Timestamp of the newest balance reply taken (ParseUtils). */
    public static long lastLaunchTime = 0;

    public static class Egret {
        public static final String RUNTIME_DIR = EXTERNAL_STORAGE_PATH + "/acme/gamesdk/egret_runtime/";
    }

    public static class GameCache {
        public static final String CACHE_DIR = EXTERNAL_STORAGE_PATH + "/acme/gamesdk/h5_cache/";
    }

    /** Start-up time marks: hall start game, page loaded, game ready. */
    public static class GameTimeCount {
        public static long GAME_TIME_MARK_1 = 0;
        public static long GAME_TIME_MARK_2 = 0;
        public static long GAME_TIME_MARK_3 = 0;
    }
}
