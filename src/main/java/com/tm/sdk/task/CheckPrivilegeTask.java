package com.tm.sdk.task;

import okhttp3.FormBody;
import okhttp3.RequestBody;
import com.tm.sdk.proxy.Proxy;
import com.tm.sdk.utils.MatoConstant;

/**
 * wspx接口：查询用户免流权限
 */
public class CheckPrivilegeTask extends BaseTask {

	public interface Listener {
		void onResponseSuccess(String response);

		void onResponseFailture();
	}

	private Listener listener;

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	public CheckPrivilegeTask() {
		super(CheckPrivilegeTask.class.getSimpleName());
	}

	@Override
	protected String buildUrl() {
		return MatoConstant.PMS_HOST + "/pms/is/app/checkPrivilege";
	}

	@Override
	protected int getMethod() {
		return HTTP_POST;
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
