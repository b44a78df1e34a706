package com.jalvebex.miroro.helper.qq;

import com.jalvebex.miroro.auth.LiveAuthManager;
import com.jalvebex.miroro.toolkit.tencent.model.QQAuthItem;
import com.jalvebex.miroro.view.activity.qq.QQAuthListActivity;

import java.util.ArrayList;
import java.util.List;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import tv.miroro.record.auth.AuthCallback;

/**
 * The QQ authorization list: the QQ account stored by ShareSDK, expired once its authorization
 * is no longer valid, and its renewal (a forced QQ authorization through LiveAuthManager).
 */
public class QQAuthHelper {
    public final List<QQAuthItem> dataList = new ArrayList<>();
    private QQAuthListActivity view;

    public void attach(QQAuthListActivity view) {
        this.view = view;
    }

    public void detach() {
        view = null;
    }

    public void loadData() {
        if (view == null) {
            return;
        }
        view.showLoadState(1);
        ShareSDK.initSDK(view);
        Platform qq = ShareSDK.getPlatform(QQ.NAME);
        PlatformDb db = qq.getDb();
        dataList.clear();
        if (db.getUserId() != null && !db.getUserId().isEmpty()) {
            QQAuthItem item = new QQAuthItem();
            item.uid = db.getUserId();
            item.nickname = db.getUserName();
            item.avatar = db.getUserIcon();
            item.expired = !qq.isAuthValid();
            dataList.add(item);
        }
        view.refreshList();
        view.showLoadState(dataList.isEmpty() ? 6 : 2);
    }

    /** Renews the first expired authorization. */
    public void authorize() {
        if (view == null) {
            return;
        }
        int position = -1;
        for (int i = 0; i < dataList.size() && position < 0; i++) {
            position = dataList.get(i).expired ? i : -1;
        }
        if (position < 0) {
            return;
        }
        final QQAuthItem item = dataList.get(position);
        final int index = position;
        LiveAuthManager.getInstance().authorizeQq(view, true, new AuthCallback() {
            @Override
            public void onSuccess(boolean isCache, String uid, String token, String expireTime, String name, String icon) {
                item.expired = false;
                if (view != null) {
                    view.onSnsAuthResult(true, item.nickname, index);
                }
            }

            @Override
            public void onFailure(String error) {
                if (view != null) {
                    view.onSnsAuthResult(false, item.nickname, index);
                }
            }
        });
    }
}
