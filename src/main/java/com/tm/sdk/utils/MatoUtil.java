/*
 * Static helpers that read device, app and network facts: package metadata and the
 * signing-certificate MD5 through PackageManager, phone identifiers through TelephonyManager,
 * memory and CPU figures from /proc and /sys text files, display size, locale, connectivity and
 * per-app mobile traffic. The methods do not depend on each other's results and need no call
 * order. They share no state apart from the constant debug certificate name. Many of them catch
 * their own exceptions and fall back to an empty string, null, zero or false, so callers must read
 * those as "unknown". judgeServiceStatusChanged also posts a listener callback to the main thread.
 */
package com.tm.sdk.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.usage.NetworkStats;
import android.app.usage.NetworkStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.tm.sdk.proxy.Proxy;
import com.tm.sdk.proxy.TMCPListener;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.security.auth.x500.X500Principal;

public class MatoUtil {

    private static final String TAG = "MatoUtil";

    /**
     * Subject name of the default debug signing certificate. isDebuggable compares each signing
     * certificate's subject against it exactly, so a key with any other subject gives false.
     */
    private static final X500Principal DEBUG_DN = new X500Principal(
            "CN=Android Debug,O=Android,C=US");

    /**
     * Protected rather than private, so subclassing stays possible even though every member is
     * static.
     */
    protected MatoUtil() {
    }

