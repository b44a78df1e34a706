/*
 * Adapts the group-list request callback to a KasImCallback: a non-null result goes to onResult,
 * while a null result or an error response goes to onError, and each case is logged under the
 * ChatManager tag.
 */
package com.jalvebex.miroro.im;

import com.jalvebex.miroro.utils.KasLog;

import tv.miroro.im.client.ErrorResponse;
import tv.miroro.im.client.json.SimpleJSONObject;
import tv.miroro.im.client.message.category.FlowWrapper;
import tv.miroro.im.client.message.category.relation.group.GetOwnGroupListCallback;

class OwnGroupListCallback implements GetOwnGroupListCallback {
    /**
     * May be null; every forwarding call checks it first, so without it outcomes are only logged.
     */
    KasImCallback callback;

    @Override
    public void onSuccess(FlowWrapper<SimpleJSONObject> data) {
        // A null payload is reported as failure with code -1 and no message.
        if (data == null) {
            if (callback != null) {
                callback.onError(-1, null);
            }
            KasLog.error("ChatManager", "get his own groups failed, data is null ");

        } else {
            if (callback != null) {
                callback.onResult(data);
            }
            KasLog.info("ChatManager", "get his own groups failed, data is null ");
        }
    }

    @Override
    public void onError(ErrorResponse errorResponse) {
        KasLog.error("ChatManager", "get his groups error  code=" + errorResponse.getErrorCode()
                + " error=" + errorResponse.getErrorMessage());
        if (callback != null) {
            // Passes the response's own code and message through unchanged.
            callback.onError(errorResponse.getErrorCode(), errorResponse.getErrorMessage());
        }
    }
}
