/*
 * Hard-coded build info; getMode always returns 1, matching PUBLIC_VERSION.
 */
package com.tm.sdk.utils;

public class SdkMode {
	public static final int PUBLIC_VERSION = 1;

	public static final int SPECIAL_VERSION = 2;

	public static int getMode() {
		return 1;
	}

	public static String getBuildTime() {
		return "190724-113201";
	}
}