    /**
     * 获取设备信息类
     */
    public static TelephonyManager getTelephonyManager(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public static ConnectivityManager getConnectivityManager (Context context) {
        return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public static WifiManager getWifiManager(Context context) {
        return (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    public static String getApkPath(Context context) {
        return context.getFilesDir().getAbsolutePath();
    }

    /**
     * Hashes only the first signing certificate's encoded bytes with Security.getSecurity, which
     * gives 32 lowercase hex characters. An unknown package or an empty signature array gives an
     * empty string, and a missing MD5 provider gives null.
     */
    public static String getSignedMD5(Context context) {
        PackageManager pm = context.getPackageManager();
        String packageName = getPackageName(context);
        String md5Str = "";
        try {
            PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            if (packageInfo != null) {
                if (packageInfo.signatures.length > 0) {
                    final byte[] signature = packageInfo.signatures[0].toByteArray();
                    md5Str = Security.getSecurity(signature);
                }
            }
        } catch (NameNotFoundException e) {
            MatoLog.w(TAG, e.toString());
            md5Str = "";
            e.printStackTrace();
        }
        return md5Str;
    }

    public static String getAppName(Context context){
        PackageManager pm = context.getPackageManager();
        String packageName = getPackageName(context);
        ApplicationInfo appInfo;
        // Starting from the package name means a failed lookup or a SecurityException still
        // returns a non-empty name.
        String appName = packageName;
        try {
            appInfo = pm.getApplicationInfo(packageName, 0);
            if(appInfo != null) {
                appName = pm.getApplicationLabel(appInfo).toString();
            }
        } catch (NameNotFoundException e) {
            MatoLog.w(TAG, e.toString());
        } catch (SecurityException e) {
            MatoLog.w(TAG, e.toString());
        }

        return appName;
    }

    /**
     * Returns null, not an empty string, when the package cannot be found.
     */
    public static String getAppVerion(Context context){
        PackageManager pm = context.getPackageManager();
        String appVersion = null;
        PackageInfo pkg;
        try {
            pkg = pm.getPackageInfo(context.getPackageName(), 0);
            if (pkg != null) {
                appVersion = pkg.versionName;
            }
        } catch (NameNotFoundException e) {
            MatoLog.e(TAG, "Could not determine package version");
        }

        return appVersion;
    }

    /**
     * Same lookup as getAppVerion, but turns the integer versionCode into text (12 becomes "12").
     * Returns null on failure.
     */
    public static String getAppVerionCode(Context context) {
        PackageManager pm = context.getPackageManager();
        String appVersionCode = null;
        PackageInfo pkg;
        try {
            pkg = pm.getPackageInfo(context.getPackageName(), 0);
            if (pkg != null) {
                appVersionCode = String.valueOf(pkg.versionCode);
            }
        } catch (NameNotFoundException e) {
            MatoLog.e(TAG, "Could not determine package version");
        }

        return appVersionCode;
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getIMEI(Context context) {
        // 获取到使用中sim卡的imei
        String imei = "";
        // Every exception is swallowed, including the SecurityException thrown when the
        // phone-state permission is missing. A null or empty ID is then normalised to "", so
        // callers never see null.
        try {
            TelephonyManager telephonyManager = getTelephonyManager(context);
            imei = telephonyManager.getDeviceId();
        } catch (Exception e) {
        }
        if (TextUtils.isEmpty(imei)) {
            imei = "";
        }
        return imei;
    }

    @TargetApi(23)
    public static String getIMSI(Context context) {
        String imsi = "";
        try {
            boolean checkSelfPermission = true;
            // The runtime check applies only when the app targets API 23+ and the device also runs
            // 23+. Otherwise the permission counts as granted at install time, and the ID is read
            // directly.
            if (context.getApplicationInfo().targetSdkVersion >= 23 && Build.VERSION.SDK_INT >= 23) {
                checkSelfPermission = context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
            }
            if (checkSelfPermission) {
                TelephonyManager telephonyManager = getTelephonyManager(context);
                // 获取sim卡唯一标识：IMSI
                imsi = telephonyManager.getSubscriberId();
            }
        } catch (Exception e) {
            e.printStackTrace();
            imsi = "";
        }
        if (TextUtils.isEmpty(imsi)) {
            imsi = "";
        }

        return imsi;
    }

    /**
     * Reads only the first line of /proc/meminfo, normally "MemTotal: 3891124 kB". Splitting on
     * whitespace puts the number at index 1, and dividing by 1024 gives whole megabytes, here
     * 3799. A non-numeric token leaves 0.
     */
    public static int getMemSize() {
        int memSize = 0;

        try {
            FileReader fr = new FileReader("/proc/meminfo");
            BufferedReader br = new BufferedReader(fr, 8192);
            String[] arrayOfString = br.readLine().split("\\s+");
            try {
                memSize = Integer.parseInt(arrayOfString[1]) / 1024;
            } catch (NumberFormatException e) {
            }
            br.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return memSize;
    }

    @SuppressLint("SimpleDateFormat")
    public static int getCpuFreq() {
        float cpuFreq = 0;
        int cpuFreqInt = 0;
        int freqDevider = 1024;
        final String freqFilePath = "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq";

        try {
            FileReader fr = new FileReader(freqFilePath);
            BufferedReader br = new BufferedReader(fr);
            String str = br.readLine();
            br.close();
            cpuFreq = Float.parseFloat(str) / freqDevider;
            cpuFreqInt = (int) cpuFreq;

        } catch (IOException e) {
            MatoLog.d(TAG, "can not get cur freq, try to get from /proc/cpuinfo");
            try {
                FileReader fr = new FileReader("/proc/cpuinfo");
                BufferedReader br = new BufferedReader(fr, 8192);
                br.readLine();
                String str = br.readLine();
                br.close();
                // If the second cpuinfo line has a different layout, the index or the parse throws
                // and 0 is returned.
                cpuFreq = Float.parseFloat(str.split("\\s+")[2]);
                cpuFreqInt = (int) cpuFreq;
            } catch (Exception e1) {
                MatoLog.getStackTraceString(e1, TAG);
            }
        } catch (NumberFormatException e) {
            MatoLog.getStackTraceString(e, TAG);
        }

        return cpuFreqInt;
    }

    @SuppressLint("SimpleDateFormat")
    public static String getCurrentTime() {
        // Minute-resolution local time with dashes between every field, so 14:05 ends in "-14-05".
        // A new formatter is built on each call, so no instance is shared between threads.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm");
        Date curDate = new Date(System.currentTimeMillis());
        return formatter.format(curDate);
    }

    @SuppressLint("SimpleDateFormat")
    public static String getCurrentTimeWithSS() {
        // Second-resolution local time in the default time zone, again with a formatter created
        // per call.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date curDate = new Date(System.currentTimeMillis());
        return formatter.format(curDate);
    }

    /**
     * format is width*height, for example 1280*720
     */
    public static String getResolution(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        // widthPixels and heightPixels follow the current orientation, so the same screen reports
        // 720*1280 in portrait and 1280*720 in landscape.
        int width = dm.widthPixels;
        int height = dm.heightPixels;

        return new StringBuffer().append(width).append("*").append(height).toString();
    }

    /**
     * Looks only at the first line of /proc/cpuinfo and matches case-sensitively, so "ARM" or
     * "Marvell" must appear there. A read failure returns false.
     */
    public static boolean isArmCpu() {
        String cpuStr = "";

        try {
            FileReader fr = new FileReader("/proc/cpuinfo");
            BufferedReader br = new BufferedReader(fr, 8192);
            cpuStr = br.readLine();
            br.close();
        } catch (Exception e) {
            MatoLog.w(TAG, e.getMessage());
            e.printStackTrace();
            return false;
        }

        return (cpuStr.contains("ARM") || cpuStr.contains("Marvell"));
    }

    public static String getCpuArch() {
        // Any ABI containing arm or ARM, such as armeabi-v7a or arm64-v8a, collapses to "arm";
        // other ABIs such as x86 are returned unchanged.
        String abi = Build.CPU_ABI;
        if (abi.contains("arm") || abi.contains("ARM")) {
            return "arm";
        } else {
            return abi;
        }
    }

    @SuppressWarnings("deprecation")
    public static boolean is3GWap(Context context) {
        boolean isWap = false;

        ConnectivityManager cm = getConnectivityManager(context);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni != null) {
            String str = ni.getExtraInfo();
            MatoLog.i("MAA", "The wap is: " + str);

            if (str != null
                    && (str.equalsIgnoreCase("3gwap") || str.equalsIgnoreCase("cmwap"))) {
                isWap = true;
            }
        }

        return isWap;
    }

    /* 网络是否已经连接，包括wifi */
    public static boolean isConnected(Context context) {
        ConnectivityManager connectivity = getConnectivityManager(context);
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        return (info == null ? false : info.isConnected());
    }

    /**
     * Parses each signing certificate as X.509 and stops at the first whose subject equals
     * DEBUG_DN. Lookup or parse failures leave the result false.
     */
    public static boolean isDebuggable(Context context) {
        boolean debuggable = false;

        try {
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature signatures[] = pinfo.signatures;

            for ( int i = 0; i < signatures.length; i++ ) {
                CertificateFactory cf = CertificateFactory.getInstance("X.509");

                ByteArrayInputStream stream = new ByteArrayInputStream(signatures[i].toByteArray());
                X509Certificate cert = (X509Certificate) cf.generateCertificate(stream);
                debuggable = cert.getSubjectX500Principal().equals(DEBUG_DN);
                if (debuggable)
                    break;
            }
        }
        catch (NameNotFoundException e) {
            // 忽略
        }
        catch (CertificateException e) {
            // 忽略
        }
        return debuggable;
    }

    /**
     * arm is always listed. x86 is added only when the asset wspx_x86.tmp can be opened, so
     * shipping that asset is what adds x86.
     */
    public static List<String> getSupportCpuList(Context context) {
        List<String> cpuList = new ArrayList<String>();
        cpuList.add("arm");
        try {
            InputStream input = context.getAssets().open("wspx_x86.tmp");
            cpuList.add("x86");
            input.close();
        } catch (IOException e) {
            MatoLog.i(TAG, "The sdk not support x86");
        }
        return cpuList;
    }

    /**
     * Performs a blocking DNS lookup and returns the address as text. Any failure returns null;
     * that includes the exception Android throws for network access on the main thread, which the
     * Throwable catch absorbs.
     */
    public static String getIpAddrByHost(String host) {
        String hostIp = null;
        try {
            InetAddress ia = InetAddress.getByName(host);
            hostIp = ia.getHostAddress();
        } catch (UnknownHostException e) {
            MatoLog.e(TAG, "unknown host: " + host);
            e.printStackTrace();
        } catch (Throwable e) {
            MatoLog.e(TAG, "unknown error: " + e.getMessage());
            e.printStackTrace();
        }
        return hostIp;
    }

    /**
     *
     * @return 是否为农历设置的地区
     */
    public static boolean isLunarSetting() {
        String language = getLanguageEnv();
        if (language != null && (language.trim().equals("zh-CN") || language.trim().equals("zh-TW"))) {
            return true;
        }
        return false;
    }

    @SuppressLint("DefaultLocale")
    private static String getLanguageEnv() {
        Locale l = Locale.getDefault();
        String language = l.getLanguage();
        String country = l.getCountry().toLowerCase();
        if ("zh".equals(language)) {
            if ("cn".equals(country)) {
                language = "zh-CN";
            } else if ("tw".equals(country)) {
                language = "zh-TW";
            }
        } else if ("pt".equals(language)) {
            if ("br".equals(country)) {
                language = "pt-BR";
            } else if ("pt".equals(country)) {
                language = "pt-PT";
            }
        }
        return language;
    }

    /**
     * These three lookup lists hold fixed lowercase values. Arrays.asList makes them fixed-size,
     * so callers cannot add to them.
     */
    public static List<String> getUseElfHookBrands() {
        return Arrays.asList(
                "xiaomi",
                "infocus",
                "lenovo",
                "go",
                "newman",
                "tcl",
                "samsung",
                "feixun",
                "9520",
                "pioneer",
                "k-touch",
                "lephone"
        );
    }

    public static List<String> getUseElfHookCpu() {
        return Arrays.asList(
                "mt6592",
                "qcom",
                "mt6752",
                "smdk4x12",
                "sc9830",
                "sc8830"
        );
    }

    public static List<String> getUseElfHookId() {
        return Arrays.asList(
                "jdq39",
                "kot49h",
                "ktu84p"
        );
    }

    /**
     * Lowercases the build's hardware name and build ID and requires an exact entry for each, one
     * in the CPU list and one in the ID list. A frequency above 0 just means the value is present.
     */
    public static boolean judgeUseElfHook() {
        int containHardware = Collections.frequency(MatoUtil.getUseElfHookCpu(), Build.HARDWARE.toLowerCase());
        int containId = Collections.frequency(MatoUtil.getUseElfHookId(), Build.ID.toLowerCase());
        return (containHardware > 0 && containId > 0);
    }

    /**
     * Caps the model name at 100 characters; shorter names are returned as they are.
     */
    public static String getBuildModel() {
        String model = Build.MODEL;
        if (model.length() > 100) {
            return model.substring(0, 100);
        } else {
            return model;
        }
    }

    /**
     * Returns {received, sent} bytes for this app's UID. Above API 26 it delegates to getTraffic.
     * Otherwise it scans the xt_qtaguid stats file and sums columns 5 and 7 of each row whose
     * column 3 is this UID and whose interface, in column 1, is not loopback or wlan. A missing
     * file or an error leaves zeros or partial sums.
     */
    public static long[] readStatsFile(Context context) {
        long[] traffic = new long[2];
        if (Build.VERSION.SDK_INT > 26) {
            traffic = getTraffic(context);
        } else {
            File file = new File("/proc/net/xt_qtaguid/stats");
            if (file.exists()) {
                try {
                    BufferedReader bufferedReader = new BufferedReader(new FileReader("/proc/net/xt_qtaguid/stats"));
                    PackageManager pm = context.getPackageManager();
                    ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
                    int uid = ai.uid;
                    String line;
                    while ((line = bufferedReader.readLine()) != null) {
                        if (line.contains(String.valueOf(uid))) {
                            String[] info = line.split(" ");
                            // The contains test above is only a cheap filter. This exact
                            // comparison stops UID 10123 from counting a row for UID 101234.
                            if (info.length > 0 && info[3].equals(String.valueOf(uid)) && !info[1].equals("lo") && !info[1].equals("wlan0") && !info[1].equals("wlan") && !info[1].equals("lo0")) {
                                traffic[0] += Long.valueOf(info[5]);
                                traffic[1] += Long.valueOf(info[7]);
                            }
                        }
                    }
                    bufferedReader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return traffic;
    }

    /**
     * Queries mobile usage for the current subscriber from time 0 to now, then walks the buckets
     * and adds the rx and tx bytes of those whose UID is this app's. A denied phone-state
     * permission or any exception returns {0, 0}.
     */
    public static long[] getTraffic(Context context) {
        long[] traffic = new long[2];
        if (context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_DENIED) {
            try {
                NetworkStatsManager networkStatsManager = (NetworkStatsManager) context.getSystemService(Context.NETWORK_STATS_SERVICE);
                TelephonyManager tm = MatoUtil.getTelephonyManager(context);
                String subsciberId = tm.getSubscriberId();
                NetworkStats.Bucket bucket = new NetworkStats.Bucket();
                int uid = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES).uid;
                NetworkStats networkStats = networkStatsManager.querySummary(ConnectivityManager.TYPE_MOBILE, subsciberId, (long) 0, System.currentTimeMillis());
                long rx = 0;
                long tx = 0;
                do {
                    networkStats.getNextBucket(bucket);
                    int currentUid = bucket.getUid();
                    if (currentUid == uid) {
                        rx += bucket.getRxBytes();
                        tx += bucket.getTxBytes();
                    }
                } while (networkStats.hasNextBucket());
                networkStats.close();
                traffic[0] = rx;
                traffic[1] = tx;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return traffic;
    }

    /**
     * Turns a state change into a listener callback: 1 to 0 reports false, 0 to 1 reports true,
     * and any other pair, including no change, is ignored. Posting to the main looper means the
     * listener runs on the UI thread whatever thread calls this.
     */
    public static void judgeServiceStatusChanged(final int oldState, final int state) {

        final TMCPListener listener = Proxy.getTMCPListener();
        if (listener != null) {
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (oldState == 1 && state == 0) {
                        listener.onServiceStatusChanged(false);
                    }
                    if (oldState == 0 && state == 1) {
                        listener.onServiceStatusChanged(true);
                    }
                }
            });
        }

    }

    /**
     * Stricter than isConnected: the active network must be both available and connected, and any
     * exception gives false instead of propagating.
     */
    public static boolean isNetworkConnected(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            if (null != networkInfo) {
                return !networkInfo.isAvailable() ? false : networkInfo.isConnected();
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Reads /proc/<pid>/cmdline, whose first line is the process name, such as a package name with
     * a ":suffix" for a secondary process. trim also strips trailing NUL padding, because it
     * removes every character up to U+0020. The finally block closes the reader on both paths, and
     * a failure returns null.
     */
    public static String getProcessName(int pid) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
            String processName = reader.readLine();
            if (!TextUtils.isEmpty(processName)) {
                processName = processName.trim();
            }
            return processName;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException exception) {
                exception.printStackTrace();
            }
        }
        return null;
    }

    public static boolean isMainProcess(Context context) {
        if (context == null) return false;
        // The main process is the one named exactly after the package. A ":suffix" process, a null
        // context or an unreadable cmdline all give false.
        return context.getPackageName().equals(getProcessName(android.os.Process.myPid()));
    }

}
