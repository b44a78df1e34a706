/*
 * Fluent toast contract: each setter returns a builder so calls chain, and show displays the
 * result.
 */
package tv.miroro.record.customview.toast;

import android.view.View;

public interface ToastBuilder {

    ToastBuilder setMargin(float horizontalMargin, float verticalMargin);

    ToastBuilder setGravity(int gravity, int xOffset, int yOffset);

    ToastBuilder setDuration(long duration);

    ToastBuilder setView(View view);

    void show();

}
