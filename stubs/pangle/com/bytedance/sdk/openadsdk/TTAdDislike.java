// Stand-in for ByteDance's Pangle ad SDK (com.bytedance.sdk.openadsdk; not served here): ad services are not rebuilt.
package com.bytedance.sdk.openadsdk;

public interface TTAdDislike {
    interface DislikeInteractionCallback {
        void onSelected(int position, String value);

        void onCancel();
    }
}
