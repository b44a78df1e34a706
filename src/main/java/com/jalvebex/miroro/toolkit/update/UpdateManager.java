/*
 * Checks a server for a newer build of the running app, then installs it by downloading the APK or
 * by opening an installed market app. A single shared instance is bound to an Activity by
 * create(). checkUpdate reads the installed package name and versionCode, deletes leftover files
 * and sends the request through UpdateRequest. UpdateXmlParser turns the XML reply into the shared
 * fields responseCode and updateResponse, and dealWithResponse reports them to the UpdateListener.
 * update(MarketInfo) acts on that result, so setBaseUrl, create, setListener, checkUpdate and then
 * update must run in that order; the static query methods report through a ResultCallback instead.
 */
package com.jalvebex.miroro.toolkit.update;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import com.jalvebex.miroro.StoragePaths;
import com.jalvebex.miroro.parser.ApiCallback;
import com.jalvebex.miroro.parser.ApiClient;
import com.jalvebex.miroro.prefs.LoginHelper;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import tv.miroro.zues.utils.Logger;
import tv.miroro.zues.utils.StringUtils;

public class UpdateManager {

    /**
     * The one shared instance: create sets it only when it is null, and release clears it.
     */
    private static UpdateManager instance = null;
    private String packageName = null;
    private String localVersion = null;
    /**
     * Holds the flag passed to the last checkUpdate call; it is sent to the server as forceupdate
     * "1" or "0".
     */
    private boolean forceUpdate = false;
    /**
     * Stays null until checkUpdate sets it; downloadFile builds the temporary path from it.
     */
    private String downloadDir = null;
    /**
     * Built by setBaseUrl and used by every request here; while it is null or empty,
     * UpdateRequest.request returns without invoking any callback.
     */
    private static String baseUrl;
    private Activity activity = null;
    private UpdateListener listener = null;
    private OnFinishCallback finishCallback = null;
    /**
     * The target .apk path set by checkUpdate: the finished download is renamed to it, then it is
     * verified and handed to the installer.
     */
    private File apkFile = null;
    /**
     * Filled by UpdateXmlParser.parse2 and read by dealWithResponse and update; checkUpdate clears
     * it so a stale result is never reported.
     */
    private UpdateResponse updateResponse = null;
    private String responseCode = null;
    /**
     * True from the start of downloadFile until the download's success or failure callback, or the
     * exception path, resets it.
     */
    private boolean downloading = false;

    public static UpdateManager getInstance() {
        return instance;
    }

    public static void setInstance(UpdateManager updateManager) {
        UpdateManager.instance = updateManager;
    }

    /**
     * Only the first call stores the Activity. A later call returns the existing instance, which
     * keeps its original Activity even when a different one is passed, so call release first to
     * rebind.
     */
    public static UpdateManager create(Activity inActivity) {
        Logger.info("UpdateManager", "instance()");
        if (instance == null) {
            instance = new UpdateManager();
            instance.activity = inActivity;
        } else {
            Logger.debug("UpdateManager", "updateManager!=null");
        }
        return instance;
    }

    /**
     * 释放临时对象
     */
    public static void release() {
        // The Activity and listener are detached before the static reference is cleared.
        // setListener writes through the static instance, so it has to run while instance is still
        // set, or the listener would be kept.
        Logger.error("UpdateManager", "release");
        if (instance != null) {
            instance.activity = null;
            instance.setListener(null);
            instance = null;
        } else {
            Logger.error("UpdateManager", "updateManager==null");
        }
    }

    /**
     * Writes to the static instance rather than to this object, so after release the call has no
     * effect.
     */
    public void setListener(UpdateListener listener) {
        if (instance != null) {
            instance.listener = listener;
        }
    }

