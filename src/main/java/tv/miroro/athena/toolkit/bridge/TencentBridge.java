package tv.miroro.athena.toolkit.bridge;

import android.content.Context;

import tv.miroro.basis.router.facade.listener.SimpleCallback;

/**
 * Package-private. The QQ account services the host app offers the IM screens through IMBridge.
 */
interface TencentBridge {

    void queryTencent(int cid, int type, SimpleCallback callback);

    void bindQq(Context context, boolean isTip);

    void openQqAuth(String url);
}
