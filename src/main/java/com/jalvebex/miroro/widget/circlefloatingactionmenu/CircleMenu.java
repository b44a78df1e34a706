package com.jalvebex.miroro.widget.circlefloatingactionmenu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.jalvebex.miroro.widget.circlefloatingactionmenu.animation.MenuAnimationBase;
import com.jalvebex.miroro.widget.circlefloatingactionmenu.animation.MenuAnimator;

import java.util.ArrayList;
import java.util.List;

/**
 * 围绕中心按钮在一段圆弧上展开的菜单。主菜单项之外还有两组二级菜单项（A、B），
 * 由主菜单项打开，展开在 dynamicRadius 半径、dynamicStartAngle 到 dynamicEndAngle 的圆弧上。
 * state：1 主菜单，2 已展开二级菜单，3 连同二级菜单一起收起；subState：0 无，1 A 组，2 B 组。
 */
public class CircleMenu {

    public interface MenuStateListener {
        void onMenuOpened(CircleMenu menu);

        void onMenuClosed(CircleMenu menu);
    }

    public static class Item {
        public View view;
        public int x;
        public int y;
        public int width;
        public int height;

        Item(View view) {
            this.view = view;
            ViewGroup.LayoutParams params = view.getLayoutParams();
            if (params == null || params.width <= 0 || params.height <= 0) {
                int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                view.measure(spec, spec);
            }
            width = params != null && params.width > 0 ? params.width : view.getMeasuredWidth();
            height = params != null && params.height > 0 ? params.height : view.getMeasuredHeight();
        }
    }

    public int state = 1;
    public int subState = 0;
    public int dynamicRadius;
    public int dynamicStartAngle;
    public int dynamicEndAngle;

    private Context context;
    private FloatingActionButton centerButton;
    private View centerView;
    private List<Item> items = new ArrayList<>();
    private List<Item> subItemsA = new ArrayList<>();
    private List<Item> subItemsB = new ArrayList<>();
    private int radius;
    private int startAngle;
    private int endAngle;
    private boolean opened = false;
    private MenuAnimationBase animator;
    private MenuStateListener stateListener;

