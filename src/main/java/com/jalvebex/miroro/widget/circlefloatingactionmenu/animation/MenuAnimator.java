/*
 * Animates a circle menu's item views out from a start point when it opens and back when it
 * closes, and keeps the opened flag that isOpened reports. The menu's state and subState fields
 * decide which list moves: the primary items in state 1, or one secondary list in state 2. close
 * always moves the primary items, plus a secondary list in state 3, and then resets state to 1 and
 * subState to 0. In each batch, EndListener is attached to the animator that finishes last.
 */
package com.jalvebex.miroro.widget.circlefloatingactionmenu.animation;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.graphics.Point;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.OvershootInterpolator;

import com.jalvebex.miroro.widget.circlefloatingactionmenu.CircleMenu;

import java.util.List;

public class MenuAnimator extends MenuAnimationBase {

    private boolean opened;
    private Animator openAnimator = null;

    public MenuAnimator() {
        setOpened(false);
    }

    @Override
    public boolean isOpened() {
        return opened;
    }

    @Override
    protected void setOpened(boolean opened) {
        this.opened = opened;
    }

    /**
     * Each item starts at scale 0 and alpha 0 and moves to its offset from start plus half its
     * size; for x=300, start.x=200 and width=60 the x target is 130. The overshoot interpolator
     * makes items pass their target slightly before settling.
     */
    private void animateOpen(List<CircleMenu.Item> items, Point start){
        PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat(View.SCALE_X, 1.0f);
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.0f);
        PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat(View.ALPHA, 1.0f);
        for (int i = 0; i < items.size(); i++) {
            items.get(i).view.setScaleX(0);
            items.get(i).view.setScaleY(0);
            items.get(i).view.setAlpha(0F);
            PropertyValuesHolder x = PropertyValuesHolder.ofFloat(View.TRANSLATION_X, items.get(i).x - start.x + items.get(i).width / 2);
            PropertyValuesHolder y = PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, items.get(i).y - start.y + items.get(i).height / 2);
            ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(items.get(i).view, x, y, scaleX, scaleY, alpha);
            animator.setDuration(400L);
            animator.setInterpolator(new OvershootInterpolator(1.3f));
            animator.addListener(new ItemAnimationListener(items.get(i), State.OPENING));
            // Item 0 gets the longest delay, so with the same 400 ms duration it finishes last,
            // and its animator is kept for the end listener.
            if(i == 0){
                openAnimator = animator;
            }
            // The delay counts down by index; with 4 items the delays are 80, 60, 40 and 20 ms, so
            // the last item starts first.
            animator.setStartDelay((items.size() - i) *20);
            animator.start();
        }
    }

    @Override
    public void open(Point start) {
        // The opened flag is set before any animation starts, so isOpened is true during the whole
        // opening.
        super.open(start);
        setOpened(true);
        if(menu.state == 1) {
            animateOpen(menu.getItems(), start);
        }

        if (menu.state == 2 && menu.subState == 1) {
            animateOpen(menu.getSubItemsA(), start);
        }
        if (menu.state == 2 && menu.subState == 2) {
            animateOpen(menu.getSubItemsB(), start);
        }

        if (openAnimator != null) {
            openAnimator.addListener(new EndListener());
        }

        // The center view fades in only on a primary open; opening a secondary list leaves it as
        // it is.
        if (menu.state == 1) {
            final View centerView = menu.getCenterView();
            if (centerView != null) {
                centerView.setAlpha(0F);
                PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat(View.ALPHA, 1.0f);
                centerView.setVisibility(View.VISIBLE);
                ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(centerView, alpha);
                animator.setDuration(400L);
                animator.start();
            }
        }
    }

    /**
     * initialSize sets the starting delay, so one list's delays can follow on from another's; each
     * item shrinks and fades to 0 over 400 ms.
     */
    private void animateClose(List<CircleMenu.Item> items, int initialSize, final Point start){
        PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat(View.SCALE_X, 0.0f);
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 0.0f);
        PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat(View.ALPHA, 0.0f);
        for (int i = 0; i < items.size(); i++) {
            PropertyValuesHolder x = PropertyValuesHolder.ofFloat(View.TRANSLATION_X, -(items.get(i).x - start.x + items.get(i).width / 2));
            PropertyValuesHolder y = PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, -(items.get(i).y - start.y + items.get(i).height / 2));
            ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(items.get(i).view, x, y,
                    scaleX, scaleY, alpha);
            animator.setDuration(400L);
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            animator.addListener(new ItemAnimationListener(items.get(i), State.CLOSING));
            if(i == 0){
                openAnimator = animator;
            }
            animator.setStartDelay((initialSize - i) *20);
            animator.start();
        }
    }

    @Override
    public void close(Point start) {
        super.close(start);
        setOpened(false);
        // Primary items always animate closed, whatever the state; their delays come from their
        // own count.
        animateClose(menu.getItems(), menu.getItems().size(), start);

        if (menu.state == 3 && menu.subState == 1) {
            // Adding the primary count to the delay base makes the secondary items start after all
            // primary ones; with 4 primary and 2 secondary, the secondary delays are 120 and 100
            // ms, and the kept animator is the one at 120 ms.
            animateClose(menu.getSubItemsA(), menu.getItems().size() + menu.getSubItemsA().size(), start);
        } else if (menu.state == 3 && menu.subState == 2) {
            animateClose(menu.getSubItemsB(), menu.getItems().size() + menu.getSubItemsB().size(), start);
        }

        if (openAnimator != null) {
            openAnimator.addListener(new EndListener());
        }

        final View centerView = menu.getCenterView();
        if (centerView != null) {
            centerView.setAlpha(1F);
            PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat(View.ALPHA, 0.0f);
            ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(centerView, alpha);
            animator.setDuration(500L);
            animator.start();
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Hides the center view only if the menu is still closed when the 500 ms fade
                    // ends, so reopening during the fade keeps it visible.
                    if (centerView != null && !menu.isOpened()) {
                        centerView.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }
        // The reset runs at once and does not wait for the animations, so a later open in state 1
        // moves only the primary items.
        menu.state = 1;
        menu.subState = 0;
    }

    protected class ItemAnimationListener implements Animator.AnimatorListener {

        private CircleMenu.Item item;
        private State targetState;

        public ItemAnimationListener(CircleMenu.Item item, State state) {
            this.item = item;
            this.targetState = state;
        }

        @Override
        public void onAnimationStart(Animator animator) {
        }

        @Override
        public void onAnimationEnd(Animator animator) {
            onItemAnimationEnd(item, targetState);
        }

        @Override
        public void onAnimationCancel(Animator animator) {
            // A cancelled animation reports the same target state as a finished one, so the item's
            // final state is recorded either way.
            onItemAnimationEnd(item, targetState);
        }

        @Override
        public void onAnimationRepeat(Animator animator) {
        }
    }
}
