/*
 * Forwards a click to the View stored in the clicked view's tag; that tag must be a View.
 */
package com.jalvebex.miroro.widget.gifts;

import android.view.View;

class ProxyClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
        View proxyView = (View) v.getTag();
        proxyView.performClick();
    }
}
