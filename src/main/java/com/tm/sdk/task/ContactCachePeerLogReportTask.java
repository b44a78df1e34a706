package com.tm.sdk.task;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import com.tm.sdk.model.SimpleLog;
import com.tm.sdk.proxy.Proxy;
import com.tm.sdk.utils.DesUtil;
import com.tm.sdk.utils.MatoConstant;

/**
 * 上报代理节点异常日志
 */
public class ContactCachePeerLogReportTask extends BaseTask {

	public interface Listener {
		void onResponseSuccess();

		void onResponseFailture();
	}

	private Listener listener;

	private final SimpleLog log;

	private final byte[] data;

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	public ContactCachePeerLogReportTask(SimpleLog log, byte[] data) {
		super(ContactCachePeerLogReportTask.class.getSimpleName());
		this.log = log;
		this.data = data;
	}

	@Override
	protected String buildUrl() {
		return MatoConstant.HOOK_LOGREPORT_URL;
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
		MultipartBody.Builder multipartBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
		RequestBody fileBody = RequestBody.create(MediaType.parse("application/octet-stream"), data);
		multipartBuilder.addFormDataPart("type", "tm-abnormal");
		multipartBuilder.addFormDataPart("clientInfo", DesUtil.urlEncode(Proxy.getWspxClientInfo()));
		multipartBuilder.addFormDataPart("filename", log.getFileName(), fileBody);
		return multipartBuilder.build();
	}
}
