package com.jalvebex.miroro.im.widget.floatwindow;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * The floating IM icon: a round badge in an overlay window at the screen's right edge that shows
 * the unread message count. Adding the window fails without the overlay permission; it is then
 * tried again on the next show().
 */
public class FloatIMIcon {

    private final WindowManager windowManager;
    private TextView badge;
    private boolean added = false;

    public FloatIMIcon(Context context) {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        badge = new TextView(context);
        badge.setGravity(Gravity.CENTER);
        badge.setTextColor(Color.WHITE);
        badge.setText("IM");
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(Color.rgb(0xC6, 0x28, 0x28));
        badge.setBackground(circle);
    }

    /**
     * The badge can show a count until the icon is destroyed.
     */
    public boolean canShowUnread() {
        return badge != null;
    }

    public void setUnreadCount(int count) {
        if (badge != null) {
            badge.setText(count > 99 ? "99+" : count > 0 ? String.valueOf(count) : "IM");
        }
    }

    public void show() {
        if (badge == null || added) {
            return;
        }
        int size = (int) (48 * badge.getResources().getDisplayMetrics().density);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(size, size,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        try {
            windowManager.addView(badge, params);
            added = true;
        } catch (RuntimeException e) {
            added = false;
        }
    }

    public void hide() {
        if (badge != null && added) {
            windowManager.removeView(badge);
            added = false;
        }
    }

    public void destroy() {
        hide();
        badge = null;
    }
}
