/*
 * Subclass of KasBaseMenuView; refreshMenu only delegates, and the constructor passes null upward.
 */
package com.jalvebex.miroro.widget.menu;

public class PhotoViewMenuView extends KasBaseMenuView
{

    @Override
    public void refreshMenu()
    {
        super.refreshMenu();
    }

    protected PhotoViewMenuView()
    {
        super(null);
    }
}