    /**
     * 读取当前应用的包名和版本号
     */
    private void getApkInfo() {
        Logger.info("UpdateManager", "getApkInfo");
        // Needs a non-null activity; checkUpdate checks this before calling.
        PackageManager packageManager = activity.getPackageManager();
        PackageInfo packageInfo;
        try {
            packageInfo = packageManager.getPackageInfo(activity.getPackageName(), 0);
            packageName = packageInfo.packageName;
            // versionCode is an int and is turned into a string for the request. When the package
            // is not found, both fields keep their earlier values.
            localVersion = packageInfo.versionCode + "";
            Logger.info("UpdateManager", "packageName" + packageName + "localVersion:" + localVersion);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error("UpdateManager", "NameNotFoundException" + e.toString());
        }
    }

    /**
     * 向服务器请求版本信息，返回的结果中包含下载地址
     */
    public static void getFuncSoNetVersion(final String inSoVersion, final ResultCallback callback) {
        Logger.info("UpdateManager", "getFuncSoNetVersion");
        // An empty version or a missing callback returns at once, so no callback is made.
        if (inSoVersion == null || inSoVersion.isEmpty() || callback == null) {
            Logger.error("UpdateManager", "version" + inSoVersion);
            return;
        }
        ApiCallback apiCallback = new ApiCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String response, JSONObject hJson) {
                Logger.info("UpdateManager", "getFuncSoNetVersion response=" + response);
                if (StringUtils.isEmpty(response)) {
                    if (callback != null) {
                        callback.onResult(null);
                    }
                } else {
                    ApkInfo apkInfo = new ApkInfo();
                    try {
                        XmlPullParserFactory pullParserFactory = XmlPullParserFactory
                                .newInstance();
                        XmlPullParser parser = pullParserFactory.newPullParser();
                        StringReader sr = new StringReader(response);
                        parser.setInput(sr);
                        int eventType = parser.getEventType();
                        String nodeName;
                        // Walks the pull events until the document ends; only START_TAG events
                        // change anything, and nextText moves the parser to the matching end tag.
                        while (eventType != XmlPullParser.END_DOCUMENT) {
                            nodeName = parser.getName();
                            switch (eventType) {
                                case XmlPullParser.START_DOCUMENT:

                                    break;
                                case XmlPullParser.START_TAG:
                                    if (nodeName.equals("response")) {
                                        parser.getAttributeValue(null, "rc")
                                                .toString();
                                        break;
                                    } else if (nodeName.equals("uri")) {
                                        // The fields fill one ApkInfo; if a tag repeats, its last
                                        // occurrence wins.
                                        apkInfo.downloadUri = parser.nextText();
                                    } else if (nodeName.equals("apk_versionCode")) {  //App版本号
                                        apkInfo.versionCode = parser.nextText();
                                    }
                                    break;
                                default:
                                    break;
                            }
                            eventType = parser.next();
                        }
                    } catch (Exception e) {
                        Logger.error("UpdateManager", "getFuncSoNetVersion e=" + e.toString());
                    }
                    if (callback != null) {
                        callback.onResult(apkInfo);
                    }
                }
            }

