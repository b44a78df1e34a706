/*
 * Maps an ad-source key to a processor class name and builds that processor by reflection. It
 * returns null when the key is unknown or when construction fails.
 */
package com.talnobex.allmodules.helper;

import android.app.Activity;
import android.text.TextUtils;

import com.talnobex.common.AbstractWMSDKProcessor;

import java.lang.reflect.Constructor;

public class ChooseSdkUtils {

    /**
     * This is a static slot overwritten on every call, so it holds only the most recent result.
     */
    private static AbstractWMSDKProcessor processer;

    public static AbstractWMSDKProcessor getCheckSdkProgress(Activity activity, String adSource){

        try {
            String classStr="";
            // A null adSource makes the String switch throw NullPointerException, which the catch
            // turns into a null return.
            switch (adSource) {
                case "guangdiantong":
                    classStr="com.talnobex.gdt.TengxunWMSDKProcesser";
                    break;
                case "baidu":
                    classStr="com.talnobex.bd.BaiduWMSDKProcesser";
                    break;
                case "google_AdMob":
                    classStr="com.talnobex.admob.AdmobWMSDKProcesser";
                    break;
                case "xunfei":
                    classStr="com.talnobex.xunfei.XunfeiWMSDKProcesser";
                    break;
                case "inmobi":
                    classStr="com.talnobex.inmobi.InmobiWMSDKProcesser";
                    break;
            }

            // An unmatched key leaves classStr empty and returns null without any reflection.
            if (TextUtils.isEmpty(classStr)){
                processer=null;
                return processer;
            }

            // 通过反射加载对应广告平台的处理类
            Constructor<?> constructor= Class.forName(classStr).getConstructor(Activity.class);
             // The class must be on the classpath and expose a public constructor taking an
             // Activity; otherwise the exception is caught and null is returned.
             processer= (AbstractWMSDKProcessor) constructor.newInstance(activity);
        } catch (Exception e) {
            processer=null;
            e.printStackTrace();
        }
        return processer;
    }
}
