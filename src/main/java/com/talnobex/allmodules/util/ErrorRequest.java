package com.talnobex.allmodules.util;

import android.app.Activity;
import android.os.Build;

/**
 * 组装错误上报的内容
 */
public class ErrorRequest {

    public static ErrorParams getError(Activity activity) {
        ErrorParams error = new ErrorParams();
        error.appId = Constant.appId;
        error.packageName = activity.getPackageName();
        error.sdkVersion = Constant.VERSION_2;
        error.model = Build.MODEL;
        error.osVersion = String.valueOf(Build.VERSION.SDK_INT);
        return error;
    }
}
