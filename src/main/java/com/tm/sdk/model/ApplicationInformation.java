package com.tm.sdk.model;

import android.content.Context;

/**
 * 接入应用的信息
 */
public class ApplicationInformation {
	private String originalPackageName;
	private String packageName;
	private String appVersion;
	private String appName;
	private String signedMD5;
	private String appPath;
	private String appVersionCode;
	private String accessLogPath;

	private final Context context;

	public ApplicationInformation(Context context) {
		this.context = context;
	}

	public String getOriginalPackageName() {
		return originalPackageName;
	}

	public void setOriginalPackageName(String originalPackageName) {
		this.originalPackageName = originalPackageName;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public void setSignedMD5(String signedMD5) {
		this.signedMD5 = signedMD5;
	}

	public String getAppPath() {
		return appPath;
	}

	public void setAppPath(String appPath) {
		this.appPath = appPath;
	}

	public String getAppVersionCode() {
		return appVersionCode;
	}

	public void setAppVersionCode(String appVersionCode) {
		this.appVersionCode = appVersionCode;
	}

	public String getAccessLogPath() {
		return accessLogPath;
	}

	public void setAccessLogPath(String accessLogPath) {
		this.accessLogPath = accessLogPath;
	}

}
