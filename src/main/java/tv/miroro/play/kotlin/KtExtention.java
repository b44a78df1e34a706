package tv.miroro.play.kotlin;

import android.content.Context;
import android.graphics.Point;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.jalvebex.miroro.KasConfigManager;

import tv.miroro.zues.utils.DeviceUtils;

/**
 * 用应用的 Context 取资源和屏幕尺寸，供不带 Context 的代码使用
 */
public class KtExtention {

    private static Context context() {
        return KasConfigManager.application;
    }

    public static String getString(int resId) {
        return context().getString(resId);
    }

    public static int getColor(int resId) {
        return ContextCompat.getColor(context(), resId);
    }

    public static int dimenPx(int resId) {
        return context().getResources().getDimensionPixelSize(resId);
    }

    public static Point screenSize() {
        return DeviceUtils.getScreenSize(context());
    }

    /** message 为空时用 resId 对应的文字 */
    public static String messageOrDefault(String message, int resId) {
        return TextUtils.isEmpty(message) ? getString(resId) : message;
    }
}
