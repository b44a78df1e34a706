/*
 * Abstract base for tabbed-list presenters whose view is fixed to BaseTabFragment. It declares
 * public state shared with subclasses and the view: the tab list and selected tab, tab info, items
 * and feed items, two cursors, keyword, sort order, target key, title and a loading flag. The
 * fetching itself is left to load.
 */
package com.jalvebex.miroro.presenter.base;

import com.jalvebex.miroro.data.CategoryItem;
import com.jalvebex.miroro.data.Group;
import com.jalvebex.miroro.data.Post;
import com.jalvebex.miroro.view.base.BaseTabFragment;

import java.util.ArrayList;

/**
 * T is the element type of items only; the view type is always BaseTabFragment.
 */
public abstract class BaseTabPresenter<T> extends BasePresenter<BaseTabFragment> {

    public ArrayList<Group>         tabs        = new ArrayList<>();
    public int                      tabPosition;
    public Group                    tab;
    public Post                     tabInfo;
    public ArrayList<T>             items       = new ArrayList<>();
    public ArrayList<CategoryItem>  feedItems   = new ArrayList<>();
    /**
     * Both cursors start empty, and how they are advanced is left to subclasses.
     */
    public String                   cursor      = "";
    public String                   nextCursor  = "";
    public String                   keyword     = "";
    public String                   sortOrder       = "";
    public String                   targetKey   = "";
    public String                   title       = "";
    /**
     * Starts false; only subclasses set it.
     */
    public boolean                  isLoading   = false;

    /** 加载数据 */
    public abstract void load();

}
