/*
 * Hosts one WebView that fills this ViewGroup, loads order pages whose URLs are built from SDK
 * state, and reports start, finish and failure to a Listener. Every public load method first
 * checks Proxy.isWspxStart(); loadUrl, loadUrl(String) and reload also check network connectivity
 * when a listener is set, and report failure instead of loading. Each page start arms a Timer.
 * After timeOut ms, if progress is still below 100, JavaScript sends the body HTML to showSource
 * through the local_obj bridge. An empty body sets failedState, stops loading and suppresses that
 * page's finish callback. The timer field is touched from the UI, timer and bridge threads, so it
 * is replaced and cleared under this view's monitor.
 */
package com.tm.sdk.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tm.sdk.config.BaseConfig;
import com.tm.sdk.model.GeneralState;
import com.tm.sdk.proxy.Proxy;
import com.tm.sdk.utils.BusinessUtil;
import com.tm.sdk.utils.DesUtil;
import com.tm.sdk.utils.MatoUtil;

import java.util.Timer;
import java.util.TimerTask;

public class TMWebView extends ViewGroup  {

	/**
	 * The only child view. onDestroy sets it to null, which is why the other methods check it
	 * before use.
	 */
	private WebView tmWebView;

	private Listener listener;
	
	private Context context;
	
	private String tmUrl;
	
	/**
	 * Set by getTMUrl and read by redirectUrl for its type parameter, so it reflects the last URL
	 * getTMUrl built.
	 */
	private boolean isXiaowo = false;
	
	/**
	 * volatile because showSource writes it on the JavaScript bridge thread while onPageFinished
	 * reads it on the UI thread.
	 */
	private volatile boolean failedState = false;
	
	/**
	 * Holds the current page's timeout Timer. getTMtimer replaces it, and destroyedTMtimer or the
	 * task itself clears it.
	 */
	private Timer timer;
	
	/**
	 * Delay in milliseconds before the load check runs: 15 * 1000 = 15 seconds.
	 */
	private int timeOut = 15 * 1000;

	/**
	 * All three constructors go through init, so the WebView is created and configured the same
	 * way whichever is used.
	 */
	public TMWebView(Context context) {
		super(context);
		this.init(context);
	}

