package tv.miroro.zues.widget.kpswitch.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import cn.dreamtobe.kpswitch.IPanelConflictLayout;
import cn.dreamtobe.kpswitch.util.KeyboardUtil;
import cn.dreamtobe.kpswitch.util.StatusBarHeightUtil;

/**
 * The root layout of a page with a keyboard/panel switch (kpswitch): when its height shrinks by a
 * keyboard's height the panel inside it hides, and when it grows back a panel the user opened
 * shows. Beyond the served library's root layout, the page tells it whether its status bar is
 * translucent (the height then comes from the visible window frame) and whether a navigation bar
 * may show or hide (a change of just the bar's height is then no keyboard).
 */
public class KPSwitchRootRelativeLayout extends RelativeLayout {
    private int oldHeight = -1;
    private boolean translucentStatus;
    private boolean navigationAware;
    private IPanelConflictLayout panelLayout;

    public KPSwitchRootRelativeLayout(Context context) {
        super(context);
    }

    public KPSwitchRootRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KPSwitchRootRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setIsTranslucentStatus(boolean translucentStatus) {
        this.translucentStatus = translucentStatus;
    }

    public void setNavigationAware(boolean navigationAware) {
        this.navigationAware = navigationAware;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        handleBeforeMeasure(MeasureSpec.getSize(heightMeasureSpec));
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void handleBeforeMeasure(int height) {
        if (translucentStatus && getFitsSystemWindows()) {
            Rect frame = new Rect();
            getWindowVisibleDisplayFrame(frame);
            height = frame.bottom - frame.top;
        }
        if (height < 0) {
            return;
        }
        if (oldHeight < 0) {
            oldHeight = height;
            return;
        }
        int offset = oldHeight - height;
        if (offset == 0 || Math.abs(offset) == StatusBarHeightUtil.getStatusBarHeight(getContext())
                || (navigationAware && Math.abs(offset) == navigationBarHeight())) {
            return;
        }
        oldHeight = height;
        IPanelConflictLayout panel = findPanel(this);
        if (panel == null || Math.abs(offset) < KeyboardUtil.getMinKeyboardHeight(getContext())) {
            return;
        }
        if (offset > 0) {
            // the keyboard takes the room: the panel goes
            panel.handleHide();
        } else if (panel.isKeyboardShowing() && panel.isVisible()) {
            panel.handleShow();
        }
    }

    private int navigationBarHeight() {
        int id = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? getResources().getDimensionPixelSize(id) : 0;
    }

    private IPanelConflictLayout findPanel(View view) {
        if (panelLayout != null) {
            return panelLayout;
        }
        if (view instanceof IPanelConflictLayout) {
            panelLayout = (IPanelConflictLayout) view;
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount() && panelLayout == null; i++) {
                findPanel(group.getChildAt(i));
            }
        }
        return panelLayout;
    }
}
