/*
 * Hosts a web page as a floating popup whose size and placement come from a PopupConfig. initView
 * inflates the layout, picks the alternate or default style, sizes the view as a share of the
 * screen and pins it with RelativeLayout rules. It then sets up the web view with a JavaScript
 * bridge and loads the style's URL. When the style has a positive duration and a hide listener
 * exists, the listener is called after that many seconds. Detaching cancels that timer, destroys
 * the web view and drops all references.
 */
package com.jalvebex.miroro.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.constants.JsBridge;
import com.jalvebex.miroro.constants.PopupConfig;
import com.jalvebex.miroro.constants.PopupStyle;
import com.jalvebex.miroro.login.LoginManager;
import com.jalvebex.miroro.network.RequestManager;
import com.jalvebex.miroro.widget.cswebview.CSWebView;
import com.jalvebex.miroro.widget.cswebview.CSWebViewClient;

import tv.miroro.zues.utils.Logger;
import tv.miroro.zues.utils.NetworkUtils;
import tv.miroro.zues.utils.StringUtils;

public class PopupWebView extends RelativeLayout
{
	/**
	 * Called to remove the popup; the auto-dismiss timer passes this view, and the same listener
	 * is handed to the JavaScript bridge.
	 */
	public interface OnHideListener {
		void onHide(Object view);
	}

	/** Told when a page asks to close its host. */
	public interface CloseH5Listener {
		void onClose(Object o);
	}

	private Context context;
	private OnHideListener callback;
	private PopupConfig config;
	private String url;
	private MyWebView webView;
	/**
	 * Selects config.alternateStyle instead of config.defaultStyle in initView, so it must be set
	 * before initView runs, as the constructor does.
	 */
	private boolean useAlternateConfig = false;
	/**
	 * Pending auto-dismiss, kept so onDetachedFromWindow can cancel it.
	 */
	private Runnable dismissTask;

