/*
 * Posts the wspx client info to the real-time traffic URL from Proxy and passes the raw reply
 * text, unparsed, to the listener on success. On failure the body and status code are dropped and
 * only onResponseFailture is called.
 */
package com.tm.sdk.task;

import okhttp3.FormBody;
import okhttp3.RequestBody;
import com.tm.sdk.proxy.Proxy;

/**
 * wspx接口：查询实时流量任务
 * 
 */
public class QueryRealTimeTrafficTask extends BaseTask {

	public interface Listener {
		void onResponseSuccess(String content);

		void onResponseFailture();
	}

	private Listener listener;

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	public QueryRealTimeTrafficTask() {
		super(QueryRealTimeTrafficTask.class.getSimpleName());
	}

	@Override
	protected String buildUrl() {
		return Proxy.getRealTimeTrafficURL();
	}

	@Override
	protected int getMethod() {
		return 1;
	}

	@Override
	protected void onResponseSuccess(String content) {
		if (listener != null) {
			listener.onResponseSuccess(content);
		}
	}

	@Override
	protected void onResponseFailture(String content, int statusCode) {
		if (listener != null) {
			listener.onResponseFailture();
		}
	}

	@Override
	protected RequestBody buildRequestBody() {
		FormBody.Builder builder = new FormBody.Builder();
		builder.add("clientInfo", Proxy.getWspxClientInfo());
		return builder.build();
	}

}
