package tv.miroro.record.customview.tablayout;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * A row of text tabs, one per page of a ViewPager: a tap shows its page, and the page shown marks
 * its tab.
 */
public class ITabLayout extends LinearLayout {

    /**
     * One tab; setText changes its title, update shows the change.
     */
    public class Tab {
        private final TextView view;
        private CharSequence text;

        Tab(TextView view) {
            this.view = view;
        }

        public Tab setText(CharSequence text) {
            this.text = text;
            return this;
        }

        public void update() {
            view.setText(text);
        }
    }

    private final ArrayList<Tab> tabs = new ArrayList<>();
    private ViewPager viewPager;
    private int selected = -1;

    public ITabLayout(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public ITabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setupWithViewPager(ViewPager pager) {
        viewPager = pager;
        removeAllViews();
        tabs.clear();
        PagerAdapter adapter = pager.getAdapter();
        int count = adapter != null ? adapter.getCount() : 0;
        for (int i = 0; i < count; i++) {
            final int position = i;
            TextView view = new TextView(getContext());
            view.setGravity(Gravity.CENTER);
            view.setPadding(0, 24, 0, 24);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            addView(view, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            Tab tab = new Tab(view);
            tab.setText(adapter.getPageTitle(i)).update();
            tabs.add(tab);
        }
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
        select(pager.getCurrentItem());
    }

    private void select(int position) {
        selected = position;
        for (int i = 0; i < tabs.size(); i++) {
            tabs.get(i).view.setTextColor(i == position ? Color.parseColor("#C62828") : Color.parseColor("#616161"));
        }
    }

    public int getSelectedTabPosition() {
        return selected;
    }

    public Tab getTabAt(int index) {
        return index >= 0 && index < tabs.size() ? tabs.get(index) : null;
    }
}
