package com.jalvebex.miroro.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import tv.miroro.hades.model.ShareInfo;

/**
 * 分享：用系统的分享面板发出标题和正文
 */
public class ShareUtils {

    /**
     * @param type      被分享对象的类型（8 动态 ...）
     * @param targetKey 被分享对象的id
     * @param dataInfo  统计用的来源参数（json）
     */
    public static void share(Context context, String type, String targetKey, ShareInfo info, String dataInfo, boolean landscape) {
        if (context == null || info == null) {
            return;
        }
        StringBuilder text = new StringBuilder();
        if (!TextUtils.isEmpty(info.mTitle)) {
            text.append(info.mTitle);
        }
        if (!TextUtils.isEmpty(info.mContent)) {
            if (text.length() > 0) {
                text.append('\n');
            }
            text.append(info.mContent);
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, info.mTitle);
        send.putExtra(Intent.EXTRA_TEXT, text.toString());
        Intent chooser = Intent.createChooser(send, info.mTitle);
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }
}
