/*
 * Static helpers for download tasks: tests on the integer status codes 7 to 13, and a file mirror
 * of each task kept as one JSON file under downloadDir/.index. saveTaskToFile writes a node as
 * <taskId>.kdtask, loadTaskFromFile reads one back and deleteTaskFile removes one.
 * recoverTasksFromFiles reloads every .kdtask file into DownloadNodeStore and then sets the
 * inbox-need-scan preference. The save and load field maps mirror each other, so a node
 * round-trips through them.
 */
package com.jalvebex.miroro.down.json;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.StoragePaths;
import com.jalvebex.miroro.down.database.DownloadNodeStore;
import com.jalvebex.miroro.down.bean.DownloadNode;
import com.jalvebex.miroro.prefs.PrefsManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import tv.miroro.zues.utils.FileUtils;
import tv.miroro.zues.utils.Logger;
import tv.miroro.zues.utils.StringUtils;

@SuppressLint("NewApi")
public class DownloadUtils {

    /**
     * The constructor is private because every member is static.
     */
    private DownloadUtils() {
    }

    /**
     * 是否为暂停中
     *
     * @param status
     * @return
     */
    public static boolean isStatusPaused(int status) {
        // Status codes tested here: 7 paused, 8 completed, 9 downloading, 10 waiting, and 11 to 13
        // failed.
        return status == 7;
    }

    /**
     * 是否完成
     *
     * @param status
     * @return
     */
    public static boolean isStatusCompleted(int status) {
        return status == 8;
    }

    /**
     * 是否出错(包括网络错误或者磁盘空间不足，后续出错类型继续增加)
     *
     * @param status
     * @return
     */
    public static boolean isStatusFailed(int status) {
        // The three failure codes match getFailedMessageRes: 12 network, 13 no space, and 11 the
        // generic message.
        return status == 11 ||
                status == 12 ||
                status == 13;
    }

    /**
     * Any code other than 12 or 13 gets the generic failure text, including non-failure codes.
     */
    public static int getFailedMessageRes(int status) {
        int msgRes = R.string.str_download_failed;
        switch (status) {
            case 12:
                msgRes = R.string.str_download_failed_net;
                break;

            case 13:
                msgRes = R.string.str_download_failed_nospace;
                break;

            default:
                break;
        }

        return msgRes;
    }

    /**
     * 下载处于暂停状态(暂停、错误、出错)
     *
     * @param status
     * @return
     */
    public static boolean isStatusStopped(int status) {
        // True for codes 8 through 13, i.e. completed, downloading, waiting and the failure codes.
        // Paused (7) returns false.
        return status == 8
                || status == 9
                || status == 10
                || status == 11
                || status == 12
                || status == 13;
    }

    /**
     * 下载中
     *
     * @param status
     * @return
     */
    public static boolean isStatusDownloading(int status) {
        return status == 9;
    }

    /**
     * 等待中
     *
     * @param status
     * @return
     */
    public static boolean isStatusWaiting(int status) {
        return status == 10;
    }

