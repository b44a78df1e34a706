/*
 * Hooks run on a holder when its drag or swipe starts and ends.
 */
package com.jalvebex.miroro.view.drag;

public interface ItemStateListener {
    void onItemSelected();
    void onItemClear();
}
