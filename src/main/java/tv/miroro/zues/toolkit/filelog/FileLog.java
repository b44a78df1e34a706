/*
 * Writes log lines to a file on a background thread. The constructor opens or creates the file in
 * logDir. If the file has grown past 20 MB, it moves it to lastLog.txt and starts an empty one;
 * the size is checked only at construction. WriteTask starts only if a file is available and
 * drains a bounded queue fed by enqueue, timestamping and flushing each line. stop, or any write
 * failure, sets stopped and clears the queue, after which enqueue drops messages.
 */
package tv.miroro.zues.toolkit.filelog;

import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ArrayBlockingQueue;

import tv.miroro.zues.utils.IOUtils;
import tv.miroro.zues.utils.KasLog;
import tv.miroro.zues.utils.Utils;

/**
 * 输出log到文件, 记录最近的20M日志，旧日志最多一份
 */
public class FileLog {
    private static final String TAG = "FileLog";
    private File logDir;
    private String logFileName;
    private File logFile;
    /**
     * Limit in bytes: 20 * 1024 * 1024 = 20,971,520.
     */
    private static final int MAX_LOG_SIZE = 20 * 1024 * 1024;
    /**
     * Used only by the writer thread, so this SimpleDateFormat, which is not thread-safe, is never
     * shared.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
    /**
     * Holds up to 500 pending lines; put blocks the caller while the queue is full.
     */
    private ArrayBlockingQueue<String> messageQueue = new ArrayBlockingQueue<>(500);
    /**
     * volatile so that a flag set by stop or by the writer's finally block is seen across threads.
     */
    private volatile boolean stopped = false;
    private volatile Thread writeThread;

    public FileLog(File logDir, String logFileName) {
        this.logDir = logDir;
        this.logFileName = logFileName;
        logFile = openLogFile();
        if(logFile != null && MAX_LOG_SIZE < getFileSize(logFile)){
            rotateLog();
        }
        if(logFile != null){
            writeThread = new Thread(new WriteTask());
            writeThread.start();
        }
    }

    public void enqueue(String message){
        // Messages are ignored when stopped, when empty, or when no log file could be opened.
        if(!stopped && !Utils.isEmpty(message) && logFile != null){
            try {
                messageQueue.put(message);
            } catch (InterruptedException e) {
                Log.e(TAG, "add msg to queue failed", e);
            }
        }
    }

    /**
     * Interrupting wakes the writer if it is blocked in take, which then throws and lets run reach
     * its finally block; lines still queued are discarded, not written.
     */
    public void stop(){
        stopped = true;
        messageQueue.clear();
        if(writeThread != null){
            writeThread.interrupt();
        }
    }

    private void rotateLog() {
        KasLog.i(TAG, "Reset Log File ... ");
        // Any earlier backup is deleted, so at most one old log is kept.
        File lastLogFile = new File(logDir, "lastLog.txt");
        if(lastLogFile.exists()) {
            lastLogFile.delete();
        }
        // logFile keeps its path after the rename, so createNewFile recreates an empty file under
        // the original name; on failure logFile becomes null and no writer starts.
        this.logFile.renameTo(lastLogFile);
        try {
            if(!logFile.createNewFile()){
                logFile = null;
            }
        } catch (Exception e) {
            Log.e(TAG, "Create log file failure !!! " + e.toString());
            logFile = null;
        }
    }

    private long getFileSize(File file){
        long result = 0;
        if(file.exists()){
            try {
                result = file.length();
            } catch (Exception e) {
                KasLog.e(TAG, "get log file size failed", e);
            }
        }
        return result;
    }

    private File openLogFile(){
        File file = null;
        // Creates the directory if absent; if that fails, the method returns null.
        boolean cond = logDir.exists() || logDir.mkdirs();
        if (cond) {
            file = new File(logDir, logFileName);
            if(!file.exists()){
                try {
                    if(!file.createNewFile()){
                        file = null;
                    }
                } catch (Exception e) {
                    KasLog.e(TAG, "create log file failed", e);
                    file = null;
                }
            }
        }
        return file;
    }

    private class WriteTask implements Runnable {

        @Override
        public void run() {
            BufferedWriter bufferedWriter = null;
            try {
                // Append mode keeps the existing content of the file.
                bufferedWriter = new BufferedWriter(new FileWriter(logFile, true));
                while (!stopped){
                    String msg = messageQueue.take();
                    if(!Utils.isEmpty(msg)){
                        // Each line gets a local-time prefix and is flushed at once, so it reaches
                        // the file even if the process ends abruptly.
                        bufferedWriter.write(dateFormat.format(new Date()) + ":" + msg);
                        bufferedWriter.newLine();
                        bufferedWriter.flush();
                    }
                }
            } catch (Exception e) {
                KasLog.e(TAG, "write log failed", e);
            }
            finally {
                // However the loop ends, the logger shuts itself down, so later enqueue calls are
                // dropped.
                stopped = true;
                messageQueue.clear();
                IOUtils.closeQuietly(bufferedWriter);
            }
        }
    }
}