	/**
	 * Leaves config null, so initView finds no style: the layout is inflated but webView stays
	 * null and loadUrl does nothing.
	 */
	public PopupWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}
	
	public PopupWebView(Context context, OnHideListener callback,
			PopupConfig config, boolean useAlternateConfig) {
		super(context);
		this.context = context;
		this.callback = callback;
		this.config = config;
		this.useAlternateConfig = useAlternateConfig;
		initView();
	}
	
	public PopupConfig getConfig() {
		return config;
	}
	
	public void loadUrl(String url) {
		Logger.info("PopupWebView", "loadurl = " + url);
		// Empty URLs are ignored, as are calls when there is no web view; url is remembered only
		// when it is actually loaded, and loadPayUrl reuses it.
		if (!StringUtils.isEmpty(url) && webView != null) {
			this.url = url;
			webView.loadUrl(url);
		}
	}
	
	public void loadPayUrl() {
		if (!StringUtils.isEmpty(url)){
			String loadUrl = url;
			// Only pay pages get the token, and the separator depends on whether a query string
			// already exists. Example: .../m/pay.htm?a=1 becomes ...?a=1&token=T and .../m/pay.htm
			// becomes ...?token=T. url itself is not changed, so repeated calls don't stack
			// tokens.
			if (url.contains("m/pay.htm")) {
				loadUrl = url + (url.contains("?") ? 
					"&token=" + LoginManager.getInstance().getAccount().token : 
					 "?token=" + LoginManager.getInstance().getAccount().token);
			}
			Logger.info("PopupWebView", "dealSuccess url=" + url);
			webView.loadUrl(loadUrl);
		}
	}
	
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
    	// Acts only on this exact request and result pair; token and state are appended only when
    	// a user is logged in.
    	if (requestCode == 888 && resultCode == 666) {
    		String sUrl = RequestManager.getUrl(4);
    		if (LoginManager.getInstance().isLoggedIn())
    			sUrl += "?token=" + LoginManager.getInstance().getAccount().token + "&state=1";
    		Logger.info("PopupWebView", "onMyActivityResult");
    		webView.loadUrl(sUrl);
    	}
	}
	
	private void initView() {
		inflate(getContext(), R.layout.popupwebview, this);
		
		PopupStyle style;
		if (config == null) {
			style = null;
		} else if (useAlternateConfig) {
			style = config.alternateStyle;
		} else {
			style = config.defaultStyle;
		}
		
		if (style != null) {
			Point size = NetworkUtils.getScreenSize(context);
			// Integer percentages of the screen, truncated. Example: a 1080x1920 screen with 80
			// and 50 gives 864x960.
			int width = size.x * style.widthPercent / 100;
			int height = size.y * style.heightPercent / 100;
			Logger.info("PopupWebView", "width=" + width + " height=" + height + " pos=" + style.position + " innerpos=" + style.innerPosition);
			Logger.info("PopupWebView", "url=" + style.url + " duration=" + style.duration);
			
			LayoutParams layoutParams = new LayoutParams(width, height);
			// position picks the parent edge: 1 top, 2 bottom, 3 left, 4 right, anything else
			// centered. innerPosition then places the popup along that edge: 3, 4 and 5 mean left,
			// right and center for top and bottom, and 1, 2 and 5 mean top, bottom and center for
			// left and right. Other values add no second rule.
			if (style.position == 1) {
				layoutParams.addRule(ALIGN_PARENT_TOP);
				if (style.innerPosition == 3) {
					layoutParams.addRule(ALIGN_PARENT_LEFT);
				} else if (style.innerPosition == 4) {
					layoutParams.addRule(ALIGN_PARENT_RIGHT);
				} else if (style.innerPosition == 5) {
					layoutParams.addRule(CENTER_HORIZONTAL);
				}
			} else if (style.position == 2) {
				layoutParams.addRule(ALIGN_PARENT_BOTTOM);
				if (style.innerPosition == 3) {
					layoutParams.addRule(ALIGN_PARENT_LEFT);
				} else if (style.innerPosition == 4) {
					layoutParams.addRule(ALIGN_PARENT_RIGHT);
				} else if (style.innerPosition == 5) {
					layoutParams.addRule(CENTER_HORIZONTAL);
				}
			} else if (style.position == 3) {
				layoutParams.addRule(ALIGN_PARENT_LEFT);
				if (style.innerPosition == 1) {
					layoutParams.addRule(ALIGN_PARENT_TOP);
				} else if (style.innerPosition == 2) {
					layoutParams.addRule(ALIGN_PARENT_BOTTOM);
				} else if (style.innerPosition == 5) {
					layoutParams.addRule(CENTER_VERTICAL);
				}
			} else if (style.position == 4) {
				layoutParams.addRule(ALIGN_PARENT_RIGHT);
				if (style.innerPosition == 1) {
					layoutParams.addRule(ALIGN_PARENT_TOP);
				} else if (style.innerPosition == 2) {
					layoutParams.addRule(ALIGN_PARENT_BOTTOM);
				} else if (style.innerPosition == 5) {
					layoutParams.addRule(CENTER_VERTICAL);
				}
			} else {
				layoutParams.addRule(CENTER_IN_PARENT);
			}
			// The rules only take effect when the parent is a RelativeLayout.
			setLayoutParams(layoutParams);
			
			webView = (MyWebView)findViewById(R.id.wv);
			// Transparent, so only the page's own content covers what lies beneath the popup.
			webView.setBackgroundColor(0);
			CSWebView.setupWebView(webView, context, new CSWebViewClient(new CSWebViewClient.Callback() {
                @Override
                public void onUrlLoading(CSWebView webView, String url) {
                }

                @Override
                public void onPageStarted(CSWebView webView, String url, Bitmap favicon) {
                }

                @Override
                public void onPageFinished(CSWebView webView, String url) {
                }

                @Override
                public void onReceivedError(CSWebView webView, int errorCode, String description, String failingUrl) {
                }
            }), null);
			// The bridge gets the hide listener and this view, so page script can close the popup;
			// pages reach it as MiroRoJS.
			JsBridge bridge = new JsBridge(context, callback);
			bridge.setPopupView(this);
			webView.addJavascriptInterface(bridge, "MiroRoJS");
			if (style != null) {
				loadUrl(style.url);
				// resumeTimers applies to every WebView in the process, not just this one.
				webView.resumeTimers();
				// WebView.onResume exists only from API 11.
				if (Build.VERSION.SDK_INT >= 11) {
					webView.onResume();
				}
				if (style.duration > 0 && callback != null) {
					dismissTask = new Runnable() {
						@Override
						public void run() {
							// Checked again when it runs, because detaching clears callback.
							if (callback != null) {
								callback.onHide(PopupWebView.this);
							}
						}
					};
					// duration is in seconds: 5 posts the hide after 5000 ms.
					this.postDelayed(dismissTask, style.duration * 1000);
				}
			}
		}
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Cancelled first so the hide listener can't fire for a popup that is already gone.
		if (dismissTask != null) {
			removeCallbacks(dismissTask);
			dismissTask = null;
		}
		context = null;
		// Once destroyed and nulled, the web view can't be used again; later loadUrl calls are
		// ignored, so a new popup instance is needed to show another page.
		if (webView != null) {
			webView.loadUrl("");
			webView.removeAllViews();
			webView.destroy();
			webView = null;
		}
		url = null;
		callback = null;
		config = null;
	}
}
