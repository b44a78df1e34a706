/*
 * Turns single clicks into a double-click callback: a second click within 600 ms of the previous
 * one calls onDoubleClick, and resetting the stored time makes a third quick click start a new
 * pair.
 */
package tv.miroro.zues;

import android.view.View;

public abstract class DoubleClickListener implements View.OnClickListener {
    public static final int DOUBLE_CLICK_INTERVAL = 600;
    private long lastClickTime = 0;

    @Override
    public void onClick(View v) {
        long currentTime = System.currentTimeMillis();
        if ((currentTime - lastClickTime) < DOUBLE_CLICK_INTERVAL) {
            lastClickTime = 0;
            onDoubleClick(v);
        } else {
            lastClickTime = currentTime;
        }
    }

    /**
     * 真正Click的处理逻辑。
     *
     * @param v view
     */
    public abstract void onDoubleClick(View v);

}
