/*
 * Parses a crash log file into three parts: a summary line, a flag saying whether the text
 * mentions this SDK, and the full text compressed with gzip. Every failure to read the file, and
 * an empty file, gives null instead of a partial object.
 */
package com.tm.sdk.model;

import com.tm.sdk.utils.FileUtil;
import com.tm.sdk.utils.MatoLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

public class CrashInfo {

	private static final String TAG = "CrashInfo";

	private String summary;

	private boolean isSdkCrash;

	private byte[] data;

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public boolean isSdkCrash() {
		return isSdkCrash;
	}

	public void setSdkCrash(boolean sdkCrash) {
		isSdkCrash = sdkCrash;
	}

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	/**
	 * Checks existence first so that a missing file logs and returns null instead of going through
	 * the exception path.
	 */
	public static CrashInfo fromCrashFile(String crashFilePath) {
		File file = new File(crashFilePath);
		if (!file.exists()) {
			MatoLog.d(TAG, crashFilePath + " is not exist");
			return null;
		}

		return fromCrashFile(file);
	}

	public static CrashInfo fromCrashFile(File file) {
		CrashInfo crashInfo = new CrashInfo();
		FileInputStream is = null;
		BufferedReader reader = null;
		StringBuffer detail = new StringBuffer();

		try {
			boolean setFirstLine = true;
			String line;
			is = new FileInputStream(file);
			reader = new BufferedReader(new InputStreamReader(is, "utf-8"));
			while ((line = reader.readLine()) != null) {
				detail.append(line + "\n");
				// The last "Caused by" line wins: for lines "RuntimeException: a", "at x", "Caused
				// by: B", "Caused by: C" the summary ends as "Caused by: C".
				if (line.contains("Caused by")) {
					crashInfo.setSummary(line);
				}

				// Only the first line can set the summary here; if it is a "Caused by" line, it
				// has already been set above.
				if (setFirstLine) {
					if (crashInfo.getSummary() == null) {
						crashInfo.setSummary(line);
						setFirstLine = false;
					}
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (reader != null) {
					reader.close();
				}

				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		try {
			// An empty file gives null, which also keeps getCrashInfo from deleting it.
			if (detail.length() == 0) {
				return null;
			}

			String content = detail.toString();
			crashInfo.setSdkCrash(isMAASDKCrash(content));
			crashInfo.setData(FileUtil.gzip(content.getBytes()));
			return crashInfo;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Plain substring checks over the whole text; "libwsld" is only looked for when "com.tm" is
	 * absent, and both cases give true.
	 */
	private static boolean isMAASDKCrash(String detailInfo) {
		boolean isSdkCrash = false;
		if (detailInfo.contains("com.tm")) {
			isSdkCrash = true;
			MatoLog.d(TAG, "sdk crash");
		} else {
			if (detailInfo.contains("libwsld")) {
				MatoLog.d(TAG, "ndk crash");
				isSdkCrash = true;
			}
		}

		return isSdkCrash;
	}

}
