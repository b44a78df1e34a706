/*
 * Keeps long timestamps by key in a separate private preferences file as plain longs, with no
 * encryption. Writes go through one shared editor under a lock with a synchronous commit, and
 * reads return 0 for any key never saved.
 */
package com.tm.sdk.proxy;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class SavedTimeStamp {
	private static final String PREF_NAME = "matosdk_preference_timestamp";
	private final SharedPreferences prefs;
	private final SharedPreferences.Editor editor;
	private final Lock lock = new ReentrantLock();

	public SavedTimeStamp(Context context) {
		prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		editor = prefs.edit();
	}

	/**
	 * The lock keeps concurrent callers from interleaving puts on the shared editor; the commit
	 * result is returned as is.
	 */
	public boolean saveTimeStamp(String key, long timeStamp) {
		lock.lock();
		try {
			editor.putLong(key, timeStamp);
			return editor.commit();
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Reads skip the lock; 0 means the key was never saved.
	 */
	public long getTimeStamp(String key) {
		return prefs.getLong(key, 0L);
	}
}
