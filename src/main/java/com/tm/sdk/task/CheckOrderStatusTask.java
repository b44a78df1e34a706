package com.tm.sdk.task;

import okhttp3.FormBody;
import okhttp3.RequestBody;
import com.tm.sdk.proxy.Proxy;
import com.tm.sdk.utils.MatoConstant;
import com.tm.sdk.utils.MatoLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 小沃接口：按手机号查询订购状态，返回状态与小沃token
 */
public class CheckOrderStatusTask extends BaseTask {

	public interface Listener {
		void onResponseSuccess(int status, String xiaoWoToken);

		void onResponseFailture();
	}

	private Listener listener;

	private static final String TAG = "CheckOrderStatusTask";

	private final String phoneNumber;

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	public CheckOrderStatusTask(String phoneNumber) {
		super(CheckOrderStatusTask.class.getSimpleName());
		this.phoneNumber = phoneNumber;
	}

	@Override
	protected String buildUrl() {
		return MatoConstant.PMS_HOST + "/pms/is/app/checkOrderStatus";
	}

	@Override
	protected int getMethod() {
		return HTTP_POST;
	}

	@Override
	protected void onResponseSuccess(String content) {
		try {
			JSONObject jsonObj = new JSONObject(content);
			if (jsonObj.optInt("returnCode") != 1) {
				if (listener != null) {
					listener.onResponseFailture();
				}
				return;
			}
			JSONObject jsonContent = new JSONObject(jsonObj.getString("content"));
			if (listener != null) {
				listener.onResponseSuccess(jsonContent.optInt("status"), jsonContent.optString("token"));
			}
		} catch (JSONException e) {
			MatoLog.e(TAG, "parse response error: " + e.getMessage());
			if (listener != null) {
				listener.onResponseFailture();
			}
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
		builder.add("phoneNumber", phoneNumber);
		return builder.build();
	}
}
