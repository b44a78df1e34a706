/*
 * Works out which carrier or network kind the device uses, from the active connection plus the
 * operator name TelephonyManager shows, from an IMSI passed in, or from the IMSI in Agent's device
 * information. Results are short codes such as "CM", "CU", "CT", "wifi", "none" or "Unknown", or a
 * Carrier holding one of the English name constants that getCode and getChineseName translate.
 * nameFromImsi, codeFromImsi and getCarrier repeat the same IMSI prefix groups, so a change to one
 * group must be made in all three.
 */
package com.tm.sdk.model;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.tm.sdk.proxy.Agent;
import com.tm.sdk.utils.MatoLog;
import com.tm.sdk.utils.MatoUtil;

import java.text.MessageFormat;

/**
 * 运营商
 */
public class Carrier {
    private static final String TAG = "Carrier";

    private static final String UNKNOWN = "Unknown";
    private static final String CHINAMOBILE = "ChinaMobile";
    private static final String CHINAUNICOM = "ChinaUnicom";
    private static final String CHINATELECOM = "ChinaTelecom";

    public static String nameFromContext(Context context) {
        String result;
        ConnectivityManager cm = MatoUtil.getConnectivityManager(context);
        NetworkInfo activeNetwork;
        // Without the ACCESS_NETWORK_STATE permission this throws SecurityException, and the
        // method returns "Unknown" instead of failing.
        try {
            activeNetwork = cm.getActiveNetworkInfo();
        } catch (SecurityException e) {
            Log.w(TAG, "Cannot determine network state. Enable android.permission.ACCESS_NETWORK_STATE in your manifest.");
            return UNKNOWN;
        }
        // No active network, or one not connected, gives "none".
        if(activeNetwork != null && activeNetwork.isConnected()) {
            switch (activeNetwork.getType()) {

                // Every mobile network type takes its code from the operator name.
                case ConnectivityManager.TYPE_MOBILE:
                case ConnectivityManager.TYPE_MOBILE_MMS:
                case ConnectivityManager.TYPE_MOBILE_SUPL:
                case ConnectivityManager.TYPE_MOBILE_DUN:
                case ConnectivityManager.TYPE_MOBILE_HIPRI:
                    result = nameFromTelephonyManager(context);
                    break;

                // WiMAX, Bluetooth and Ethernet links are reported as "wifi" too, meaning not a
                // mobile carrier.
                case ConnectivityManager.TYPE_WIFI:
                case ConnectivityManager.TYPE_WIMAX:
                case ConnectivityManager.TYPE_BLUETOOTH:
                case ConnectivityManager.TYPE_ETHERNET:
                    result = "wifi";
                    break;

                default:
                    MatoLog.w(TAG, MessageFormat.format("Unknown network type: {0} [{1}]", activeNetwork.getTypeName(), activeNetwork.getType()));
                    result = UNKNOWN;
                    break;
            }
        }
        else {
            result = "none";
        }
        return result;
    }

