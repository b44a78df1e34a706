/*
 * Installs a process-wide uncaught-exception handler that writes the Java stack trace, with its
 * cause chain, to one crash log file and then passes the exception on to the handler that was
 * installed before it. init must run first, because it sets the file path that every write and
 * read here uses. For native crashes, onNdkCrashed sets a mark in saved state and starts a thread
 * that copies logcat's DEBUG-tagged output into the same file. getCrashInfo parses that file and
 * deletes it once parsing succeeds. Each write opens the file without append, so it replaces any
 * earlier content.
 */
package com.tm.sdk.model;

import android.content.Context;
import android.text.TextUtils;

import com.tm.sdk.proxy.Agent;
import com.tm.sdk.utils.MatoLog;
import com.tm.sdk.utils.MatoUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

	public static final String TAG = "CrashHandler";

	public static String sFilePath;

	private final Thread.UncaughtExceptionHandler mDefaultHandler;

	private CrashHandler() {
		// Read once, when init builds the handler, so this holds whatever handler was the default
		// just before init; it is null if none was set.
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	public static void init(Context context) {
		sFilePath = MatoUtil.getApkPath(context) + File.separator
				+ "crash.log";

		// Calling init twice chains the handlers, so the second handler's saved default is the
		// first CrashHandler and the trace is written twice.
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());
	}

	public static String getCrashFilePath() {
		return sFilePath;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// The file is written before delegating, because the previous handler may end the process.
		handleException(ex);

		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}

	private void handleException(Throwable e) {
		MatoLog.d(TAG, "handle exception");
		if (e != null) {
			saveToFile(getStackTrace(e));
		}
	}

	private String getStackTrace(Throwable throwable) {
		StringWriter writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);
		// printStackTrace already prints the "Caused by" chain, so the loop below adds each cause
		// again as its own full trace.
		throwable.printStackTrace(printWriter);
		Throwable cause = throwable.getCause();
		while (cause != null) {
			cause.printStackTrace(printWriter);
			cause = cause.getCause();
		}

		// Closing flushes the PrintWriter into the StringWriter before toString reads it.
		printWriter.close();
		String result = writer.toString();
		return result;
	}

	public static void onNdkCrashed() {
		Agent.getSavedState().saveNDKCrashMark(true);
		dumpBacktraceFromLogcat();
	}

	/**
	 * Opens the file on the calling thread; if that fails it logs and returns without starting the
	 * capture thread.
	 */
	private static void dumpBacktraceFromLogcat() {
		FileOutputStream fos = null;
		try {
			File crashFile = new File(getCrashFilePath());
			if (!crashFile.exists()) {
				crashFile.createNewFile();
			}
			fos = new FileOutputStream(crashFile);
		} catch (IOException e) {
			MatoLog.d(TAG, "create crash file error: " + e.getMessage());
			e.printStackTrace();
			return;
		}

		// The thread now owns fos and closes it on every path.
		CrashCapture crashCapture = new CrashCapture(fos);
		crashCapture.start();
	}

	private static class CrashCapture extends Thread {

		FileOutputStream fos;

		public CrashCapture(FileOutputStream fos) {
			this.fos = fos;
		}

		public void run() {
			try {
				// "-s DEBUG" silences all tags but DEBUG, and without -d logcat keeps streaming,
				// so the read loop blocks until that stream ends.
				InputStream is = Runtime.getRuntime().exec(
						new String[] { "logcat", "-v", "threadtime", "-s",
								"DEBUG" }).getInputStream();
				saveToFile(is);
				MatoLog.d(TAG, "save crash to file");
			} catch (IOException e) {
				MatoLog.d(TAG, "failed to exec logcat: " + e.getMessage());
				e.printStackTrace();
				// saveToFile never ran on this path, so the stream has to be closed here.
				try {
					if (fos != null) {
						fos.close();
					}
				} catch (IOException closeError) {
					closeError.printStackTrace();
				}
			}
		}

		/**
		 * A read of -1 ends the loop and a zero-length read is skipped; each chunk is flushed so
		 * bytes already read reach the file even if the process dies mid-stream.
		 */
		private void saveToFile(InputStream is) {
			try {
				byte[] buf = new byte[1024];
				int readCount;
				while (true) {
					readCount = is.read(buf);
					if (readCount == -1) {
						MatoLog.d(TAG, "read -1 break");
						break;
					} else if (readCount > 0) {
						MatoLog.d(TAG, "read count: " + readCount);
						fos.write(buf, 0, readCount);
						fos.flush();
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
				MatoLog.e(TAG, "failed to save crash to file: "
						+ e.getMessage());
			} finally {
				try {
					if (fos != null) {
						fos.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * Opens its own stream to the crash file and copies the input in 1024-byte chunks until end of
	 * stream, closing only the file stream.
	 */
	private static void saveToFile(InputStream is) {
		FileOutputStream fos = null;
		try {
			File crashFile = new File(getCrashFilePath());
			if (!crashFile.exists()) {
				crashFile.createNewFile();
			}

			fos = new FileOutputStream(crashFile);
			byte[] buf = new byte[1024];
			int readCount;
			while (true) {
				readCount = is.read(buf);
				if (readCount == -1) {
					MatoLog.d(TAG, "read -1 break");
					break;
				} else if (readCount > 0) {
					MatoLog.d(TAG, "read count: " + readCount);
					fos.write(buf, 0, readCount);
					fos.flush();
				}
			}

		} catch (IOException e) {
			e.printStackTrace();
			MatoLog.e(TAG, "failed to save crash to file: " + e.getMessage());
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns false for null or empty content without touching the file, and true only after both
	 * the write and the close succeed.
	 */
	private static boolean saveToFile(String content) {
		if (TextUtils.isEmpty(content)) {
			MatoLog.d(TAG, "crash content is empty!");
			return false;
		}

		FileOutputStream fos = null;
		try {
			File crashFile = new File(getCrashFilePath());
			if (!crashFile.exists()) {
				crashFile.createNewFile();
			}

			fos = new FileOutputStream(crashFile);
			fos.write(content.getBytes("utf-8"));
		} catch (IOException e) {
			e.printStackTrace();
			MatoLog.e(TAG, "failed to save crash to file: " + e.getMessage());
			return false;
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				// A failed close turns an otherwise successful write into false.
				return false;
			}
		}

		MatoLog.d(TAG, "succeed to save crash to file");
		return true;
	}

	/**
	 * Returns null when the file is missing, unreadable or empty; the file is deleted only on a
	 * non-null result, so a failed parse leaves it in place.
	 */
	public static CrashInfo getCrashInfo() {
		CrashInfo crashInfo = CrashInfo.fromCrashFile(getCrashFilePath());
		if (crashInfo != null) {
			File crashFile = new File(getCrashFilePath());
			crashFile.delete();
		}

		return crashInfo;
	}
}
