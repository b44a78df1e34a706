/*
 * Installs itself as the process-wide default uncaught exception handler, keeping the previous
 * default so that a crash is first logged and written to a properties file and then passed on. The
 * properties field gathers app version data, every readable static field of Build and the stack
 * trace, and writeCrashFile stores it under StoragePaths.miroroRootDir. init must run before a
 * crash for anything to happen. release drops the singleton along with its context and saved
 * handler.
 */
package com.jalvebex.miroro.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.text.format.DateFormat;

import com.jalvebex.miroro.StoragePaths;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.util.Date;
import java.util.Properties;

public class CrashHandler implements Thread.UncaughtExceptionHandler 
{
	private Thread.UncaughtExceptionHandler defaultHandler;
	private static CrashHandler instance;
	private Context context;

	private Properties properties = new Properties(); // 用来存储设备信息

	private CrashHandler()
	{
	}

	/** 获取CrashHandler实例 */
	public static CrashHandler getInstance()
	{
		if (instance == null)
			instance = new CrashHandler();
		return instance;
	}

	/** 初始化 */
	public void init(Context ctx)
	{
		context = ctx;
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler(); // 获取系统默认的UncaughtException
		Thread.setDefaultUncaughtExceptionHandler(this); // 设置该CrashHandler为程序的默认处理器
	}

	public static void release()
	{
		if (instance != null)
		{
			instance.clear();
			instance = null;
		}
	}

	private void clear()
	{
		context = null;
		defaultHandler = null;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex)
	{
		// Only when init captured a previous default handler is the crash recorded and forwarded;
		// with none, this method does nothing with the exception.
		if (defaultHandler != null)
		{
			handleException(ex);
			defaultHandler.uncaughtException(thread, ex);
		}
	}

	/** 处理异常，写log */
	private boolean handleException(Throwable ex)
	{
		if (ex != null)
		{
			KasLog.error("CrashHandler","msg="+ex.getLocalizedMessage());
			new Thread()
			{
				@Override
				public void run()
				{
					Looper.prepare();
					Looper.loop();
				}
			}.start();
			 // Device info is collected before the file is written, so the stored properties
			 // include it alongside the stack trace.
			 collectDeviceInfo(context);
			 writeCrashFile(ex);
			 collectRuntimeInfo(context);
		}
		return true;
	}

	public void reportCrash()
	{
		collectRuntimeInfo(context);
	}

	/** 空实现 */
	private void collectRuntimeInfo(Context ctx)
	{
	}

	private String writeCrashFile(Throwable ex)
	{
		final StringWriter result = new StringWriter();
		final PrintWriter printWriter = new PrintWriter(result);
		// The exception's trace is printed first, then each cause down the chain is appended in
		// order.
		ex.printStackTrace(printWriter);
		Throwable cause = ex.getCause();
		while (cause != null)
		{
			cause.printStackTrace(printWriter);
			cause = cause.getCause();
		}
		final String stacktraceAsString = result.toString();
		printWriter.close();

		properties.put("STACK_TRACE", stacktraceAsString);

		String fileName = null;
		try
		{
			// The name uses yyyyMMddkkmm, where kk is the hour from 1 to 24. Two crashes in the
			// same minute share a file name, and the later one overwrites the earlier.
			fileName = StoragePaths.miroroRootDir + "crash-"+ getTimeStamp() + ".cr";
			KasLog.debug("CrashHandler", "fileName=" + fileName);
			FileOutputStream trace = new FileOutputStream(new File(fileName));
			properties.store(trace, "");
			trace.flush();
			trace.close();
		} catch (Exception e)
		{
			// Any failure creating or writing the file is swallowed and reported as a null file
			// name.
			fileName = null;
		}
		return fileName;
	}

	private String getTimeStamp()
	{
		return DateFormat.format("yyyyMMddkkmm", new Date()).toString();
	}

	public void collectDeviceInfo(Context ctx)
	{
		try
		{
			PackageManager pm = ctx.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(),
					PackageManager.GET_ACTIVITIES);
			if (pi != null)
			{
				// A missing versionName is stored as "not set"; if the package lookup fails, the
				// version keys are left out.
				String versionName = pi.versionName == null ? "not set" : pi.versionName;
				String versionCode = String.valueOf(pi.versionCode);
				properties.put("versionName", versionName);
				properties.put("versionCode", versionCode);
			}
		} catch (PackageManager.NameNotFoundException e)
		{
		}
		Field[] fields = Build.class.getDeclaredFields();
		for (Field field : fields)
		{
			try
			{
				field.setAccessible(true);
				// Each Build field is recorded by name with its value as text; fields that cannot
				// be read are skipped without stopping the loop.
				properties.put(field.getName(),String.valueOf(field.get(null)));
			} catch (Exception e)
			{
			}
		}
	}
}
