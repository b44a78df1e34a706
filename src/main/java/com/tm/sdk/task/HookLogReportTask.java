/*
 * Uploads one hook log as a multipart form to the fixed hook report URL and reports only success
 * or failure, without the reply, to an optional listener. buildRequestBody sends the bytes from
 * getData(false) as a file part labelled gzip, with a clientInfo field whose source depends on the
 * SDK mode.
 */
package com.tm.sdk.task;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import com.tm.sdk.model.SimpleLog;
import com.tm.sdk.proxy.Agent;
import com.tm.sdk.proxy.Proxy;
import com.tm.sdk.utils.DesUtil;
import com.tm.sdk.utils.MatoConstant;
import com.tm.sdk.utils.SdkMode;

/**
 * Hook日志上报Job
 */
public class HookLogReportTask extends BaseTask {

	public interface Listener {
		void onGetHttpEntityFinish();

		void onResponseFailture();

		void onResponseSuccess();
	}

	private SimpleLog hookLog = null;

	private Listener listener;

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	public HookLogReportTask(SimpleLog aLog) {
		super(HookLogReportTask.class.getSimpleName());

		// Must be non-null, since buildRequestBody calls getData on it.
		hookLog = aLog;
	}

	@Override
	protected String buildUrl() {
		return MatoConstant.HOOK_LOGREPORT_URL;
	}

	@Override
	protected int getMethod() {
		return 1;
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
		MultipartBody.Builder multipartBuilder = new MultipartBody.Builder("---7d4a6d158c9").setType(MultipartBody.FORM);
		RequestBody fileBody = RequestBody.create(MediaType.parse("application/octet-stream"), hookLog.getData(false));

		multipartBuilder.addFormDataPart("type", "tm-debug");
		multipartBuilder.addFormDataPart("codec", "gzip");
		// Mode 0 takes client info from Agent.getClientInfo, any other mode from
		// Proxy.getWspxClientInfo; either value is URL-encoded by DesUtil.
		if (SdkMode.getMode() == 0) {
			multipartBuilder.addFormDataPart("clientInfo", DesUtil.urlEncode(Agent.getClientInfo("", null)));
		} else {
			multipartBuilder.addFormDataPart("clientInfo", DesUtil.urlEncode(Proxy.getWspxClientInfo()));
		}
		multipartBuilder.addFormDataPart("filename", "elfHook.gzip", fileBody);
		return multipartBuilder.build();
	}

}
