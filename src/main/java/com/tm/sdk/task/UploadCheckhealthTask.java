/*
 * Uploads diagnostic output to the checkHealth endpoint on the ap host. buildRequestBody runs
 * FileUtil.execCommand, gzips the UTF-8 bytes, encrypts them with DesUtil under a fixed key, and
 * sends them as a file part next to the wspx client info. It returns null when the output is empty
 * or any step throws. onResponseSuccess counts only returnCode 1 as success.
 */
package com.tm.sdk.task;

import android.text.TextUtils;

import com.tm.sdk.config.BaseConfig;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import com.tm.sdk.proxy.Proxy;
import com.tm.sdk.utils.DesUtil;
import com.tm.sdk.utils.FileUtil;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 诊断信息上传任务
 */
public class UploadCheckhealthTask extends BaseTask {

	public interface Listener {

		void onResponseSuccess();
		void onResponseFailture();
	}

	private Listener listener;

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	public UploadCheckhealthTask() {
		super(UploadCheckhealthTask.class.getSimpleName());
	}

	@Override
	protected String buildUrl() {
		return BaseConfig.getInstance().getAphost() + "/ap/is/app/checkHealth";
	}

	@Override
	protected int getMethod() {
		return 1;
	}

	@Override
	protected void onResponseSuccess(String content) {
		try {
			JSONObject jsonObj = new JSONObject(content);
			// A missing returnCode stays 0 and counts as failure; a body that is not JSON also
			// ends in onResponseFailture through the catch.
			int returnCode = 0;
			if (jsonObj.has("returnCode")) {
				returnCode = jsonObj.getInt("returnCode");
			}

			if (returnCode == 1) {

				if (listener != null) {
					listener.onResponseSuccess();
				}

			} else {

				if (listener != null) {
					listener.onResponseFailture();
				}
			}
		} catch (JSONException e) {
            e.printStackTrace();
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
		try {
			// A null or empty result skips building the form and falls through to return null.
			String healthInfo = FileUtil.execCommand();
			if (!TextUtils.isEmpty(healthInfo)) {
				// 诊断信息先gzip压缩再加密
				byte[] p = DesUtil.encodetobyte("DES_KEY_PLACEHOLDER", FileUtil.gzip(healthInfo.getBytes("UTF-8")));

				MultipartBody.Builder multipartBuilder = new MultipartBody.Builder("---7d4a6d158c9").setType(MultipartBody.FORM);
				RequestBody fileBody = RequestBody.create(MediaType.parse("application/octet-stream"), p);

				multipartBuilder.addFormDataPart("clientParam", Proxy.getWspxClientInfo()).addFormDataPart("healthInfo", "healthInfo.gzip", fileBody);

				return multipartBuilder.build();
			}
		} catch (IOException e) {
            e.printStackTrace();
		}catch (Exception e) {
            e.printStackTrace();
		}
		return null;
	}

}
