package com.jalvebex.miroro.widget.circlefloatingactionmenu.animation;

import android.animation.Animator;
import android.graphics.Point;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.jalvebex.miroro.widget.circlefloatingactionmenu.CircleMenu;

/**
 * 菜单展开、收起动画的基类。展开前菜单项已放在中心点，动画结束后落到各自位置；
 * 收起动画结束后菜单项从界面移除。
 */
public abstract class MenuAnimationBase {

    public enum State {
        OPENING, CLOSING
    }

    protected CircleMenu menu;
    private boolean animating = false;

    public void setMenu(CircleMenu menu) {
        this.menu = menu;
    }

    public boolean isAnimating() {
        return animating;
    }

    public void open(Point start) {
        start();
    }

    public void close(Point start) {
        start();
    }

    private void start() {
        if (menu == null) {
            throw new NullPointerException("MenuAnimator needs a menu before it animates");
        }
        animating = true;
    }

    public abstract boolean isOpened();

    protected abstract void setOpened(boolean opened);

    /**
     * 展开结束：清掉平移，把菜单项固定在目标位置；收起结束：从界面移除
     */
    protected void onItemAnimationEnd(CircleMenu.Item item, State state) {
        item.view.setTranslationX(0);
        item.view.setTranslationY(0);
        item.view.setScaleX(1);
        item.view.setScaleY(1);
        if (state == State.OPENING) {
            item.view.setAlpha(1);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) item.view.getLayoutParams();
            params.setMargins(item.x, item.y, 0, 0);
            item.view.setLayoutParams(params);
        } else {
            ViewGroup parent = (ViewGroup) item.view.getParent();
            if (parent != null) {
                parent.removeView(item.view);
            }
        }
    }

    protected class EndListener implements Animator.AnimatorListener {
        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            animating = false;
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            animating = false;
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    }
}
