package com.tm.sdk.utils;

public class SdkMode {
	/**
	 * Always 1.
	 */
	public static int getMode() {
		return 1;
	}

	/**
	 * Fixed string constant.
	 */
	public static String getBuildTime() {
		return "190724-113201";
	}
}
