/*
 * Builds a JSON description of the device's active SIM subscriptions: a count, plus one entry per
 * subscription. Each entry holds a shortened carrier code, the subscriber ID, the slot index,
 * whether that slot is the default data slot, and the Base64-encoded phone number. The subscriber
 * ID and default data slot come from platform methods reached by reflection, which fall back to an
 * empty string or -1 on failure. Every string value passes through formatMaxLenString, which cuts
 * it to 64 characters, before it is stored.
 */
package com.tm.sdk.utils;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;

import java.lang.reflect.Method;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class IMSIManager {

    /**
     * Returns an empty object below API 22, or when READ_PHONE_STATE is required (app and device
     * both at API 23 or higher) but not granted. Any exception is printed and the object built so
     * far is returned, so count can be present without simCardS.
     */
    public static JSONObject getIMSIJsonArray(Context context){
        JSONObject jsonSimCardS = new JSONObject();
        try {
            if(Build.VERSION.SDK_INT < 22)
                return jsonSimCardS;

            SubscriptionManager sManager = SubscriptionManager.from(context);
            boolean getPermit = true;
            if (context.getApplicationInfo().targetSdkVersion >= 23 && Build.VERSION.SDK_INT >= 23
                    && context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE)
                    != PackageManager.PERMISSION_GRANTED)
                getPermit = false;
            if (getPermit){
                jsonSimCardS.put("count",sManager.getActiveSubscriptionInfoCount());

                JSONArray jsonArray = new JSONArray();
                // Fetched once before the loop; it is -1 if the reflective call fails.
                int dataCardId = getDefaultDataPhoneId(context);

                List<SubscriptionInfo> arraylist = sManager.getActiveSubscriptionInfoList();
                if (arraylist != null && arraylist.size() > 0) {
                    for (int i = 0; i < arraylist.size(); i++) {
                        JSONObject jsonCarrier = new JSONObject();
                        int phoneId = arraylist.get(i).getSimSlotIndex();
                        SubscriptionInfo subInfo = arraylist.get(i);
                        jsonCarrier.put("carrier",formatMaxLenString(64,
                                nameFromCarrierName(subInfo.getCarrierName().toString())));
                        jsonCarrier.put("imsi", formatMaxLenString(64,
                                getSubscriberId(subInfo.getSubscriptionId(),context)));
                        jsonCarrier.put("index",phoneId);
                        if(dataCardId == phoneId)
                            jsonCarrier.put("isDataCard",1);
                        else
                            jsonCarrier.put("isDataCard",0);
                        String phoneNumber = subInfo.getNumber();
                        if(!TextUtils.isEmpty(phoneNumber)){
                            // Encoded first and truncated afterwards, so a number whose Base64
                            // form exceeds 64 characters keeps only its first 64 encoded
                            // characters.
                            phoneNumber = Base64.encodeToString(phoneNumber.getBytes(),Base64.NO_WRAP);
                            jsonCarrier.put("phoneNumber",formatMaxLenString(64,phoneNumber));
                        }else{
                            jsonCarrier.put("phoneNumber","");
                        }
                        jsonArray.put(jsonCarrier);
                    }
                }
                jsonSimCardS.put("simCardS",jsonArray);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return jsonSimCardS;
    }

    /**
     * Looks up the int-argument overload of TelephonyManager.getSubscriberId by reflection and
     * calls it for subId. Any failure, including a missing method or an exception raised inside
     * invoke, yields an empty string.
     */
    public static String getSubscriberId(int subId,Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            Class clazz = Class.forName("android.telephony.TelephonyManager");
            Method method = clazz.getMethod("getSubscriberId", int.class);
            return (String) method.invoke(manager, subId);
        }catch (Exception e){
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Calls the declared no-argument getDefaultDataPhoneId on the SubscriptionManager instance by
     * reflection and unboxes its Integer result; any failure returns -1.
     */
    @TargetApi(22)
    public static int getDefaultDataPhoneId(Context context){
        try {
            SubscriptionManager manager = SubscriptionManager.from(context);
            Method method1 = manager.getClass().getDeclaredMethod("getDefaultDataPhoneId");
            return (Integer)method1.invoke(manager);
        }catch (Exception e){
            e.printStackTrace();
            return -1;
        }
    }


    /**
     * Null or empty names are returned as given. Otherwise three fixed Chinese name fragments are
     * checked in order, and the first one found replaces the whole name with CM, CU or CT. Names
     * containing none of them pass through unchanged.
     */
    public static String nameFromCarrierName(String carrierName) {
        if (TextUtils.isEmpty(carrierName))
            return carrierName;
        if (carrierName.contains("中国移动")) {
            carrierName = "CM";
        } else if (carrierName.contains("中国联通")) {
            carrierName = "CU";
        } else if (carrierName.contains("中国电信")) {
            carrierName = "CT";
        }
        return carrierName;
    }

    /**
     * Null or empty input becomes an empty string, and longer input is cut to its first maxLen
     * characters; for example, 70 characters with maxLen 64 keeps 64. Anything else is returned as
     * is.
     */
    public static String formatMaxLenString(int maxLen, String str) {
        if (!TextUtils.isEmpty(str)) {
            if (str.length() > maxLen)
                return str.substring(0, maxLen);
        }
        else {
            return "";
        }
        return str;
    }
}
