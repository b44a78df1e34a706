/*
 * Handles the text read from a QR code. Only text containing "qr/check-login" is acted on: a
 * logged-in user is taken to ScanLoginActivity with the scanned text as the "url" extra. Other
 * non-empty text shows a not-supported toast.
 */
package com.jalvebex.miroro.toolkit.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.zxing.client.android.CaptureBridge;
import com.jalvebex.miroro.R;
import com.jalvebex.miroro.utils.KasUtil;
import com.jalvebex.miroro.view.activity.login.ScanLoginActivity;

import tv.miroro.zues.utils.T;

/**
 * @ Description:
 * 二维码扫描实现类
 */
public class CaptureBridgeImpl implements CaptureBridge {
    /**
     * The activity given to the constructor, used to start screens and show toasts.
     */
    private Context context;

    public CaptureBridgeImpl(Activity activity) {
        this.context = activity;
    }

    @Override
    public boolean handleResult(String url) {
        if (!TextUtils.isEmpty(url)) {
            if (url.contains("qr/check-login")) {
                // With null as the second argument; when the check fails no screen is opened, but
                // false is still returned.
                if (KasUtil.checkLogin(context, null)) {
                    Intent intent = new Intent(context, ScanLoginActivity.class);
                    intent.putExtra("url", url);
                    context.startActivity(intent);
                }
                return false;
            } else {
                T.show(context, R.string.str_not_support);
            }
        }
        // Reached for empty text and for unsupported text; only login codes return false.
        return true;
    }
}
