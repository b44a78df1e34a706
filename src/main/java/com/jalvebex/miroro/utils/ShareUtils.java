package com.jalvebex.miroro.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.text.TextUtils;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.im.message.content.NavContent;
import com.jalvebex.miroro.login.LoginManager;
import com.jalvebex.miroro.view.activity.im.ShareToIMActivity;

import tv.miroro.hades.model.ShareInfo;
import tv.miroro.zues.utils.StringUtils;

/**
 * 分享：用系统的分享面板发出标题和正文；登录后面板里还有私信，分享给好友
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
        if (LoginManager.getInstance().isLoggedIn()) {
            NavContent content = new NavContent();
            content.navItem.setType(StringUtils.toInt(type, -1));
            content.navItem.setTargetKey(targetKey);
            content.navItem.setName(info.mTitle);
            content.navItem.setDesc(info.mContent);
            content.navItem.setCover(info.mThumbnail);
            Intent im = new Intent(context, ShareToIMActivity.class);
            im.putExtra("sharecontent", content);
            im.putExtra("autostartim", false);
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{
                    new LabeledIntent(im, context.getPackageName(), context.getString(R.string.share_to_im), 0)});
        }
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }
}
