package tv.miroro.record.utils;

import android.util.Log;

import com.qiniu.android.http.ResponseInfo;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;

import org.json.JSONObject;

import tv.miroro.record.net.QiniuUploadTask;
import tv.miroro.record.net.RecordApi;
import tv.miroro.record.net.UploadRecordManager;

public class LogUtils {

    private static final int prefixLength = "iosched_".length();

    private static boolean debugEnabled = false;

    public static final String logDir = new File(FileUtils.rootDir, "DebugLogs").getAbsolutePath();

    public static String logFilePath = logDir + "/log_.log";

    private static final SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss", Locale.CHINA);

    static {
        setDebugEnabled(RecordApi.getInstance().enabled);
    }

    public static void uploadLogFiles() {
        QiniuUploadTask.UploadTaskBuilder taskBuilder = new QiniuUploadTask.UploadTaskBuilder();
        taskBuilder.setClearOnError(false);
        taskBuilder.setListener(new QiniuUploadTask.UploadListener() {
            @Override
            public void onProgress(QiniuUploadTask options, String key, double percent) {

            }

            @Override
            public void onComplete(QiniuUploadTask options, String key, ResponseInfo responseInfo, JSONObject response) {
                LogUtils.debug("uploadLogFile", "onUploadItemComplete : " + key);
                File file = (File) options.getValue(key);
                if (file != null) {
                    markLogUploaded(file.getName());
                    deleteOldLogs();
                }
            }

            @Override
            public void onFailure(QiniuUploadTask options, String key, int code, String message, LinkedList<String> pendingKeys, LinkedList<String> completeKeys) {
                LogUtils.debug("uploadLogFile", "onUploadTaskFailure : " + code + "," + message);
                File file = (File) options.getValue(key);
                if (file != null) {
                    markLogUploaded(file.getName());
                    deleteOldLogs();
                }
                options.removeValue(key);
            }

            @Override
            public void onFinished(QiniuUploadTask options, LinkedList<String> pendingKeys, LinkedList<String> completeKeys) {
                LogUtils.debug("uploadLogFile", "onUploadTaskFinish");
            }
        });

        File logFolder = new File(logDir);
        String[] files = logFolder.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                return filename.endsWith(".log") && filename.startsWith("log_");
            }
        });

        if (files != null) {
            for (String file : files) {
                String filePath = logDir + "/" + file;
                taskBuilder.addFilePath("jellyfish/rec/log/" + ShaPreUtil.getInstance().getRoomId() + "/" + file, filePath);
            }
            UploadRecordManager.getInstance().submit(taskBuilder.build());
        }
    }

    public static void markLogUploaded(String filename) {
        File file = new File(logDir + "/" + filename);
        if (file.exists()) {
            boolean success = file.renameTo(new File(logDir + "/" + filename.substring(0, filename.lastIndexOf(".log")) + ".uploadlog"));
            LogUtils.debug("uploadLogFile", "finishUpload : " + success);
        }
    }

    public static void setDebugEnabled(boolean enabled) {
        if (enabled) {
            new File(logDir).mkdirs();
            logFilePath = logDir + "/log_" + timestampFormat.format(new Date()) + ".log";
        }
        debugEnabled = enabled;
    }

    public static void deleteOldLogs() {
        File logfolder = new File(logDir);
        if (logfolder.isDirectory()) {
            File[] files = logfolder.listFiles();
            int maxLimit = 20;
            if (files != null && files.length > maxLimit) {
                for (File file : files) {
                    String name = file.getName();
                    if (!new File(logFilePath).getName().equals(name) && name.indexOf("log_") >= 0) {
                        String timeString = name.substring(name.indexOf("log_") + "log_".length(), name.lastIndexOf("."));
                        if (isBeforeYesterday(timeString)) {
                            file.delete();
                        }
                    }
                }
            }
        }
    }

    private static boolean isBeforeYesterday(String timestamp) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -1);
        Date yesterday = c.getTime();
        boolean isBefore = false;
        try {
            Date conDate = timestampFormat.parse(timestamp);
            isBefore = conDate.before(yesterday);
        } catch (ParseException e) {

        }
        return isBefore;
    }

    private static void appendToFile(String logLevel, String tag, String message) {
        Date time = new Date();
        String log = timestampFormat.format(time) + "    " + logLevel + "    " + tag + "    " + message;
        File file = new File(logFilePath);
        try {
            if (file.exists() || file.createNewFile()) {
                FileWriter fileWriter = new FileWriter(file, true);
                BufferedWriter writer = new BufferedWriter(fileWriter);

                writer.write(log);
                writer.newLine();

                writer.close();
                fileWriter.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Send a DEBUG log message
     *
     * @param tag The tag of the log to which to send a message.
     * @param msg The message to send to the log.
     */
    public static void debug(String tag, String msg) {
        if (debugEnabled) {
            Log.d(tag, msg);
        }
        if (debugEnabled) {
            appendToFile("D", tag, msg);
        }
    }

    /**
     * Send an INFO log message
     *
     * @param tag The tag of the log to which to send a message.
     * @param msg The message to send to the log.
     */
    public static void info(String tag, String msg) {
        if (debugEnabled) {
            Log.i(tag, msg);
        }
        if (debugEnabled) {
            appendToFile("I", tag, msg);
        }
    }

    /**
     * Send a WARN log message
     *
     * @param tag The tag of the log to which to send a message.
     * @param msg The message to send to the log.
     */
    public static void warn(String tag, String msg) {
        if (debugEnabled) {
            Log.w(tag, msg);
        }
        if (debugEnabled) {
            appendToFile("W", tag, msg);
        }
    }

    /**
     * Send an ERROR log message
     *
     * @param tag The tag of the log to which to send a message.
     * @param msg The message to send to the log.
     */
    public static void error(String tag, String msg) {
        if (debugEnabled) {
            Log.e(tag, msg);
        }
        if (debugEnabled) {
            appendToFile("E", tag, msg);
        }
    }

    /**
     * Send an ERROR log message along with an exception stack trace.
     *
     * @param tag The tag of the log to which to send a message.
     * @param msg The message to send to the log.
     * @param tr  An exception to log.
     */
    public static void errorWithThrowable(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
        if (debugEnabled) {
            appendToFile("E", tag, msg + "\n" + Log.getStackTraceString(tr));
        }
    }

    private LogUtils() {
    }
}
