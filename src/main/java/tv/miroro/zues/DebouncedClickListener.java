package tv.miroro.zues;

import android.view.View;

/** A click listener that passes on one click and drops those that follow it within 500 ms. */
public abstract class DebouncedClickListener implements View.OnClickListener {

    public static final long INTERVAL = 500;

    private long lastClickTime = 0;

    @Override
    public void onClick(View v) {
        long now = System.currentTimeMillis();
        if (now - lastClickTime > INTERVAL) {
            lastClickTime = now;
            onDebouncedClick(v);
        }
    }

    public abstract void onDebouncedClick(View v);
}
