package tv.miroro.zues.widget.psts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Tabs over a ViewPager: one tab a page, showing the adapter's title and icon (normal or selected),
 * an underline under the selected tab, and an optional red dot or number badge a tab.
 * A click selects the page; clicking the selected tab again asks the adapter to refresh it.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    /**
     * What a pager adapter may tell the strip about its tabs. Adapters name the same thing in
     * several ways; each member is optional, and the strip takes the first one given.
     */
    public interface TabProvider {
        default int getTabIconRes(int position) { return 0; }
        default int getNormalIcon(int position) { return 0; }
        default int getUnselectedIcon(int position) { return 0; }
        default int getUnselectedIconRes(int position) { return 0; }
        default int getIconResId(int position) { return 0; }
        default int getPageIconResId(int position) { return 0; }
        default int getTabSelectedIconRes(int position) { return 0; }
        default int getTabIconSelectedRes(int position) { return 0; }
        default int getSelectedIcon(int position) { return 0; }
        default int getSelectedIconRes(int position) { return 0; }
        default int getSelectedIconResId(int position) { return 0; }
        default String getTabTitle(int position) { return null; }
        default String getTitle(int position) { return null; }
        default String getTabLabel(int position) { return null; }
        default String getTabText(int position) { return null; }
        default String getIconUrl(int position) { return null; }
        default int getTabStyle(int position) { return 0; }
        default int[] getTabStyles(int position) { return null; }
        default int getSelectType(int position) { return 0; }
        default int getTabFlags(int position) { return 0; }
        default TabItem getTabInfo(int position) { return null; }
        default float getIconScale(int position) { return 1f; }
        default int getIconSize(int position) { return 0; }
        default float getTabAlpha(int position) { return 1f; }
        default Margins getIconMargins(int position) { return null; }
        default Margins getDotMargins(int position) { return null; }
        default DotMargin getDotMargin(int position) { return null; }
        default DotPosition getDotPosition(int position) { return null; }
        default Margins getMargins(int position) { return null; }
        default int getDotSize(int position) { return 0; }
        default int[] getRedDotTypes(int position) { return null; }
        default int[] getBadgeSizes(int position) { return null; }
        default Margins getBadgeMargins(int position) { return null; }
        default void onTabReselected(int position) { }
    }

    public interface TabStripProvider extends TabProvider { }

    public interface TabStyleProvider extends TabProvider { }

    public interface TabContentProvider extends TabProvider { }

    public interface IconTabProvider extends TabProvider { }

    public interface LayoutProvider extends TabProvider { }

    public interface RedDotProvider extends TabProvider { }

    /** Told when the selected tab is clicked again. */
    public interface TabRefreshListener {
        void onTabRefresh(int position);
    }

    /** Told when a page is selected. */
    public interface OnPageSelectedListener {
        void onPageSelected(int position);
    }

    private final LinearLayout tabsContainer;
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int indicatorHeight;
    private ViewPager pager;
    private ViewPager.OnPageChangeListener delegateListener;
    private int currentPosition;
    private boolean shouldExpand = true;
    /** Child index of the free middle share left for a centre button, or -1. */
    private int gap = -1;
    private int textColor = 0xFF616161;
    private int selectedTextColor = Color.BLACK;
    /** Tab text size in px; 0 keeps the TextView's default. */
    private int textSizePx = 0;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFillViewport(true);
        setWillNotDraw(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        tabsContainer.setMeasureWithLargestChildEnabled(true); // tabs past the bar scroll, each as wide as the widest title
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
        indicatorPaint.setColor(selectedTextColor);
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
                if (delegateListener != null) {
                    delegateListener.onPageScrolled(position, offset, offsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                updateTabs();
                PagerAdapter adapter = PagerSlidingTabStrip.this.pager.getAdapter();
                if (adapter instanceof OnPageSelectedListener) {
                    ((OnPageSelectedListener) adapter).onPageSelected(position);
                }
                if (delegateListener != null) {
                    delegateListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (delegateListener != null) {
                    delegateListener.onPageScrollStateChanged(state);
                }
            }
        });
        currentPosition = pager.getCurrentItem();
        notifyDataSetChanged();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.delegateListener = listener;
    }

    /** True: the tabs share the bar; false: they share it with a free middle share for a centre button (an even tab count). */
    public void setShouldExpand(boolean shouldExpand) {
        this.shouldExpand = shouldExpand;
        notifyDataSetChanged();
    }

    public void setTextColor(int color) {
        this.textColor = color;
        updateTabs();
    }

    public void setTextSize(int px) {
        this.textSizePx = px;
        updateTabs();
    }

    public void setTabTextSelectColor(int color) {
        this.selectedTextColor = color;
        updateTabs();
    }

    public void setIndicatorColor(int color) {
        indicatorPaint.setColor(color);
        invalidate();
    }

    /** Rebuilds the tabs from the pager's adapter. */
    public void notifyDataSetChanged() {
        tabsContainer.removeAllViews();
        gap = -1;
        if (pager == null || pager.getAdapter() == null) {
            return;
        }
        PagerAdapter adapter = pager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            if (!shouldExpand && adapter.getCount() % 2 == 0 && i == adapter.getCount() / 2) {
                gap = i;
                tabsContainer.addView(new View(getContext()), new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
            }
            FrameLayout tab = new FrameLayout(getContext());
            TextView text = new TextView(getContext());
            text.setGravity(Gravity.CENTER);
            text.setSingleLine();
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
            text.setPadding(padding, 0, padding, 0);
            FrameLayout.LayoutParams textParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            Margins margins = adapter instanceof TabProvider ? ((TabProvider) adapter).getIconMargins(i) : null;
            if (margins != null) {
                textParams.setMargins(margins.left, margins.top, margins.right, margins.bottom);
            }
            tab.addView(text, textParams);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTabClicked(position);
                }
            });
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        updateTabs();
    }

    private void onTabClicked(int position) {
        PagerAdapter adapter = pager.getAdapter();
        if (position == pager.getCurrentItem()) {
            refreshTab(position);
            if (adapter instanceof TabProvider) {
                ((TabProvider) adapter).onTabReselected(position);
            }
        }
        selectTab(position);
    }

    private void updateTabs() {
        if (pager == null || pager.getAdapter() == null) {
            return;
        }
        PagerAdapter adapter = pager.getAdapter();
        TabProvider provider = adapter instanceof TabProvider ? (TabProvider) adapter : null;
        for (int i = 0; tab(i) != null; i++) {
            boolean selected = i == currentPosition;
            TextView text = (TextView) tab(i).getChildAt(0);
            CharSequence title = provider == null ? null : first(provider.getTabTitle(i), provider.getTitle(i), provider.getTabLabel(i), provider.getTabText(i));
            text.setText(title != null ? title : adapter.getPageTitle(i));
            int icon = 0;
            if (provider != null) {
                icon = selected ? first(provider.getTabSelectedIconRes(i), provider.getTabIconSelectedRes(i), provider.getSelectedIcon(i),
                        provider.getSelectedIconRes(i), provider.getSelectedIconResId(i)) : 0;
                icon = icon != 0 ? icon : first(provider.getTabIconRes(i), provider.getNormalIcon(i), provider.getUnselectedIcon(i),
                        provider.getUnselectedIconRes(i), provider.getIconResId(i), provider.getPageIconResId(i));
            }
            text.setCompoundDrawablesWithIntrinsicBounds(0, icon, 0, 0);
            text.setTextColor(selected ? selectedTextColor : textColor);
            if (textSizePx > 0) {
                text.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);
            }
            text.setSelected(selected);
        }
        invalidate();
    }

    private static CharSequence first(CharSequence... values) {
        for (CharSequence value : values) {
            if (value != null) {
                return value;
            }
        }
        return null;
    }

    private static int first(int... values) {
        for (int value : values) {
            if (value != 0) {
                return value;
            }
        }
        return 0;
    }

    /** Asks the adapter to refresh the tab's page. */
    public void refreshTab(int position) {
        if (pager != null && pager.getAdapter() instanceof TabRefreshListener) {
            ((TabRefreshListener) pager.getAdapter()).onTabRefresh(position);
        }
    }

    /** Selects the tab and its page. */
    public void selectTab(int position) {
        currentPosition = position;
        if (pager != null && pager.getCurrentItem() != position) {
            pager.setCurrentItem(position);
        }
        updateTabs();
    }

    public View getTabView(int position) {
        return tab(position);
    }

    private FrameLayout tab(int position) {
        return (FrameLayout) tabsContainer.getChildAt(gap >= 0 && position >= gap ? position + 1 : position);
    }

    public void showDot(int position) {
        setMark(position, "");
    }

    public void hideDot(int position) {
        setMark(position, null);
    }

    public void setBadge(int position, Integer count) {
        setMark(position, count == null || count <= 0 ? null : count > 99 ? "99+" : String.valueOf(count));
    }

    public void clearBadge(int position) {
        setMark(position, null);
    }

    /** A red dot (empty text) or a red number badge at the tab's top right; null removes it. */
    private void setMark(int position, String text) {
        FrameLayout tab = tab(position);
        if (tab == null) {
            return;
        }
        if (tab.getChildCount() > 1) {
            tab.removeViewAt(1);
        }
        if (text == null) {
            return;
        }
        TextView mark = new TextView(getContext());
        mark.setBackgroundColor(0xFFD32F2F); // a darker red: white digits read on it
        mark.setTextColor(Color.WHITE);
        mark.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
        mark.setGravity(Gravity.CENTER);
        mark.setText(text);
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, text.isEmpty() ? 8 : 16, getResources().getDisplayMetrics());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(text.isEmpty() ? size : LayoutParams.WRAP_CONTENT, size, Gravity.TOP | Gravity.RIGHT);
        Margins margins = dotMargins(position);
        if (margins != null) {
            params.setMargins(margins.left, margins.top, margins.right, margins.bottom);
        }
        tab.addView(mark, params);
    }

    private Margins dotMargins(int position) {
        if (pager == null || !(pager.getAdapter() instanceof TabProvider)) {
            return null;
        }
        TabProvider provider = (TabProvider) pager.getAdapter();
        Margins[] all = {provider.getDotMargins(position), provider.getDotMargin(position), provider.getDotPosition(position), provider.getMargins(position)};
        for (Margins margins : all) {
            if (margins != null) {
                return margins;
            }
        }
        return null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View tab = tab(currentPosition);
        if (tab != null) {
            canvas.drawRect(tab.getLeft(), getHeight() - indicatorHeight, tab.getRight(), getHeight(), indicatorPaint);
        }
    }
}