            @Override
            public void onFailure(int errorCode, String message) {
                if (callback != null) {
                    callback.onResult(null);
                }
            }
        };
        // Requests version info for a fixed app name, with the caller's version and the apkSource
        // value; an unset baseUrl means no callback at all.
        UpdateRequest.request(baseUrl, apiCallback, "method", "common.getUpdateVersionInfoType", "osType", "1", "app_name", "com.jalvebex.funcso", "app_version",
                inSoVersion, "appkey", "YOUR_APP_KEY","token","YOUR_TOKEN",
                "apkSource",LoginHelper.getApkSource(null));
    }

    /**
     * 向服务器请求插件版本信息，返回插件列表
     */
    public static void getPluginNetVersion(final ResultCallback callback) {
        Logger.info("UpdateManager", "getPluginNetVersion");
        ApiCallback apiCallback = new ApiCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String response, JSONObject hJson) {
                Logger.info("UpdateManager", "getPluginNetVersion response=" + response);
                if (StringUtils.isEmpty(response)) {
                    if (callback != null) {
                        callback.onResult(null);
                    }
                } else {
                    // Stays null until a response tag with rc "0" is seen, so a reply without that
                    // tag yields a null result.
                    ArrayList<ApkInfo> arrApkInfos = null;
                    ApkInfo apkInfo = null;
                    try {
                        XmlPullParserFactory pullParserFactory = XmlPullParserFactory
                                .newInstance();
                        XmlPullParser parser = pullParserFactory.newPullParser();
                        StringReader sr = new StringReader(response);
                        parser.setInput(sr);
                        int eventType = parser.getEventType();
                        String nodeName;
                        while (eventType != XmlPullParser.END_DOCUMENT) {
                            nodeName = parser.getName();
                            switch (eventType) {
                                case XmlPullParser.START_DOCUMENT:

                                    break;
                                case XmlPullParser.START_TAG:
                                    if (nodeName.equals("response")) {
                                        String rc = parser.getAttributeValue(null, "rc")
                                                .toString();
                                        Logger.debug("UpdateManager", "getPluginupdate rc="
                                                + rc);
                                        // Any rc other than "0" reports null and returns from
                                        // onSuccess, which skips the final callback, so the
                                        // callback runs exactly once.
                                        if (rc != null && "0".equalsIgnoreCase(rc)) {
                                            arrApkInfos = new ArrayList<ApkInfo>();
                                        } else {
                                            if (callback != null) {
                                                callback.onResult(null);
                                            }
                                            return;
                                        }
                                    } else if (nodeName.equals("updateApk")) {
                                        // Each updateApk start tag opens a new entry, and the
                                        // child tags below fill whichever entry is current. For
                                        // example, two updateApk blocks produce a list of two
                                        // ApkInfo objects.
                                        apkInfo = new ApkInfo();
                                    } else if (nodeName.equals("uri")) {
                                        if (apkInfo != null) {
                                            apkInfo.downloadUri = parser.nextText();
                                        }
                                        break;
                                    } else if (nodeName.equals("apk_versionCode")) {  //App版本号
                                        if (apkInfo != null) {
                                            apkInfo.versionCode = parser.nextText();
                                        }
                                    } else if (nodeName.equals("apk_name")) {
                                        if (apkInfo != null) {
                                            apkInfo.apkName = parser.nextText();
                                        }
                                    }
                                    break;
                                case XmlPullParser.END_TAG:
                                    // An entry is added only when its block closes and the list
                                    // exists.
                                    if (nodeName.equals("updateApk")) {
                                        if (arrApkInfos != null && apkInfo != null) {
                                            arrApkInfos.add(apkInfo);
                                        }
                                    }
                                    break;
                                default:
                                    break;
                            }
                            eventType = parser.next();
                        }
                    } catch (Exception e) {
                        Logger.error("UpdateManager", "getPluginNetVersion e= " + e.toString());
                    }

                    // Delivers the list. It is empty when no updateApk block was seen, and after a
                    // parse error it holds only the entries completed before the error.
                    if (callback != null) {
                        callback.onResult(arrApkInfos);
                    }
                }
            }

            @Override
            public void onFailure(int errorCode, String message) {
                if (callback != null) {
                    callback.onResult(null);
                }
            }
        };
        UpdateRequest.request(baseUrl, apiCallback, "method", "common.getUpdateVersionInfo", "osType", "1", "app_parent", "com.jalvebex.chushouplugin", "appkey", "YOUR_APP_KEY","token","YOUR_TOKEN",
                "apkSource",LoginHelper.getApkSource(null));
    }

    private void getNetVersion(final String pname, final String versionCode, final String token, final boolean forceUpdate) {
        Logger.info("UpdateManager", "getNetVersion");
        // On invalid input only the finish callback fires; the listener gets no onResult call.
        if (pname == null || pname.isEmpty() || token == null || token.isEmpty() || versionCode == null || versionCode.isEmpty()) {
            Logger.error("UpdateManager", "getNetVersion invalid param, name="+pname+" token="+token+" version="+versionCode);
            callFinishCallback();
            return;
        }
        ApiCallback apiCallback = new ApiCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String response, JSONObject hJson) {
                Logger.debug("UpdateManager", "getNetVersion response=" + response);
                // The view-refresh callback runs before parsing. parse2 then sets responseCode and
                // updateResponse, and dealWithResponse reads them, so these two calls must stay in
                // this order.
                callFinishCallback();
                new UpdateXmlParser().parse2(response);
                dealWithResponse();
            }

            @Override
            public void onFailure(int errorCode, String message) {
                // A network failure refreshes the view but never calls the listener.
                callFinishCallback();
            }
        };
        // sdkVersion is passed as an Integer, which buildParams turns into a string with
        // String.valueOf.
        UpdateRequest.request(baseUrl, apiCallback, "method", "common.getUpdateVersionInfo", "app_name", pname, "app_version", versionCode,"appkey", "YOUR_APP_KEY"
                ,"token", token,
                "sdkVersion", Build.VERSION.SDK_INT,"apkSource",LoginHelper.getApkSource(activity),
               "forceupdate",forceUpdate?"1":"0");
    }

    private void callFinishCallback() {
        if (finishCallback != null) {
            finishCallback.refreshView();
        }
    }

    /**
     * 向服务器请求版本信息，回调返回下载地址
     */
    public static void getNetVersionEx(String name, final String versionCode, final ResultCallback callback) {
        Logger.info("UpdateManager", "getNetVersion");
        // Invalid input returns without calling the callback.
        if (name == null || name.isEmpty() || versionCode == null || versionCode.isEmpty()) {
            Logger.error("UpdateManager", "getNetVersionEx inavalid parm name="+name
            +" version="+versionCode);
            return;
        }
        ApiCallback apiCallback = new ApiCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String response, JSONObject hJson) {
                Logger.info("UpdateManager", "getNetVersionEx response=" + response);
                if (StringUtils.isEmpty(response)) {
                    if (callback != null) {
                        callback.onResult(null);
                    }
                    return;
                }
                String downloadUri = null;
                try {
                    XmlPullParserFactory pullParserFactory = XmlPullParserFactory
                            .newInstance();
                    XmlPullParser parser = pullParserFactory.newPullParser();
                    StringReader sr = new StringReader(response);
                    parser.setInput(sr);
                    int eventType = parser.getEventType();
                    String nodeName;
                    while (eventType != XmlPullParser.END_DOCUMENT) {
                        nodeName = parser.getName();
                        switch (eventType) {
                            case XmlPullParser.START_DOCUMENT:

                                break;
                            case XmlPullParser.START_TAG:
                                if (nodeName.equals("response")) {
                                    parser.getAttributeValue(null, "rc")
                                            .toString();
                                    break;


                                } else if (nodeName.equals("uri")) {
                                    // The result is the text of the last uri tag found, or null
                                    // when there is none.
                                    downloadUri = parser.nextText();
                                }
                                break;
                            default:
                                break;
                        }
                        eventType = parser.next();
                    }
                } catch (Exception e) {
                    // A parse error still delivers any uri read before it.
                    e.printStackTrace();
                }
                if (callback != null) {
                    callback.onResult(downloadUri);
                }
            }

            @Override
            public void onFailure(int errorCode, String message) {
                if (callback != null) {
                    callback.onResult(null);
                }
            }
        };
        UpdateRequest.request(baseUrl, apiCallback, "method", "common.getUpdateVersionInfo", "app_name", name, "app_version", versionCode, "appkey", "YOUR_APP_KEY","token","YOUR_TOKEN",
                "apkSource",LoginHelper.getApkSource(null));
    }

    private void downloadFile(final String url) {
        Logger.info("UpdateManager", "downloadFile : " + url);
        if (StringUtils.isEmpty(url)) {
            return;
        }
        // Set before the download starts and cleared in each outcome path below.
        downloading = true;
        try {
            // The temporary file has the same name as the one checkUpdate deleted: downloadDir
            // followed by the package name and ".tmp".
            final File tmpFile = new File(downloadDir + activity.getPackageName() + ".tmp");
            ApiClient.getInstance().download(url, tmpFile, new ApiClient.DownloadCallback() {
                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess(File file) {
                    downloading = false;
                    // If the Activity is gone when the download finishes, nothing is installed and
                    // the listener gets onFailed.
                    if (activity == null || activity.isFinishing()) {
                        if (listener != null) {
                            listener.onFailed();
                        }
                        Logger.error("UpdateManager", "download failed: Activity is null or Activity is finished");
                        return;
                    }
                    // If the rename fails, apkFile does not exist, so install returns false
                    // without telling the listener.
                    renameApk(tmpFile);
                    install();
                }

                @Override
                public void onFailure() {
                    downloading = false;
                    // A failure after the Activity is gone is dropped without a listener call.
                    if (activity == null || activity.isFinishing()) {
                        return;
                    }
                    if (listener != null) {
                        listener.onFailed();
                    }
                }

                @Override
                public void onProgress(int progress) {
                    if (activity == null || activity.isFinishing()) {
                        return;
                    }
                    if (listener != null) {
                        listener.onProgress(progress);
                    }
                }
            });
        } catch (Exception e) {
            // Covers errors thrown while starting the download, for example when activity is null.
            downloading = false;
            if (listener != null) {
                listener.onFailed();
            }
        }
    }

    /**
     * Returns false when either file is unknown; otherwise it returns File.renameTo's result.
     */
    private boolean renameApk(File tmpFile) {
        if (tmpFile == null || apkFile == null) {
            return false;
        }
        return tmpFile.renameTo(apkFile);
    }

    /**
     * Returns true once the installer intent was started. It returns false for a missing file, a
     * missing Activity, a signature mismatch, or when startActivity throws.
     */
    private boolean install() {
        // Checks run cheapest first: the file must exist, an Activity must be present, and the
        // signature must match before the installer is started.
        if (apkFile == null || ! apkFile.exists()) {
            return false;
        }
        Logger.info("UpdateManager", "install....file path:" + apkFile.getPath());
        if (activity == null) {
            return false;
        }
        if (! hasInstalledAppSignature(apkFile)) {
            Logger.error("UpdateManager", "install failed: package or signature mismatch");
            // A mismatched file is deleted so the next attempt starts clean.
            apkFile.delete();
            return false;
        }
        // Mode 644 (rw-r--r--) lets processes other than this app read the file.
        chmod("644", apkFile.getPath());
        try {
            Intent i = new Intent();
            i.setAction(Intent.ACTION_VIEW);
            i.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
            activity.startActivity(i);
        } catch (Exception e) {
            // When startActivity throws, for example because no activity handles the intent, the
            // listener gets onFailed.
            Logger.error("UpdateManager", "file size=" + apkFile.length());
            if (listener != null) {
                listener.onFailed();
            }
            return false;
        }
        Logger.info("UpdateManager", "install  over");
        return true;
    }

    private boolean hasInstalledAppSignature(File file) {
        // Returns true only when the archive can be read, has signatures, declares the running
        // app's package name, and its signature array matches the installed one element for
        // element and in order. Needs a non-null activity, which install checks first.
        PackageManager pm = activity.getPackageManager();
        PackageInfo archiveInfo = pm.getPackageArchiveInfo(file.getPath(), PackageManager.GET_SIGNATURES);
        if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0
                || ! activity.getPackageName().equals(archiveInfo.packageName)) {
            return false;
        }
        try {
            PackageInfo installedInfo = pm.getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNATURES);
            return Arrays.equals(archiveInfo.signatures, installedInfo.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public boolean isDownloading() {
        return downloading;
    }

    public void setFinishCallback(OnFinishCallback callback) {
        this.finishCallback = callback;
    }

    public interface OnFinishCallback {
        void refreshView();
    }

    public void checkUpdate(boolean forceUpate) {
        Logger.info("UpdateManager", "checkUpdate");
        // Stored before the checks so later requests use it even when this call exits early.
        forceUpdate = forceUpate;
        // Without a listener only the view is refreshed. Without an Activity, the listener gets
        // result 2, the error result named in the log below.
        if (listener == null) {
            callFinishCallback();
            Logger.error("UpdateManager", "update failed :listener is null");
            return;
        }
        if (activity == null) {
            callFinishCallback();
            Logger.error("UpdateManager", "update failed :activity is null");
            listener.onResult(2, null);
            Logger.info("UpdateManager", "listener.onResult(ResultType.UPDATE_ERROR, null);");
            return;
        }

        // Paths are fixed under an external-storage subfolder, for example
        // <dir>/jalvebex/<package>.tmp and <package>.apk.
        downloadDir = StoragePaths.externalStorageDir + "/jalvebex/";
        File tmpFile = new File(downloadDir + activity.getPackageName() + ".tmp");
        // Leftover temporary and APK files from an earlier run are deleted so the new download
        // starts without them.
        if (tmpFile != null && tmpFile.exists()) {
            tmpFile.delete();
        }
        apkFile = new File(downloadDir + activity.getPackageName() + ".apk");
        if (apkFile != null && apkFile.exists()) {
            Logger.error("UpdateManager", "file path" + apkFile.getPath());
            apkFile.delete();
        }
        // Earlier results are cleared so a failed or empty reply cannot report the previous check.
        responseCode = null;
        if (updateResponse != null) {
            updateResponse.clear();
            updateResponse = null;
        }
        getApkInfo();
        // If getApkInfo failed, no request is sent and neither the listener nor the finish
        // callback is called.
        if (packageName != null && localVersion != null) {
            getNetVersion(packageName, localVersion, "YOUR_TOKEN", forceUpdate);
        }
    }

    /**
     * Maps the parsed state to listener results. rc "0" with a response gives 0 and the response;
     * rc "0" with no response object gives 1 and null; a missing or other rc gives 2 and null.
     */
    private void dealWithResponse() {
        Logger.info("UpdateManager", "dealWithResponse");
        if (listener == null) {
            Logger.info("UpdateManager", "listener==null");
            return;
        }
        if (responseCode != null && "0".equalsIgnoreCase(responseCode)) {
            if (updateResponse != null) {
                Logger.info("UpdateManager",
                        "listener.onResult(ResultType.UPDATE, updateResponse);");
                listener.onResult(0, updateResponse);
            } else {
                listener.onResult(1, null);
                Logger.info("UpdateManager", "listener.onResult(ResultType.NO_UPDATE, null);");
            }
        } else {
            listener.onResult(2, null);
            Logger.info("UpdateManager", "listener.onResult(ResultType.UPDATE_ERROR, null);");
        }
    }

    public void update(UpdateResponse.MarketInfo info) {
        Logger.info("UpdateManager", "update");
        // Both mounted and read-only external storage count as available here.
        if (! isSdcardAvailable()) {
            Logger.error("UpdateManager", "sdcard not available return");
            return;
        }
        // Needs a prior successful checkUpdate that left updateResponse set.
        if (updateResponse == null || info == null) {
            Logger.error("UpdateManager", "mUpdateResponse==null");
            return;
        }
        String name = info.name;
        // An entry naming this fixed package is downloaded directly and not sent to a market.
        if (name.equals("com.jalvebex.miroro")) {
            Logger.debug("UpdateManager",
                    "Try to download update APK from examplevendor");
            if (updateResponse.getDownloadUrl() == null) {
                Logger.error("UpdateManager", "downloadUri==null");
            } else {
                downloadFile(updateResponse.getDownloadUrl());
            }
            return;
        }

        String installedMarket = null;
        boolean isInstalled = isAppInstalled(activity, name);
        if (isInstalled) {
            installedMarket = name;
            Logger.debug("UpdateManager", installedMarket + " is installed");
        } else {
            installedMarket = null;
            Logger.error("UpdateManager", name + " is not installed");
        }

        // If openMarket returns false nothing more happens; the direct download runs only when the
        // named market app is not installed.
        if (installedMarket != null) {
            if (openMarket(installedMarket)) {
                return;
            }
        } else {
            Logger.debug("UpdateManager", "start download " + installedMarket);
            if (updateResponse.getDownloadUrl() == null) {
                Logger.error("UpdateManager", "downloadUri==null");
            } else {
                downloadFile(updateResponse.getDownloadUrl());
            }
        }
    }

    /**
     * 判断某个应用是否已安装
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        // Returns false for a null name or a package the PackageManager does not know.
        boolean isInstalled = false;
        if (packageName != null) {
            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                        packageName, 0);
                if (packageInfo != null) {
                    isInstalled = true;
                }
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        return isInstalled;
    }

    private boolean openMarket(String marketName) {
        boolean bJumped = false;
        if (marketName != null) {
            // try the market://details?id= scheme in the given market app
            Intent targetIntent = new Intent(Intent.ACTION_VIEW);
            // Builds a market details intent for the running app, limited to the given package,
            // and starts it only if some activity resolves it with MATCH_DEFAULT_ONLY.
            targetIntent.setData(Uri.parse("market://details?id=" + activity.getPackageName()));
            targetIntent.setPackage(marketName);

            List<ResolveInfo> queries = activity.getPackageManager().queryIntentActivities(
                    targetIntent, PackageManager.MATCH_DEFAULT_ONLY);
            if (queries.size() > 0) {
                Logger.info("UpdateManager", marketName
                        + " support Intent.ACTION_VIEW, try to startActivity");
                activity.startActivity(targetIntent);
                bJumped = true;
            } else {
                Logger.error("UpdateManager", marketName + " not support Intent.ACTION_VIEW!");
            }
        }
        return bJumped;
    }

    private static void chmod(String permission, String path) {
        try {
            // Runs chmod as a separate process and does not wait for it; an IOException is only
            // printed.
            String command = "chmod " + permission + " " + path;
            Runtime runtime = Runtime.getRuntime();
            runtime.exec(command);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void setBaseUrl(String url) {
        if (url != null) {
            // A null url keeps the previous value. For example, "v1/" gives StoragePaths.baseUrl
            // followed by "v1/osmcommon?".
            baseUrl = StoragePaths.baseUrl + url + "osmcommon?";
        }
    }

    private boolean isSdcardAvailable() {
        String status = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(status) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(status)) {
            return true;
        }
        return false;
    }

    /**
     * APKInfo:更新APK相关信息
     */
    public static class ApkInfo {
        /**
         * Each field holds a tag's text from the server reply and stays null when its tag is
         * absent.
         */
        public String downloadUri;
        public String versionCode;
        public String apkName;
    }

    /**
     * An inner class, so parsing writes straight into the manager's responseCode and
     * updateResponse.
     */
    private class UpdateXmlParser {
        public String version = null;
        private String versionCode = null;
        private String updateDesc = null;

        /**
         * An empty reply leaves responseCode null, which dealWithResponse reports as 2. A response
         * tag with rc "0" creates a fresh UpdateResponse; any other rc leaves it null, so the
         * later tags are ignored. A market tag starts a MarketInfo, its child tags fill it, and
         * its end tag adds it.
         */
        public void parse2(String response) {
            Logger.info("UpdateManager", "parse()");
            UpdateResponse.MarketInfo marketInfo = null;
            if (StringUtils.isEmpty(response)) {
                return;
            }
            try {
                XmlPullParserFactory pullParserFactory = XmlPullParserFactory
                        .newInstance();
                XmlPullParser parser = pullParserFactory.newPullParser();
                StringReader sr = new StringReader(response);
                parser.setInput(sr);
                int eventType = parser.getEventType();
                String nodeName;
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    nodeName = parser.getName();
                    switch (eventType) {
                        case XmlPullParser.START_DOCUMENT:

                            break;
                        case XmlPullParser.START_TAG:
                            if (nodeName.equals("response")) {
                                responseCode = parser.getAttributeValue(null, "rc")
                                        .toString();
                                if (responseCode != null
                                        && "0".equalsIgnoreCase(responseCode)) {
                                    if (updateResponse != null) {
                                        updateResponse.clear();
                                        updateResponse = null;
                                    }
                                    updateResponse = new UpdateResponse();
                                }
                                break;


                            } else if (nodeName.equals("uri")) {
                                String downloadUri = parser.nextText();
                                if (downloadUri != null && updateResponse != null) {
                                    updateResponse.setDownloadUrl(downloadUri);
                                    Logger.info("UpdateManager", "Network downloadURL=" + downloadUri);
                                }
                            } else if (nodeName.equals("apk_version")) {  //App版本号
                                version = parser.nextText();
                                if (version != null && updateResponse != null) {
                                    updateResponse.setVersion(version);
                                }
                            } else if (nodeName.equals("apk_versionCode")) {  //App版本号
                                versionCode = parser.nextText();
                                if (versionCode != null && updateResponse != null) {
                                    updateResponse.setVersionCode(versionCode);
                                }
                            } else if (nodeName.equals("apk_updateDesc")) {
                                updateDesc = parser.nextText();
                                if (updateDesc != null && updateResponse != null) {
                                    updateResponse.setChangeLog(updateDesc);
                                }
                            } else if (nodeName.equals("notify")) {
                                // Both attributes of the notify tag are copied into the response.
                                String notifyid = parser.getAttributeValue(null, "notifyid").toString();
                                if (notifyid != null && updateResponse != null) {
                                    updateResponse.setNotifyId(notifyid);
                                }
                                String level = parser.getAttributeValue(null, "level").toString();
                                if (level != null && updateResponse != null) {
                                    updateResponse.setLevel(level);
                                }
                            } else if (nodeName.equals("message")) {
                                String msg = parser.nextText();
                                if (msg != null && updateResponse != null) {
                                    updateResponse.setMessage(msg);
                                }
                            } else if (nodeName.equals("market")) {
                                if (updateResponse != null) {
                                    marketInfo = updateResponse.new MarketInfo();
                                    marketInfo.name = parser.getAttributeValue(null, "name").toString();
                                }
                            } else if (nodeName.equals("description")) {
                                if (marketInfo != null) {
                                    marketInfo.description = parser.nextText();
                                }
                            } else if (nodeName.equals("url")) {
                                if (marketInfo != null) {
                                    marketInfo.url = parser.nextText();
                                }
                            } else if (nodeName.equals("thumbnail")) {
                                if (marketInfo != null) {
                                    marketInfo.thumbnail = parser.nextText();
                                }
                            }
                            break;
                        case XmlPullParser.END_TAG:
                            if (nodeName.equals("market")) {
                                // Market entries whose app is not installed are dropped. For
                                // example, a reply listing two markets with one installed keeps
                                // one entry.
                                if (updateResponse != null && marketInfo != null && isAppInstalled(activity, marketInfo.name)) {
                                    updateResponse.addMarket(marketInfo);
                                }
                            }
                            break;
                        default:
                            break;
                    }
                    eventType = parser.next();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The result's type depends on the method: an ApkInfo, an ArrayList of ApkInfo, a String URL,
     * or null on failure.
     */
    public interface ResultCallback {
        void onResult(Object result);
    }
}
