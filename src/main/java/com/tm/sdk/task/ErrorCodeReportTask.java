package com.tm.sdk.task;

import okhttp3.FormBody;
import okhttp3.RequestBody;
import com.tm.sdk.proxy.Proxy;
import com.tm.sdk.utils.MatoConstant;

/**
 * 上报SDK错误码及当前网络类型
 */
public class ErrorCodeReportTask extends BaseTask {

	public interface Listener {
		void onResponseFailture();
	}

	private Listener listener;

	private final String networkTypeName;

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	public ErrorCodeReportTask(String networkTypeName) {
		super(ErrorCodeReportTask.class.getSimpleName());
		this.networkTypeName = networkTypeName;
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
		builder.add("event", "errorCode");
		builder.add("networkType", networkTypeName);
		return builder.build();
	}
}
