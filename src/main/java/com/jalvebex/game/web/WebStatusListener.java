/*
 * Callbacks for a WebView page's load start, progress, completion and error.
 */
package com.jalvebex.game.web;

/**
 * WebView状态监听器
 */
public interface WebStatusListener {
	void onUrlLoading(int loadPercent);

	void onReceiveError();

	void onUrlLoaded();

	void onUrlStartLoading();
}
