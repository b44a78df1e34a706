/*
 * Presenter base holding one list of items, created empty at construction; getItems returns that
 * same live list rather than a copy.
 */
package com.jalvebex.miroro.presenter.base;

import java.util.ArrayList;
import java.util.List;

public abstract class IMListPresenter<V, T> extends Presenter<V>
{
    protected List<T> items;

    public IMListPresenter(V view)
    {
        super(view);
        items = new ArrayList<>();
    }

    public List<T> getItems()
    {
        return items;
    }
}
