/*
 * Wraps the X5 WebView so that, when it is built from a layout, JavaScript is turned on, the view
 * is clickable, and every link the page follows loads inside this same view.
 */
package com.jalvebex.game.x5;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class X5WebView extends WebView {
	TextView progressText;

	private WebViewClient webViewClient = new WebViewClient() {

		@Override
		public boolean shouldOverrideUrlLoading(WebView webView, String s) {
			// Each requested URL is loaded in this view, and returning true keeps the engine from
			// handling it any other way.
			webView.loadUrl(s);
			return true;
		}
	};

	public X5WebView(Context context) {
		super(context);
		setBackgroundColor(85621);

	}

	@SuppressLint("SetJavaScriptEnabled")
	public X5WebView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		// Only this layout constructor sets the client and turns on JavaScript.
		this.setWebViewClient(webViewClient);
		initSettings();
		getView().setClickable(true);
	}

	private void initSettings() {
		WebSettings settings = this.getSettings();
		settings.setJavaScriptEnabled(true);

	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		return super.drawChild(canvas, child, drawingTime);
	}


}
