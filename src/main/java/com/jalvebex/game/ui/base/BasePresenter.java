/*
 * Holds one view reference that callers attach, clear with detachView, and test before use.
 */
package com.jalvebex.game.ui.base;

public class BasePresenter<T>
{
    public T view;

    public void setView(T view)
    {
        this.view = view;
    }

    public void detachView()
    {
        this.view = null;
    }

    public boolean isViewAttached()
    {
        return view != null;
    }

}