    /**
     * Accepts any object but writes only DownloadNode instances. Null and other types return
     * silently.
     */
    public static void saveTaskToFile(Object adata) {
        if (adata == null) {
            return;
        }

        if (!(adata instanceof DownloadNode)) {
            return;
        }

        DownloadNode download = (DownloadNode) adata;

        String id = download.id;
        String gameId = download.taskId; //游戏ID
        String title = download.title;
        String category= download.savePath;
        // Field names cross over: key "thumbnail" gets url, key "url" gets thumbnail, "category"
        // gets savePath and "filesize" gets mimeType. loadTaskFromFile applies the same map in
        // reverse.
        String thumbnail = download.url;
        String fileSize = download.mimeType;

        String fileName = download.extra1;
        String url = download.thumbnail;

        // Byte counts become strings, so they are never empty and always written; e.g. 0 becomes
        // "0".
        String currentByte = "" + download.progressBytes; //已下大小
        String totalByte = "" + download.totalBytes; //总大小
        String downloadpath = download.extra2; //文件下载完整路径
        String packagename = download.extra4; //apk包名

        // Every saved task is recorded as paused (7) whatever its live status, so a recovered task
        // comes back paused.
        String status = "7";

        String detailUrl = download.extra6; //商城详情页

        // The file is named by taskId, e.g. taskId 42 gives .index/42.kdtask. deleteTaskFile must
        // be given that same value.
        String taskFileName = gameId + ".kdtask";
        String jalvebexPath = StoragePaths.downloadDir + File.separator + ".index";
        File dir = new File(jalvebexPath);
        // Makes sure .index is a directory. A plain file at that path is deleted first. mkdir
        // creates only one level, so downloadDir must already exist.
        if (dir.exists() && dir.isDirectory()) {
            //do nothing
        } else {
            if (dir.isFile()) {
                dir.delete();
            }
            dir.mkdir();
        }
        String destfile = jalvebexPath + File.separator + taskFileName;
        FileUtils.prepareFile(destfile);

        // Truncates and rewrites the file. putIfNotEmpty leaves out empty or null values, which
        // load back as empty strings. Errors are printed and swallowed.
        try (FileOutputStream fos = new FileOutputStream(destfile, false)) {
            if (null != fos) {
                JSONObject jo = new JSONObject();
                putIfNotEmpty(jo, "taskid", id);
                putIfNotEmpty(jo, "gameid", gameId);
                putIfNotEmpty(jo, "name", title);
                putIfNotEmpty(jo, "category", category);
                putIfNotEmpty(jo, "thumbnail", thumbnail);
                putIfNotEmpty(jo, "filesize", fileSize);
                putIfNotEmpty(jo, "filename", fileName);//apk包名或文件名
                putIfNotEmpty(jo, "url", url);
                putIfNotEmpty(jo, "currentbytes", currentByte);
                putIfNotEmpty(jo, "totalbytes", totalByte);
                putIfNotEmpty(jo, "status", status);
                putIfNotEmpty(jo, "fullpath", downloadpath);
                putIfNotEmpty(jo, "packagename", packagename);
                putIfNotEmpty(jo, "detail_url", detailUrl);

                fos.write(jo.toString().getBytes());
                fos.flush();
                fos.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null if the path is not an existing regular file. Otherwise the whole file is read
     * in one call sized by available(), parsed as JSON and mapped back to a node; missing keys
     * come back as "" or 0.
     */
    public static DownloadNode loadTaskFromFile(String taskfile) {
        Logger.debug("DownloadUtilsNew", "getDownloadNodeFromTaskFile " + taskfile);
        DownloadNode dataNew = null;
        File file = new File(taskfile);
        if (file.exists() && file.isFile()) {
            FileInputStream fis;
            try {
                fis = new FileInputStream(file.getAbsolutePath());
                int size = fis.available();
                byte[] buffer = new byte[size];
                fis.read(buffer);
                String sb = new String(buffer);
                fis.close();
                JSONObject jo = new JSONObject(sb);
                dataNew = new DownloadNode();

                dataNew.id = jo.optString("taskid");//ID
                dataNew.taskId = jo.optString("gameid"); //游戏ID
                dataNew.url = jo.optString("thumbnail");
                dataNew.title = jo.optString("name");
                dataNew.savePath = jo.optString("category");
                dataNew.mimeType = jo.optString("filesize");
                dataNew.thumbnail = jo.optString("url"); //下载url
                dataNew.progressBytes = jo.optLong("currentbytes");
                dataNew.totalBytes = jo.optLong("totalbytes");
                // Status is read back as stored, which saveTaskToFile always writes as 7.
                dataNew.status = jo.optInt("status");
                dataNew.extra1 = jo.optString("filename");//apk包名或文件名
                dataNew.extra2 = jo.optString("fullpath"); //下载完整路径
                dataNew.extra4 = jo.optString("packagename");
                dataNew.extra6 = jo.optString("detail_url"); //商城详情页
            } catch (Exception e) {
                Logger.error("DownloadUtilsNew", "getDownloadNodeFromTaskFile error " + e.toString());
            }
            // A file that fails to read or parse is deleted, so later recoveries do not retry it.
            if (dataNew == null) {
                file.delete();
            }
        }
        return dataNew;
    }

    /**
     * Skips values that StringUtils.isEmpty treats as empty, so the JSON holds no blank entries.
     */
    private static void putIfNotEmpty(JSONObject jo, String key, String val) throws JSONException {
        if (!StringUtils.isEmpty(val)) {
            jo.put(key, val);
        }
    }

    /**
     * Removes .index/<id>.kdtask. A missing file is ignored, since File.delete only returns false.
     */
    public static void deleteTaskFile(String id) {
        String taskFileName = id + ".kdtask";
        String filePath = StoragePaths.downloadDir + File.separator + ".index";
        String destDownloadFile = filePath + File.separator + taskFileName;
        File desFile = new File(destDownloadFile);
        desFile.delete();
    }

    /**
     * 通过任务文件列表恢复下载数据库
     */
    public static void recoverTasksFromFiles() {
        // The path ends with a separator so that file names can be appended directly below.
        String filePath = StoragePaths.downloadDir + ".index" + File.separator;
        File file = new File(filePath);
        boolean isDirExist = (file.exists() && file.isDirectory()) ? true : false;
        if (isDirExist) {
            File[] fileArray = file.listFiles();
            if (null != fileArray) {
                List<String> resultList = new ArrayList<String>();
                for (int i = 0; i < fileArray.length; i++) {
                    String filename = fileArray[i].getName();
                    Logger.info("DownloadUtilsNew", "check revert database, filename=" + filename);
                    // Only names ending in .kdtask are collected; other files in the directory are
                    // left alone.
                    if (null != filename && filename.endsWith(".kdtask")) {
                        resultList.add(filename);
                    }
                }
                for (int i = 0; i < resultList.size(); ++i) {
                    // Unreadable files are deleted inside loadTaskFromFile and yield null. Files
                    // whose taskid is empty or "null" are deleted here. The rest are inserted into
                    // the store with insert2.
                    DownloadNode node = loadTaskFromFile(filePath + resultList.get(i));
                    if (null != node) {
                        // 将脏数据删除
                        if (TextUtils.isEmpty(node.id) || "null".equals(node.id)) {
                            new File(filePath + resultList.get(i)).delete();
                        } else {
                            new DownloadNodeStore().insert2(node);
                        }
                    }
                }
                if (null != resultList) {
                    // 清除这个列表
                    resultList.clear();
                }
            }
        }
        // Set even when the directory is missing. DownloadPresenterImpl.loadTasks recovers only
        // while this flag is false, so later calls skip recovery while it stays true.
        PrefsManager.getInstance().setInboxNeedScan(true);
    }

    /**
     * Same scan as the private isServiceRunning in DownloadHelper, with the arguments in the other
     * order. An empty className yields false.
     */
    public static boolean isServiceRunning(Context context, String className) {

        Logger.info("DownloadUtilsNew", "isDownloadServiceRunning");

        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(Integer.MAX_VALUE);
        for (ActivityManager.RunningServiceInfo runningServiceInfo : serviceList) {
            if (TextUtils.isEmpty(className))
                break;
            if (className.equals(runningServiceInfo.service.getClassName())) {
                isRunning = true;
                break;
            }
        }

        return isRunning;
    }
}