    private static String nameFromTelephonyManager(Context context) {
        // Any exception while reading the operator name leaves the result "Unknown".
        String result = UNKNOWN;
        try {
            TelephonyManager telephonyManager = MatoUtil.getTelephonyManager(context);
            String carrierName = telephonyManager.getNetworkOperatorName();
            if (TextUtils.isEmpty(carrierName)) {
                result = UNKNOWN;
            } else {
                boolean isOnEmulator = android.os.Build.PRODUCT.equals("google_sdk") ||
                        android.os.Build.PRODUCT.equals("sdk") ||
                        android.os.Build.PRODUCT.equals("sdk_x86") ||
                        android.os.Build.FINGERPRINT.startsWith("generic");

                // The name "Android" maps to "wifi" only when the build properties match an
                // emulator; on other devices it falls through to "Unknown".
                if (carrierName.equals("Android") && isOnEmulator) {
                    result = "wifi";
                } else if(carrierName.equalsIgnoreCase("China Mobile")
                        || carrierName.equalsIgnoreCase("CMCC")
                        || carrierName.equalsIgnoreCase("中国移动")
                        || carrierName.equalsIgnoreCase("ChinaMobile")
                        || carrierName.equalsIgnoreCase("china-mobile")){
                    result = "CM";
                } else if (carrierName.equalsIgnoreCase("CHN-UNICOM")
                        || carrierName.equalsIgnoreCase("CUNT")
                        || carrierName.equalsIgnoreCase("中国联通")
                        || carrierName.equalsIgnoreCase("ChinaUnicom")
                        || carrierName.equalsIgnoreCase("China Unicom")
                        || carrierName.equalsIgnoreCase("China-Unicom")){
                    result = "CU";
                } else if (carrierName.equalsIgnoreCase("CHINANET")
                        || carrierName.equalsIgnoreCase("ChinaTelecom")
                        || carrierName.equalsIgnoreCase("中国电信")
                        || carrierName.equalsIgnoreCase("China Telecom")
                        || carrierName.equalsIgnoreCase("China-Telecom")){
                    result = "CT";
                } else {
                    result = UNKNOWN;
                }
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * imsi must not be null; a prefix outside the three groups gives "Unknown". Example: an IMSI
     * starting "46001" gives "CU".
     */
    public static String nameFromImsi(String imsi) {
        String result;
        if (imsi.startsWith("46000") || imsi.startsWith("46002") || imsi.startsWith("46004")
                || imsi.startsWith("46007") || imsi.startsWith("46020")) {
            result = "CM";
        } else if (imsi.startsWith("46001") || imsi.startsWith("46006") || imsi.startsWith("46009")) {
            result = "CU";
        } else if (imsi.startsWith("46003") || imsi.startsWith("46005") || imsi.startsWith("46011")) {
            result = "CT";
        } else {
            result = "Unknown";
        }
        return result;
    }

    /**
     * Same groups as nameFromImsi but returns the codes "00", "01" or "03"; an IMSI starting
     * "46011" gives "03".
     */
    public static String codeFromImsi(String imsi) {
        String result;
        if (imsi.startsWith("46000") || imsi.startsWith("46002") || imsi.startsWith("46004")
                || imsi.startsWith("46007") || imsi.startsWith("46020")) {
            result = "00";
        } else if (imsi.startsWith("46001") || imsi.startsWith("46006") || imsi.startsWith("46009")) {
            result = "01";
        } else if (imsi.startsWith("46003") || imsi.startsWith("46005") || imsi.startsWith("46011")) {
            result = "03";
        } else {
            result = "Unknown";
        }
        return result;
    }

    /**
     * Always one of the four name constants, since only getCarrier builds instances.
     */
    private final String mName;

    private Carrier(String name) {
        mName = name;
    }

    public String getCode() {
        String code;
        if (mName.equals(CHINAMOBILE)) {
            code = "CM";
        } else if (mName.equals(CHINAUNICOM)) {
            code = "CU";
        } else if (mName.equals(CHINATELECOM)) {
            code = "CT";
        } else {
            code = UNKNOWN;
        }
        return code;
    }

    public String getName() {
        return mName;
    }

    public String getChineseName() {
        String name;
        if (mName.equals(CHINAMOBILE)) {
            name = "中国移动";
        } else if (mName.equals(CHINAUNICOM)) {
            name = "中国联通";
        } else if (mName.equals(CHINATELECOM)) {
            name = "中国电信";
        } else {
            name = UNKNOWN;
        }
        return name;
    }

    public static Carrier getCarrier() {
        String imsi = Agent.getDeviceInformation().getImsi();
        // An IMSI of "Unknown" matches no prefix either, so this check only returns early with the
        // same result.
        if (imsi.equals(UNKNOWN)) {
            return new Carrier(UNKNOWN);
        }

        if (imsi.startsWith("46000") || imsi.startsWith("46002") || imsi.startsWith("46004")
                || imsi.startsWith("46007") || imsi.startsWith("46020")) {
            return new Carrier(CHINAMOBILE);
        } else if (imsi.startsWith("46001") || imsi.startsWith("46006") || imsi.startsWith("46009")) {
            return new Carrier(CHINAUNICOM);
        } else if (imsi.startsWith("46003") || imsi.startsWith("46005") || imsi.startsWith("46011")) {
            return new Carrier(CHINATELECOM);
        } else {
            return new Carrier(UNKNOWN);
        }
    }
}