    private CircleMenu(Context context, FloatingActionButton centerButton, List<View> views, int radius, int startAngle, int endAngle) {
        this.context = context;
        this.centerButton = centerButton;
        this.radius = radius;
        this.startAngle = startAngle;
        this.endAngle = endAngle;
        for (View v : views) {
            items.add(new Item(v));
        }
        animator = new MenuAnimator();
        animator.setMenu(this);
        // 展开时盖在内容上的半透明层，点击收起菜单
        centerView = new View(context);
        centerView.setBackgroundColor(Color.argb(0xE6, 0xFF, 0xFF, 0xFF));
        centerView.setVisibility(View.GONE);
        centerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeMenu(true);
            }
        });
        if (centerButton != null) {
            centerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setMenuOpened(!opened);
                }
            });
        }
    }

    public List<Item> getItems() {
        return items;
    }

    public List<Item> getSubItemsA() {
        return subItemsA;
    }

    public List<Item> getSubItemsB() {
        return subItemsB;
    }

    public View getCenterView() {
        return centerView;
    }

    public boolean isOpened() {
        return opened;
    }

    public void setStateListener(MenuStateListener listener) {
        this.stateListener = listener;
    }

    public void addItems(View a, View b) {
        subItemsA.add(new Item(a));
        subItemsA.add(new Item(b));
    }

    public void addItemsBottom(View a, View b) {
        subItemsB.add(new Item(a));
        subItemsB.add(new Item(b));
    }

    /** 展开 A 组二级菜单 */
    public void addItemsPlaceholder() {
        openSub(1, subItemsA);
    }

    /** 展开 B 组二级菜单 */
    public void addItemsBottomPlaceholder() {
        openSub(2, subItemsB);
    }

    public void setMenuOpened(boolean open) {
        if (open) {
            openMenu();
        } else {
            closeMenu(true);
        }
    }

    private void openMenu() {
        ViewGroup root = FloatingActionButton.getActivityContentView(context);
        if (opened || root == null) {
            return;
        }
        opened = true;
        state = 1;
        subState = 0;
        Point center = getCenter();
        if (centerView.getParent() == null) {
            int index = centerButton != null ? root.indexOfChild(centerButton) : -1;
            root.addView(centerView, index < 0 ? root.getChildCount() : index,
                    new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
        place(root, items, center, radius, startAngle, endAngle);
        animator.open(center);
        if (stateListener != null) {
            stateListener.onMenuOpened(this);
        }
    }

    private void openSub(int which, List<Item> subItems) {
        ViewGroup root = FloatingActionButton.getActivityContentView(context);
        if (!opened || subState != 0 || root == null) {
            return;
        }
        state = 2;
        subState = which;
        Point center = getCenter();
        place(root, subItems, center, dynamicRadius, dynamicStartAngle, dynamicEndAngle);
        animator.open(center);
    }

    public void closeMenu(boolean animated) {
        if (!opened) {
            return;
        }
        opened = false;
        if (subState != 0) {
            state = 3;
        }
        if (animated) {
            animator.close(getCenter());
        } else {
            removeAll(items);
            removeAll(subItemsA);
            removeAll(subItemsB);
            centerView.setVisibility(View.GONE);
            state = 1;
            subState = 0;
        }
        if (stateListener != null) {
            stateListener.onMenuClosed(this);
        }
    }

    public void destroy() {
        closeMenu(false);
        stateListener = null;
        ViewGroup parent = (ViewGroup) centerView.getParent();
        if (parent != null) {
            parent.removeView(centerView);
        }
        centerButton = null;
        context = null;
    }

    private Point getCenter() {
        if (centerButton == null) {
            return new Point();
        }
        return new Point(centerButton.getLeft() + centerButton.getWidth() / 2,
                centerButton.getTop() + centerButton.getHeight() / 2);
    }

    /**
     * 算出每一项在圆弧上的位置（左上角），并把它放到中心点等待展开动画
     */
    private void place(ViewGroup root, List<Item> list, Point center, int r, int from, int to) {
        int n = list.size();
        for (int i = 0; i < n; i++) {
            Item item = list.get(i);
            double angle = Math.toRadians(n == 1 ? (from + to) / 2.0 : from + (to - from) * i / (double) (n - 1));
            item.x = (int) (center.x + r * Math.cos(angle)) - item.width / 2;
            item.y = (int) (center.y + r * Math.sin(angle)) - item.height / 2;
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(item.width, item.height, Gravity.TOP | Gravity.LEFT);
            params.setMargins(center.x - item.width / 2, center.y - item.height / 2, 0, 0);
            if (item.view.getParent() != null) {
                ((ViewGroup) item.view.getParent()).removeView(item.view);
            }
            root.addView(item.view, params);
        }
    }

    private void removeAll(List<Item> list) {
        for (Item item : list) {
            if (item.view.getParent() != null) {
                ((ViewGroup) item.view.getParent()).removeView(item.view);
            }
        }
    }

    public static class Builder {
        private Context context;
        private List<View> views = new ArrayList<>();
        private int radius;
        private int startAngle = 180;
        private int endAngle = 270;
        private FloatingActionButton centerButton;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addItem(View view) {
            views.add(view);
            return this;
        }

        public Builder setRadius(int radius) {
            this.radius = radius;
            return this;
        }

        public Builder setStartAngle(int startAngle) {
            this.startAngle = startAngle;
            return this;
        }

        public Builder setEndAngle(int endAngle) {
            this.endAngle = endAngle;
            return this;
        }

        public Builder setCenterButton(FloatingActionButton centerButton) {
            this.centerButton = centerButton;
            return this;
        }

        public CircleMenu build() {
            return new CircleMenu(context, centerButton, views, radius, startAngle, endAngle);
        }
    }
}
