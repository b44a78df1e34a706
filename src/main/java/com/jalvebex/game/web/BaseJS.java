/*
 * Lets native code call functions in the page and runs page-driven actions on the main thread.
 * executeJS picks a packageJS overload to build a javascript: URL and posts it to a handler on the
 * view's main looper, which loads it into the view. The same handler requests a runtime permission
 * and reports the result to the page, reloads the current URL through GameHotelMgr, and starts an
 * RTC channel. Only an android.webkit.WebView or a com.tencent.smtt.sdk.WebView is loaded or
 * refreshed; any other view is left alone.
 */
package com.jalvebex.game.web;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;

import com.jalvebex.game.GameRtcService;
import com.jalvebex.game.ILog;
import com.jalvebex.game.mgr.GameHotelMgr;
import tv.miroro.zues.utils.JsonUtils;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import com.jalvebex.miroro.utils.WeakHandler;

public class BaseJS {
	protected View mWebView;

	/**
	 * Message codes for the handler's switch; within this class only MSG_JS is posted.
	 */
	protected final int MSG_JS = 1;
	protected final int MSG_REQUEST_PERMISSIONS = 2;
	protected final int MSG_REFRESH = 3;
	protected final int MSG_MIC = 4;
	protected WeakHandler mHandler;
	protected JsCallNative mJsCallNative;

	public BaseJS(View web) {
		mWebView = web;
		mHandler = new WeakHandler(mWebView.getContext().getMainLooper(), new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_JS: {
					final String cmd = (String) msg.obj;
					ILog.log("BaseJS = " + cmd);
					if (mWebView instanceof WebView) {
						((WebView) mWebView).loadUrl(cmd);
					} else
					if (mWebView instanceof com.tencent.smtt.sdk.WebView) {
						((com.tencent.smtt.sdk.WebView) mWebView).loadUrl(cmd);
					}

				}
				break;

				case MSG_REQUEST_PERMISSIONS: {
					final String data = (String) msg.obj;
					// The web view's context must be an Activity for this cast. The result goes
					// back to the page as onCSRequestPermission, with a one-entry map from the
					// permission name to "true" or "false".
					RxPermissions rxPermissions = new RxPermissions((Activity) mWebView.getContext());
					rxPermissions.requestEach(data).subscribe(new Consumer<Permission>() {
						@Override
						public void accept(Permission permission) throws Exception {
							Map<String, String> m = new HashMap<>();
							if (permission.granted) {
								m.put(data, "true");
							} else {
								m.put(data, "false");
							}
							executeJS("onCSRequestPermission", m);
						}
					});
				}
				break;

				case MSG_REFRESH:
					if (mWebView instanceof android.webkit.WebView) {
						WebView webView = (WebView) mWebView;
						String url = webView.getUrl();
						// The current URL is passed through GameHotelMgr.buildUrl before loading,
						// rather than reloaded as is.
						webView.loadUrl(GameHotelMgr.getInstance().buildUrl(url));
					} else
					if (mWebView instanceof com.tencent.smtt.sdk.WebView) {
						com.tencent.smtt.sdk.WebView webV = (com.tencent.smtt.sdk.WebView) mWebView;
						String url_s = webV.getUrl();
						webV.loadUrl(GameHotelMgr.getInstance().buildUrl(url_s));
					}
					break;

				case MSG_MIC: {
					GameRtcService service = GameHotelMgr.getInstance().getRtcService();
					service.init(mWebView.getContext());
					service.joinChannel();
				}
				break;

				default:
					break;
				}
				return false;
			}
		});
	}

	public void setJsCallNative(JsCallNative jsCallNative) {
		this.mJsCallNative = jsCallNative;
	}

	protected String packageJS(String function, Map<String, String> data) {
		// A null or empty map yields null. Otherwise each entry becomes "key":"value" and the
		// entries are joined with commas inside one quoted argument, in the map's iteration order,
		// e.g. {a=1, b=2} gives javascript:f('{"a":"1","b":"2"}').
		if (data == null || data.size() == 0) {
			return null;
		}
		String value = "javascript:" + function + "('{";
		Iterator<String> it = data.keySet().iterator();
		String k = it.next();
		String v;
		while(true) {
			String format = String.format("\"%s\":\"%s\"", k, data.get(k));
			v = (value + format);
			if (!it.hasNext()) {
				break;
			}
			value = v + ",";
			k = it.next();
		}
		v += "}')";
		return v;
	}
	
	protected String packageJS(String function, Object data) {
		if (data == null) {
			return null;
		}
		// A payload that is not a map is serialized with JsonUtils and passed as one single-quoted
		// string argument.
		return "javascript:" + function + "('" + JsonUtils.toJson(data) + "')";
	}

	protected String packageJS(String function) {
		return String.format("javascript:%s()", function);
	}

	public void executeJS(String function, Object data) {
		// A null payload produces a call with no arguments, such as javascript:f(). Every branch
		// only posts a message, so the load itself always runs on the main looper.
		if (data == null) {
			Message msg = mHandler.obtainMessage(MSG_JS);
			msg.what = MSG_JS;
			msg.obj = packageJS(function);
			mHandler.sendMessage(msg);
		} else
		if (data instanceof Map) {
			Map d = (Map) data;
			Message msg = mHandler.obtainMessage(MSG_JS);
			msg.what = MSG_JS;
			msg.obj = packageJS(function, d);
			mHandler.sendMessage(msg);
		} else {
			Message msg = mHandler.obtainMessage(MSG_JS);
			msg.what = MSG_JS;
			msg.obj = packageJS(function, data);
			mHandler.sendMessage(msg);
		}
	}
}
