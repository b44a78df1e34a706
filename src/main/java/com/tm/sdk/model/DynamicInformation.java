/*
 * Reads device state on demand: available memory in whole megabytes through ActivityManager, and
 * DNS servers from the net.dns1 and net.dns2 system properties through getprop. Context and saved
 * state are fixed at construction.
 */
package com.tm.sdk.model;

import android.app.ActivityManager;
import android.content.Context;

import com.tm.sdk.proxy.SavedState;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class DynamicInformation {

	private final static String TAG = "DynamicInformation";

	private final Context context;

	private final SavedState savedState;

	/**
	 * constructor
	 */
	public DynamicInformation(Context context, SavedState savedState) {
		super();
		this.context = context;
		this.savedState = savedState;
	}

	/**
	 * returns the available memory in megabytes
	 */
	public int getFreeMemory() {

		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);

		// Integer division truncates; for example, availMem of 1,610,612,999 bytes gives 1536.
		return (int) (mi.availMem / 1024 / 1024);
	}

	public List<String> getDnsList() {
		List<String> dnsList = new ArrayList<String>();
		BufferedReader in = null;
		try {
			Runtime runtime = Runtime.getRuntime();
			Process ipProcess = runtime.exec("getprop net.dns1");
			in = new BufferedReader(new InputStreamReader(
					ipProcess.getInputStream()));
			String line = null;
			// Every line of the net.dns1 output is added, even empty ones, while the net.dns2 loop
			// below skips empty lines.
			while ((line = in.readLine()) != null) {
				dnsList.add(line);
			}

			// The first reader is closed here because the variable is reassigned next, and the
			// finally block closes only the last one.
			in.close();
			ipProcess = runtime.exec("getprop net.dns2");
			in = new BufferedReader(new InputStreamReader(
					ipProcess.getInputStream()));
			line = null;
			while ((line = in.readLine()) != null) {
				if (line.length() > 0) {
					dnsList.add(line);
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return dnsList;
	}

}
