package com.talnobex.allmodules.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.util.DisplayMetrics;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.TimeZone;

/**
 * 广告请求的设备信息（Constant.getHeadBean）：屏幕、网络、运营商、设备标识与应用；取不到的项为空串
 */
public class WmUtils {

    /**
     * 分辨率，如 "1080*1920"；widthFirst 为 false 时高在前
     */
    public static String getResolution(Activity activity, boolean widthFirst) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        return widthFirst ? metrics.widthPixels + "*" + metrics.heightPixels : metrics.heightPixels + "*" + metrics.widthPixels;
    }

    public static String getDensity(Activity activity) {
        return String.valueOf(activity.getResources().getDisplayMetrics().density);
    }

    /**
     * Configuration.ORIENTATION_PORTRAIT（1）或 ORIENTATION_LANDSCAPE（2）
     */
    public static int getOrientation(Activity activity) {
        return activity.getResources().getConfiguration().orientation;
    }

    /**
     * 当前网络："wifi"、"mobile"，无网络时为空串
     */
    public static String fillNetworkInfo(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "";
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }

    public static String fillMcc(Context context) {
        String operator = telephony(context).getNetworkOperator();
        return operator == null || operator.length() < 3 ? "" : operator.substring(0, 3);
    }

    public static String fillMnc(Context context) {
        String operator = telephony(context).getNetworkOperator();
        return operator == null || operator.length() < 4 ? "" : operator.substring(3);
    }

    @SuppressWarnings("deprecation")
    public static String getIMEI(Context context) {
        try {
            String imei = telephony(context).getDeviceId();
            return imei == null ? "" : imei;
        } catch (SecurityException e) {
            return "";
        }
    }

    public static String fillMacAddress(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        String mac = wifi == null || wifi.getConnectionInfo() == null ? null : wifi.getConnectionInfo().getMacAddress();
        return mac == null ? "" : mac;
    }

    public static String fillAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String getOperator(Context context) {
        String name = telephony(context).getNetworkOperatorName();
        return name == null ? "" : name;
    }

    /**
     * "1" 手机，"2" 平板（大屏）
     */
    public static String getDeveicType(Context context) {
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE ? "2" : "1";
    }

    public static String getTimeZone() {
        return TimeZone.getDefault().getID();
    }

    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /**
     * 本机的 IPv4 地址（第一块非回环网卡），没有时为空串
     */
    public static String getIpAndMacAddress() {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address.getAddress().length == 4) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // 无网卡信息
        }
        return "";
    }

    /**
     * 所在基站的小区 id，取不到时为空串
     */
    @SuppressWarnings("deprecation")
    public static String getCellularId(Context context) {
        try {
            Object location = telephony(context).getCellLocation();
            return location instanceof GsmCellLocation ? String.valueOf(((GsmCellLocation) location).getCid()) : "";
        } catch (SecurityException e) {
            return "";
        }
    }

    private static TelephonyManager telephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }
}
