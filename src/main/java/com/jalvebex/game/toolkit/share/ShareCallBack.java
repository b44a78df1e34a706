/*
 * Callback with a single hook, invoked when sharing succeeds.
 */
package com.jalvebex.game.toolkit.share;

public interface ShareCallBack {
    void onShareSuccess();
}
