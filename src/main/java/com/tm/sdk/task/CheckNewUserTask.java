package com.tm.sdk.task;

import okhttp3.FormBody;
import okhttp3.RequestBody;
import com.tm.sdk.proxy.Proxy;
import com.tm.sdk.utils.MatoConstant;
import com.tm.sdk.utils.MatoLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * wspx接口：查询是否新用户
 */
public class CheckNewUserTask extends BaseTask {

	public interface Listener {
		void onResponseSuccess(boolean newUser);

		void onResponseFailture();
	}

	private Listener listener;

	private static final String TAG = "CheckNewUserTask";

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	public CheckNewUserTask() {
		super(CheckNewUserTask.class.getSimpleName());
	}

	@Override
	protected String buildUrl() {
		return MatoConstant.PMS_HOST + "/pms/is/app/checkNewUser";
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
				listener.onResponseSuccess(jsonContent.optBoolean("newUser"));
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
		return builder.build();
	}
}
