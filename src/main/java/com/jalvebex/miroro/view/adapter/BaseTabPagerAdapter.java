package com.jalvebex.miroro.view.adapter;

import android.support.v4.app.FragmentManager;

import com.jalvebex.miroro.constants.GameCategory;
import com.jalvebex.miroro.constants.GameTabItem;
import com.jalvebex.miroro.constants.Topic;

import java.util.ArrayList;

import tv.miroro.zues.widget.adapterview.HeaderProvider;
import tv.miroro.zues.widget.adapterview.RefreshChecker;

/**
 * Pager of a tab page whose tabs are categories (one page a category) or, for topic tabs, the
 * topic tabs (one page a tab). Subclasses supply the page fragments.
 */
public abstract class BaseTabPagerAdapter<T> extends CategoryPagerAdapter<T> {
    protected ArrayList<GameCategory> categories = new ArrayList<>();
    protected ArrayList<T> items;
    protected String targetKey;
    protected boolean selectFirst;
    protected RefreshChecker clickListener;

    protected ArrayList<GameTabItem> topics;
    protected ArrayList<Topic> preloaded;
    protected String categoryId;
    protected String selectedTopicId;
    protected boolean hasSelection;
    protected HeaderProvider headerProvider;

    public BaseTabPagerAdapter(FragmentManager fm, ArrayList<GameCategory> categories, ArrayList<T> items, String title,
                               String targetKey, boolean selectFirst, RefreshChecker listener) {
        super(fm, null, items, title, targetKey, selectFirst, null);
        if (categories != null) {
            this.categories.addAll(categories);
        }
        this.items = items;
        this.targetKey = targetKey;
        this.selectFirst = selectFirst;
        this.clickListener = listener;
    }

    public BaseTabPagerAdapter(FragmentManager fm, ArrayList<Topic> preloaded, ArrayList<GameTabItem> topics, String categoryId,
                               String selectedTopicId, boolean hasSelection, HeaderProvider headerProvider) {
        this(fm, null, null, "", categoryId, hasSelection, (RefreshChecker) null);
        this.preloaded = preloaded;
        this.topics = topics != null ? new ArrayList<>(topics) : new ArrayList<GameTabItem>();
        this.categoryId = categoryId;
        this.selectedTopicId = selectedTopicId;
        this.hasSelection = hasSelection;
        this.headerProvider = headerProvider;
    }

    @Override
    public int getCount() {
        return topics != null ? topics.size() : categories.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (topics != null) {
            return position >= 0 && position < topics.size() ? topics.get(position).name : null;
        }
        return position >= 0 && position < categories.size() ? categories.get(position).name : null;
    }
}
