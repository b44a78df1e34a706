/*
 * Appends text lines to a file through a bounded queue that one background thread drains. The
 * constructor creates the directory and file, moves an existing file over the size limit aside to
 * lastLog.txt in the same directory, and starts the writer thread only if a file is available.
 * Callers use write() to enqueue text and stop() to end writing. The volatile stopped flag is
 * shared between callers and the writer thread, and either side can set it.
 */
package tv.miroro.record.common.utils;

import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.concurrent.ArrayBlockingQueue;

import tv.miroro.zues.utils.DeviceUtils;

public class FileLog {

    private static final String TAG = "FileLog";

    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);

    private File dir;

    private String fileName;

    private File logFile;

    /**
     * Holds at most 500 pending lines; put() in write() blocks the caller while it is full.
     */
    private ArrayBlockingQueue<String> logQueue = new ArrayBlockingQueue<>(500);

    /**
     * Once set, write() ignores all further text, and no shown code resets it.
     */
    private volatile boolean stopped = false;

    private volatile Thread writeThread;

    /**
     * 20 * 1024 * 1024 = 20,971,520 bytes.
     */
    private static final int MAX_FILE_SIZE = 20 * 1024 * 1024;

    public FileLog(File dir, String fileName) {
        this.dir = dir;
        this.fileName = fileName;
        this.logFile = createLogFile();
        // The size is checked only here, once per instance, so a file that grows past the limit
        // while running is not moved aside until the next construction.
        if (this.logFile != null && MAX_FILE_SIZE < getFileSize(logFile)) {
            resetLogFile();
        }

        if (this.logFile != null) {
            // With no file there is no thread, and write() returns early on the null logFile, so
            // the instance does nothing.
            writeThread = new Thread(new WriteTask());
            writeThread.start();
        }
    }

    public void write(String logText) {
        // Text that AppUtils.isEmpty rejects is dropped before it reaches the queue.
        if (stopped || AppUtils.isEmpty((CharSequence) logText) || this.logFile == null) {
            return;
        }
        try {
            // If the blocked caller is interrupted, the exception is swallowed and that line is
            // lost.
            this.logQueue.put(logText);
        } catch (InterruptedException e) {
        }
    }

    public void stop() {
        this.stopped = true;
        // Pending lines are discarded rather than written out.
        this.logQueue.clear();
        if (writeThread != null) {
            // The interrupt breaks the writer out of take(), and its catch and finally blocks end
            // the thread.
            writeThread.interrupt();
        }
    }

    private void resetLogFile() {
        Log.i(TAG, "Reset Log File ... ");
        // The old backup is deleted first so that the rename has a free target name.
        File lastLogFile = new File(dir, "lastLog.txt");
        if (lastLogFile.exists()) {
            lastLogFile.delete();
        }

        this.logFile.renameTo(lastLogFile);
        try {
            // logFile keeps its original path after the rename, so this makes a fresh empty file
            // under that name; if it returns false because the file is still there, logFile
            // becomes null and nothing is logged.
            if (!this.logFile.createNewFile()) {
                this.logFile = null;
            }
        } catch (Exception ex) {
            Log.e(TAG, "Create log file failure !!! " + ex.toString());
            this.logFile = null;
        }
    }

    /**
     * Returns 0 for a missing file or when reading the length fails.
     */
    private long getFileSize(File logFile) {
        long len = 0;
        if (logFile.exists()) {
            try {
                len = logFile.length();
            } catch (Exception e) {
                Log.e(TAG, "get log file size failed", e);
            }
        }
        return len;
    }

    /**
     * Returns null if the directory cannot be made or the file cannot be created; an existing file
     * is reused unchanged.
     */
    private File createLogFile() {
        File logFile = null;
        boolean b = true;
        if (!dir.exists()) {
            b = dir.mkdirs();
        }
        if (b) {

            logFile = new File(dir, fileName);
            if (!logFile.exists()) {
                try {
                    if (!logFile.createNewFile()) {
                        logFile = null;
                    }
                } catch (Exception e) {
                    logFile = null;
                    Log.e(TAG, "create log file failed", e);
                }
            }
        }
        return logFile;
    }

    private class WriteTask implements Runnable {
        @Override
        public void run() {
            BufferedWriter writer = null;
            try {
                // Opens in append mode, so earlier content is kept.
                writer = new BufferedWriter(new FileWriter(logFile, true));
                while (!stopped) {
                        // Blocks until a line arrives or the thread is interrupted.
                        String logText = logQueue.take();
                        if (!AppUtils.isEmpty((CharSequence) logText)) {
                            writer.write(logText);
                            writer.newLine();
                            // Flushing after every line puts each entry in the file at once, at
                            // the cost of one write per line.
                            writer.flush();

                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "write log failed", e);
            } finally {
                // Any exit, including an I/O error, marks the logger stopped so write() rejects
                // new text, and clearing makes room for any caller blocked in put().
                stopped = true;
                logQueue.clear();
                Log.e("test", "");
                DeviceUtils.closeQuietly(writer);
            }
        }
    }

}
