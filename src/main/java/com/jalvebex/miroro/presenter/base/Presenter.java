/*
 * Holds its view through a weak reference. After detachView, or once the view is collected,
 * getView returns null and isViewAttached is false, so callbacks check it before using the view.
 */
package com.jalvebex.miroro.presenter.base;

import java.lang.ref.WeakReference;

public abstract class Presenter<V>
{
    protected WeakReference<V> viewRef;

    public Presenter(V view)
    {
        viewRef = new WeakReference<>(view);
    }

    public void detachView()
    {
        if(viewRef != null)
        {
            viewRef.clear();
            viewRef = null;
        }
    }

    public V getView()
    {
        return viewRef == null ? null : viewRef.get();
    }

    public boolean isViewAttached()
    {
        return viewRef != null && viewRef.get() != null;
    }
}
