package com.tm.sdk.task;

import okhttp3.RequestBody;

/**
 * 探测代理节点是否可达
 */
public class ContactCachePeerTask extends BaseTask {

	public interface Listener {
		void onResponseSuccess();

		void onResponseFailture();
	}

	private Listener listener;

	private final String host;

	private final int checkNum;

	private final int errorState;

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	public ContactCachePeerTask(String host, int checkNum, int errorState) {
		super(ContactCachePeerTask.class.getSimpleName());
		this.host = host;
		this.checkNum = checkNum;
		this.errorState = errorState;
	}

	@Override
	protected String buildUrl() {
		return "http://" + host + "/ap/is/app/checkHealth?checkNum=" + checkNum + "&errorState=" + errorState;
	}

	@Override
	protected int getMethod() {
		return HTTP_GET;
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
		return null;
	}
}