	public TMWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.init(context);
	}

	public TMWebView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.init(context);
	}
	
	public void setListener(Listener listener) {
		this.listener = listener;
	}
	
	/**
	 * initialization one-touch url
	 * @return String
	 */
	private String initTMUrl() {
		// Fallback URL: PMS host + "/pms/is/cporder?clientInfo=" + encoded client info. If
		// encoding throws, the URL ends at "clientInfo=".
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append(Proxy.getWspxPMSHost()).append("/pms/is/cporder").append("?clientInfo=");
		try {
			stringBuilder.append(DesUtil.urlEncode(Proxy.getWspxClientInfo()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return stringBuilder.toString();
	}
	
	/**
	 * init timer
	 * @return Timer
	 */
	private synchronized Timer getTMtimer() {
		// Cancels any earlier timer first, so only one timeout task stays pending. The caller must
		// store the returned Timer in the timer field.
		destroyedTMtimer();
		return new Timer();
	}
	
	/**
	 * destroyed timer
	 */
	private synchronized void destroyedTMtimer() {
		if (timer != null) {
			// cancel stops future runs and purge removes the cancelled tasks from the timer's
			// queue.
			timer.cancel();
			timer.purge();
			timer = null;
		}
	}
	
	/**
	 * get one-touch url
	 * @return String
	 */
	private String getTMUrl() {
		StringBuilder stringBuilder = new StringBuilder();
		GeneralState generalState = BusinessUtil.getGeneralState();
		// With the flag at 1, the flow URL is used when the order status is 1 and the order URL
		// otherwise. Example: base "h/p?a=1" gives "h/p?a=1&clientInfo=...&serviceStatus=...". A
		// base with no '?' gets '?' instead of '&'.
		if (generalState.getGeneralIsXiaowo() == 1) {
			this.isXiaowo = true;
			String generalXiaowoStr = "";
			if (BusinessUtil.getWspxOrderStatus() == 1) {
				generalXiaowoStr = generalState.getGeneralXiaowoFlowUrl();
				stringBuilder.append(generalXiaowoStr);
			} else {
				generalXiaowoStr = generalState.getGeneralXiaowoOrderUrl();
				stringBuilder.append(generalXiaowoStr);
			}
			if (!TextUtils.isEmpty(generalXiaowoStr)) {
				try {
					if(generalXiaowoStr.indexOf('?') != -1) {
						stringBuilder.append("&");
					} else {
						stringBuilder.append("?");
					}
					stringBuilder.append("clientInfo=");
					stringBuilder.append(DesUtil.urlEncode(Proxy.getXiaowoClientInfo()));
					stringBuilder.append("&serviceStatus=");
					stringBuilder.append(generalState.getGeneralServiceStatus());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			this.isXiaowo = false;
			String generalCUCCStr = generalState.getGeneralCpOrderUrl();
			stringBuilder.append(generalCUCCStr);
			if (!TextUtils.isEmpty(generalCUCCStr)) {
				try {
					if (generalCUCCStr.indexOf('?') != - 1) {
						stringBuilder.append("&");
					} else {
						stringBuilder.append("?");
					}
					stringBuilder.append("clientInfo=");
					stringBuilder.append(DesUtil.urlEncode(Proxy. getWspxClientInfo()));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			// Only this branch falls back to initTMUrl. The branch above can return an empty
			// string.
			String tmUrl = stringBuilder.toString();
			if (TextUtils.isEmpty(tmUrl)) {
				tmUrl = initTMUrl();
			}
			return tmUrl;
		}
		
		return stringBuilder.toString();
	}

	/**
	 * init function
	 * @param context
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void init(final Context context) {
		this.context = context;
		if (tmWebView == null) {
			tmWebView = new WebView(context);
			addView(tmWebView, new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT));
		}
		// JavaScript must be on for the javascript: URL that the timeout task injects.
		tmWebView.getSettings().setJavaScriptEnabled(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			tmWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			// The bridge is registered only from API 17. Below that, the timeout's script finds no
			// local_obj and showSource is never called.
			tmWebView.addJavascriptInterface(new TMJavaScriptNativeObj(), "local_obj");
		}

		tmWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				if(listener != null) {
					listener.onWebViewStartLoad(TMWebView.this, url);
				}
				// Clears any earlier failure so this page's finish callback fires unless its own
				// timeout reports empty HTML.
				failedState = false;
				final Timer taskTimer;
				// Creating the new timer and storing it happen under one lock, so a concurrent
				// destroyedTMtimer cannot interleave between them.
				synchronized (TMWebView.this) {
					taskTimer = getTMtimer();
					timer = taskTimer;
				}
				TimerTask task = new TimerTask() {
	                public void run() {
	                	((Activity)context).runOnUiThread(new Runnable() { 
	                		  @Override 
	                		  public void run() { 
	                			  if(tmWebView != null) {
		                			  int progress = tmWebView.getProgress();
		                			  // The body is fetched only when the page has not fully
		                			  // loaded by the timeout.
		                			  if(progress < 100 ) {
		          	                	tmWebView.loadUrl("javascript:window.local_obj.showSource(document.getElementsByTagName('body')[0].innerHTML);");
		                			  }
	                			  }
	                		  }
	                	});
	                	// Cancelling here makes the 1 ms periodic schedule run once.
	                	taskTimer.cancel();
	                	synchronized (TMWebView.this) {
	                		// Clears the field only if it still holds this task's timer. A newer
	                		// page start may already have replaced it.
	                		if (timer == taskTimer) {
	                			timer = null;
	                		}
	                	}
	                }
				};
				try {
					// schedule throws if another thread has already cancelled this timer. The
					// exception is caught, so that load simply gets no timeout check.
					taskTimer.schedule(task, timeOut, 1);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// This skips the finish callback once showSource has reported a failure. Every
				// page start resets failedState to false.
				if(listener != null && failedState == false) {
					listener.onWebViewFinishLoad(TMWebView.this, url);
				}
				// The page finished, so the pending timeout check is dropped.
				destroyedTMtimer();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if(!TextUtils.isEmpty(url)) {
					// 验证网络是否连接，如果未连接则取消页面跳转
					if (listener != null && !MatoUtil.isNetworkConnected(context)) {
						listener.onWebViewFailLoad(url);
						return true;
					}
					// A true result means the URL was handled by Proxy, and the WebView does not
					// load it.
					if (Proxy.setWspxCallbackUrl(context, url)) {
						return true;
					}
					// http and https load in the WebView. Other schemes go to an external
					// activity, and if none can handle them the exception makes the WebView try
					// instead.
					if (url.startsWith("http:") || url.startsWith("https:")) {
						return false;
					}
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						context.startActivity(intent);
						return true;
					} catch (Exception e) {
						return false;
					}
				}
				return false;
			}
		});
		tmWebView.setDownloadListener(new DownloadListener() {
	        @Override
	        public void onDownloadStart(String urlStr, String userAgent,
	                String contentDisposition, String mimetype,
	                long contentLength) {
	        	// Downloads are handed to an external ACTION_VIEW activity, and any failure is
	        	// ignored.
	        	try {
					Uri url = Uri.parse(urlStr);
					Intent intent = new Intent(Intent.ACTION_VIEW, url);
					context.startActivity(intent);
				} catch (Exception e) {
				}
	        }
		});
	}
	
	/**
	 * load one touch Url
	 */
	public void loadUrl() {
		// tmUrl is kept so that later failures from showSource and reload can report it.
		if (isWspxStart()) {
			tmUrl = getTMUrl();
			loadTMUrl(tmUrl);
		}
	}

	/**
	 * load other url
	 * @param url
	 */
	public void loadUrl(String url) {
		if (isWspxStart()) {
			if (listener != null && !MatoUtil.isNetworkConnected(context)) {
				listener.onWebViewFailLoad(url);
			} else {
				failedState = false;
				// The load is reported to BusinessUtil before the URL is loaded.
				BusinessUtil.doPerformSDKReport(9, 4, 0, url, Proxy.getWspxClientInfo());
				if (tmWebView != null) {
					tmWebView.loadUrl(url);
				}
			}
		}
	}
	
	/**
	 * Second jump pms page
	 * @param skipUrl
	 * @return String
	 */
	private String redirectUrl(String skipUrl) {
		StringBuilder stringBuilder = new StringBuilder();
		// Example: with isXiaowo true and skipUrl "u" the result is host +
		// "/pms/is/app/order?type=1&url=" + encoded "u" + "&illegalFlag=" + flag. If encoding
		// throws, illegalFlag is left off.
		stringBuilder.append(Proxy.getWspxPMSHost()).append("/pms/is/app/order").append("?type=").append(isXiaowo ? "1" : "0").append("&url=");
		try {
			stringBuilder.append(DesUtil.urlEncode(skipUrl));
			stringBuilder.append("&illegalFlag=").append(BusinessUtil.getGeneralState().getGeneralFlag());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return stringBuilder.toString();
	}
	
	/**
	 * loadTMUrl
	 * @param tmUrl
	 */
	private void loadTMUrl(String tmUrl) {
		if (listener != null && !MatoUtil.isNetworkConnected(context)) {
			listener.onWebViewFailLoad(tmUrl);
		} else {
			failedState = false;
			try {
				// Loads the PMS redirect page that carries tmUrl, not tmUrl itself.
				tmWebView.loadUrl(redirectUrl(tmUrl));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Every visible child is laid out over the whole view. r - l and b - t give its size in
		// its own coordinates.
		final int count = getChildCount();
		for(int i=0; i<count; ++i) {
			View v = getChildAt(i);
			if(v.getVisibility() != GONE) {
				v.layout(0, 0, r - l, b - t);
			}
		}
	}
	
	/**
	 * destroy webview
	 */
	public void onDestroy() {
		// The WebView is detached first. The finally block destroys it and clears the fields even
		// if a cleanup step throws, and the return in catch still runs finally.
		this.removeAllViews();
		if(tmWebView != null) {
			try {
				tmWebView.stopLoading();
				tmWebView.onPause();
				tmWebView.clearHistory();
				tmWebView.removeAllViews();
				tmWebView.destroyDrawingCache();
				destroyedTMtimer();
			} catch (Exception e) {
				return;
			} finally {
				tmWebView.destroy();
				tmWebView = null;
				timer = null;
			}
		}
	}
	
	public boolean canGoback() {
		if(tmWebView != null) {
			return tmWebView.canGoBack();
		}
		return false;
	}
	public boolean canGoForward() {
		if(tmWebView != null) {
			return tmWebView.canGoForward();
		}
		return false;
	}
	public boolean canGoBackOrForward(int val) {
		if(tmWebView != null) {
			return tmWebView.canGoBackOrForward(val);
		}
		return false;
	}
	public void goBack() {
		if(tmWebView != null) {
			tmWebView.goBack();
		}
	}
	public void goForward() {
		if(tmWebView != null) {
			tmWebView.goForward();
		}
	}
	public void goBackOrForward(int val) {
		if(tmWebView != null) {
			tmWebView.goBackOrForward(val);
		}
	}
	
	/**
	 * A failure here reports tmUrl, which is null until loadUrl() has set it.
	 */
	public void reload() {
		if (isWspxStart()) {
			if(tmWebView != null) {
				if (listener != null && !MatoUtil.isNetworkConnected(context)) {
					listener.onWebViewFailLoad(tmUrl);
				} else {
					failedState = false;
					tmWebView.reload();
				}
			}
		}
	}
	
	/**
	 * onWebViewFailLoad receives "" when the SDK has not started.
	 */
	public interface Listener {
		public void onWebViewStartLoad(TMWebView webView, String url);
		public void onWebViewFinishLoad(TMWebView webView, String url);
		public void onWebViewFailLoad(String url);
	}
	
	final class TMJavaScriptNativeObj {    
		@JavascriptInterface
	    public void showSource(String html) {
			try {
				if (TextUtils.isEmpty(html) && context != null) {
					((Activity)context).runOnUiThread(new Runnable() {
	                    @Override
	                    public void run() {
	                    	if(tmWebView != null) {
	                    		tmWebView.stopLoading();
	                    	}
	                    }
	                });
					failedState = true;
					if(listener != null) {
						listener.onWebViewFailLoad(tmUrl);
					}
				}
				destroyedTMtimer();
			} catch (Exception e) {
				e.printStackTrace();
			}
	    }
    }

	/**
	 * load Webview Action Guide
	 * @param pageType 
	 */
	public void loadAction(int pageType) {
		if (isWspxStart()) {
			// Unlike the other load methods, this one has no network check, and it uses
			// BaseConfig's PMS host rather than Proxy's.
			String url = BaseConfig.getInstance().getPmsHost() + "/pms/is/app/orderGuide" + getUrlParm(pageType);
			failedState = false;
			if (tmWebView != null) {
				tmWebView.loadUrl(url);
			}
		}
	}

	/**
	 * Example: pageType 2 gives
	 * "?clientInfo=<encoded>&pageType=2&orderType=...&carrierType=...&appId=...&cpId=...&xiaowoOrderStatus=...".
	 * It returns "" when there is no GeneralState.
	 */
	private String getUrlParm(int pageType) {
		String result = "";
		String urlParm = "";
		GeneralState bean = BusinessUtil.getGeneralState();
		if(bean == null) {
			return "";
		}
		String clientInfo = "clientInfo=" + DesUtil.urlEncode(Proxy.getWspxClientInfo());
		String pageTypeM = "pageType=" + pageType;
		String orderType = "&orderType="+ bean.getGeneralOrderType();
		String carrierType = "&carrierType=" + bean.getGeneralIsXiaowo();
		String appId = "&appId=" + bean.getGeneralXiaowoAppID();
		String cpId = "&cpId=" + bean.getGeneralXiaowoCpID();
		String xiaowoOrderStatus = "&xiaowoOrderStatus=" + bean.getGeneralXiaowoOrderStatus();
		urlParm = "?" + clientInfo + "&" + pageTypeM + orderType + carrierType + appId + cpId + xiaowoOrderStatus;
		result = urlParm;
		return result;
	}
	
	/**
	 * check the SDK whether initialization status
	 * @return boolean
	 */
	private boolean isWspxStart() {
		// Every public load method goes through this gate, and a failure is reported with an empty
		// URL.
		if (!Proxy.isWspxStart()) {
			if(listener != null) {
				listener.onWebViewFailLoad("");
			}
			return false;
		}
		return true;
	}
}
