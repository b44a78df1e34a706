package com.jalvebex.miroro.widget.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * Base of the slide-up menus (gift panel, his-news detail): a menu view over a mask; a tap on the
 * mask hides the menu. Subclasses inflate maskView and menuView and add them once (viewsAdded).
 */
public class KasBaseMenuView extends RelativeLayout implements View.OnClickListener {

    /** Told when the menu is hidden and when it is shown. */
    public interface VisibilityListener {
        void onHidden();

        void onShown();
    }

    /** The host's callback for the menu's visibility. */
    public interface MenuCallback {
        void onMenuVisibilityChanged(KasBaseMenuView menu, boolean shown);
    }

    protected Context hostContext;
    protected View maskView;
    protected View menuView;
    protected boolean viewsAdded = false;
    /** The panel a subclass inflates once; initialized marks its views as wired. */
    protected View rootView;
    protected boolean initialized = false;
    private boolean showing = false;
    private VisibilityListener visibilityListener;
    private MenuCallback menuCallback;

    public KasBaseMenuView(Context context) {
        super(context);
        hostContext = context;
    }

    public KasBaseMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        hostContext = context;
    }

    public KasBaseMenuView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        hostContext = context;
    }

    public void setVisibilityListener(VisibilityListener listener) {
        visibilityListener = listener;
    }

    public void setMenuListener(MenuCallback callback) {
        menuCallback = callback;
    }

    /** True from show() until hide(); a menu is not showing before its first show(). */
    public boolean isShowing() {
        return showing;
    }

    public void show() {
        showing = true;
        setVisibility(VISIBLE);
        onShow();
    }

    public void hide() {
        if (!showing) {
            return;
        }
        showing = false;
        setVisibility(GONE);
        onHide();
    }

    /** Refreshes the menu's contents; subclasses with their own items extend it. */
    public void refreshMenu() {
        if (menuView != null) {
            menuView.invalidate();
        }
    }

    public void onShow() {
        if (visibilityListener != null) {
            visibilityListener.onShown();
        }
        if (menuCallback != null) {
            menuCallback.onMenuVisibilityChanged(this, true);
        }
    }

    public void onHide() {
        if (visibilityListener != null) {
            visibilityListener.onHidden();
        }
        if (menuCallback != null) {
            menuCallback.onMenuVisibilityChanged(this, false);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == maskView) {
            hide();
        }
    }
}
