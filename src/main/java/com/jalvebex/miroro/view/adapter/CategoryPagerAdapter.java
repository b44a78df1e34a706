/*
 * Base pager adapter for category tabs. It keeps its own copy of the tab groups, whose count sets
 * the page count and whose titles label the tabs. It also stores the values, title, name, enabled
 * flag and listener for subclasses, which supply each page fragment.
 */
package com.jalvebex.miroro.view.adapter;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.jalvebex.miroro.data.Group;

import java.util.ArrayList;

import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.widget.adapterview.AdapterListener;

public abstract class CategoryPagerAdapter<T> extends FragmentStatePagerAdapter {
    protected ArrayList<T> values;
    protected ArrayList<Group> items = new ArrayList<>();
    protected String title;
    protected String name;
    protected boolean enabled;
    protected AdapterListener adapterListener;

    public CategoryPagerAdapter(FragmentManager fm, ArrayList<Group> items, ArrayList<T> values,
                                String title, String name, boolean enabled, AdapterListener adapterListener) {
        super(fm);
        // Copies the groups into the adapter's own list, so later edits to the caller's list don't
        // change the pages. An argument that StringUtils.isEmpty rejects leaves the list empty.
        if (!StringUtils.isEmpty(items)) {
            this.items.addAll(items);
        }
        this.values = values;
        this.title = title;
        this.name = name;
        this.enabled = enabled;
        this.adapterListener = adapterListener;
    }

    public void setItems(ArrayList<Group> items) {
        // An argument that StringUtils.isEmpty rejects leaves the current pages as they were.
        if (!StringUtils.isEmpty(items)) {
            this.items.clear();
            this.items.addAll(items);
        }
    }

    @Override
    public int getCount() {
        return StringUtils.isEmpty(items) ? 0 : items.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return position >= 0 && items != null && position < items.size() ? items.get(position).title : null;
    }
}
