/*
 * Detects hooking frameworks and root access on the device, keeping no state. isHooked runs three
 * independent probes in order and stops at the first hit: installed manager packages, libraries
 * mapped into this process, and frames in the current call stack. isRooted looks for an su binary
 * in fixed directories and confirms each one by parsing ls -l output gathered through runCommand.
 */
package com.jalvebex.game.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;


import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class XposedUtils {

	/**
	 * 检查是否包含 Xposed 或 Substrate
	 */
	public static boolean isHooked(Context ctx) {
		// Because of ||, the maps file and stack probes run only when the package probe returns
		// false.
		return XposedUtils.hasHookManagerApp(ctx) || XposedUtils.hasHookMapsLibrary() || XposedUtils.hasHookStackTrace();
	}
	
	/**
	 * 检查是否安装了 Xposed 或 Substrate
	 */
	public static boolean hasHookManagerApp(Context ctx) {
		PackageManager pm = ctx.getApplicationContext().getPackageManager();
		if (pm != null) {
			List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
			for (ApplicationInfo packageInfo : packages) {
				if (packageInfo.packageName.equals("de.robv.android.xposed.installer")) {
					return true;
				}
				if (packageInfo.packageName.equals("com.saurik.substrate")) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 检查进程maps文件中是否包含 xposed 或 substrate
	 */
	public static boolean hasHookMapsLibrary() {
		Set<String> libraries = new HashSet<String>();
		String mapsFilename = "/proc/" + android.os.Process.myPid() + "/maps";
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(mapsFilename));
			String line;
			while ((line = reader.readLine()) != null) {
				// Only mapping lines ending in .so or .jar are kept, and the path is the text
				// after the last space; the set folds a file mapped into several regions into one
				// entry.
				if (line.endsWith(".so") || line.endsWith(".jar")) {
					int n = line.lastIndexOf(" ");
					libraries.add(line.substring(n + 1));
				}
			}
			// Any open or read failure is swallowed and the method returns false; finally still
			// closes the reader when a match returns early.
			for (String library : libraries) {
				if (library.contains("com.saurik.substrate")) {
					return true;
				}
				if (library.contains("XposedBridge.jar")) {
					return true;
				}
			}
			reader.close();
		} catch (Exception e) {
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (Exception e) {
				}
			}
		}
		return false;
	}

	/**
	 * 基于当前栈检测是否包含 Xposed 或 Substrate
	 */
	public static boolean hasHookStackTrace() {
		try {
			// Throwing and catching a local exception captures the current thread's stack trace
			// for inspection.
			throw new Exception("Deteck hook");
		} catch (Exception e) {
			int zygoteInitCount = 0;
			for (StackTraceElement stackTraceElement : e.getStackTrace()) {
				if (stackTraceElement.getClassName().equals("com.android.internal.os.ZygoteInit")) {
					zygoteInitCount++;
					// One ZygoteInit frame alone does not match; only a second one in the same
					// trace returns true.
					if (zygoteInitCount == 2) {
						return true;
					}
				}
				if (stackTraceElement.getClassName().equals("com.saurik.substrate.MS$2") && stackTraceElement.getMethodName().equals("invoke")) {
					return true;
				}
				if (stackTraceElement.getClassName().equals("de.robv.android.xposed.XposedBridge") && stackTraceElement.getMethodName().equals("main")) {
					return true;
				}
				if (stackTraceElement.getClassName().equals("de.robv.android.xposed.XposedBridge") && stackTraceElement.getMethodName().equals("handleHookedMethod")) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 检测是否有 su 权限
	 */
	public static boolean isRooted() {
		try {
			String paths[] = { "/system/xbin/", "/system/bin/", "/system/sbin/", "/sbin/", "/vendor/bin/", "/su/bin/" };
			for (int i = 0; i < paths.length; i++) {
				String path = paths[i] + "su";
				File file = new File(path);
				if (file.exists()) {
					String result = runCommand(new String[]{ "ls", "-l", path });
					// Two different positions of "root" mean it occurs at least twice, e.g.
					// "-rwsr-xr-x root root ... su" lists both owner and group as root. With zero
					// or one occurrence, indexOf equals lastIndexOf and the next directory is
					// tried.
					if (!TextUtils.isEmpty(result) && result.indexOf("root") != result.lastIndexOf("root")) {
						return true;
					} else {
						continue;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	private static String runCommand(String command[]) {
		// Output lines are joined with no separator; if starting or reading the process fails, the
		// text gathered so far, possibly empty, is returned.
		String rel = "";
		ProcessBuilder pb = new ProcessBuilder(command);
		try {
			Process process = pb.start();
			// 读结果
			BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
			String line;
			while ((line = in.readLine()) != null) {
				rel += line;
			}
			process.getInputStream().close();
			process.destroy();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rel;
	}
}
