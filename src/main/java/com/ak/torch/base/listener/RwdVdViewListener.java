/*
 * Callback contract for a video view: readiness, errors with an optional type and message, layout
 * and size changes, progress and mute toggles.
 */
package com.ak.torch.base.listener;

import android.graphics.Point;
import android.view.View;

public interface RwdVdViewListener {

    void onViewReady(View view);

    void onError(String msg);

    void onErrorDetail(String msg, int errType, String errMsg);

    /**
     * Visibility and size arrive as Points, each packing two integer values.
     */
    void onViewLayoutChanged(View view, Point visibility, Point size);

    void onProgressChanged(int msec);

    void onMuteChanged(boolean isMute);

    void onSizeChanged(int width, int height);
}
