/*
 * Click listener that passes a click on to onSingleClick only if more than 500 ms have passed
 * since the last click it passed on, so fast repeat taps are dropped.
 */
package com.jalvebex.miroro.constants;

import android.view.View;

public abstract class NoDoubleClickListener implements View.OnClickListener
{
    public abstract void onSingleClick(View v);
    
    private long lastClickTime = 0;

    @Override
    public void onClick(View v)
    {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastClickTime > 500)
        {
            lastClickTime = currentTime;
            onSingleClick(v);
        }
    }
}
