package com.tm.sdk.task;

import okhttp3.FormBody;
import okhttp3.RequestBody;
import com.tm.sdk.proxy.Proxy;
import com.tm.sdk.utils.MatoConstant;

/**
 * 上报代理节点不可用
 */
public class BroadCastCachePeerErrorTask extends BaseTask {

	public interface Listener {
		void onResponseSuccess();

		void onResponseFailture();
	}

	private Listener listener;

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	public BroadCastCachePeerErrorTask() {
		super(BroadCastCachePeerErrorTask.class.getSimpleName());
	}

	@Override
	protected String buildUrl() {
		return MatoConstant.PMS_HOST + "/pms/is/app/reportPublicAppEvent";
	}

	@Override
	protected int getMethod() {
		return HTTP_POST;
	}

	@Override
	protected void onResponseSuccess(String content) {
		if (listener != null) {
			listener.onResponseSuccess();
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
		builder.add("event", "cachePeerError");
		return builder.build();
	}
}
