package com.tm.sdk.task;

import okhttp3.FormBody;
import okhttp3.RequestBody;
import com.tm.sdk.proxy.Proxy;
import com.tm.sdk.utils.MatoConstant;

/**
 * 代理节点不可达时，查询是否为网络本身的问题（status 0 表示网络可用）
 */
public class ContactCachePeerErrorCheckTask extends BaseTask {

	public interface Listener {
		void onResponseSuccess();

		void onResponseFailture(int status);
	}

	private Listener listener;

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	public ContactCachePeerErrorCheckTask() {
		super(ContactCachePeerErrorCheckTask.class.getSimpleName());
	}

	@Override
	protected String buildUrl() {
		return MatoConstant.MICRO_HOST + "/micro/is/app/checkWspxAvailable";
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
			listener.onResponseFailture(statusCode > 0 ? 0 : 1);
		}
	}

	@Override
	protected RequestBody buildRequestBody() {
		FormBody.Builder builder = new FormBody.Builder();
		builder.add("clientInfo", Proxy.getWspxClientInfo());
		return builder.build();
	}
}
