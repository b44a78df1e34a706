/*
 * Uploads a buffered access-log payload together with device, app and network metadata as one
 * multipart form, sent to the report URL of the current log policy. The byte array and
 * first-report flag are fixed at construction. buildRequestBody gathers everything else from
 * Agent, BusinessUtil and MatoUtil when the body is built, so the metadata reflects that moment
 * rather than task creation. The listener learns only success or failure, never the reply content.
 */
package com.tm.sdk.task;

import android.os.Build;

import com.tm.sdk.config.BaseConfig;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import com.tm.sdk.model.ApplicationInformation;
import com.tm.sdk.model.DeviceInformation;
import com.tm.sdk.proxy.Agent;
import com.tm.sdk.utils.BusinessUtil;
import com.tm.sdk.utils.DesUtil;
import com.tm.sdk.utils.MatoLog;
import com.tm.sdk.utils.MatoUtil;
import com.tm.sdk.utils.Security;

import java.util.List;

import org.json.JSONArray;

/**
 * 日志上报Job
 */
public class LogReportTask extends BaseTask {
	private static final String TAG = "LogReportTask";

	public interface Listener {
		void onResponseSuccess();

		void onResponseFailture();
	}

	private final byte[] data;
	private final boolean isFirstTime;

	private Listener listener;

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	public LogReportTask(byte[] data, boolean isFirstTime) {
		super(LogReportTask.class.getSimpleName());
		this.data = data;
		this.isFirstTime = isFirstTime;
	}

	@Override
	protected String buildUrl() {
		// Read from BaseConfig on each call, so a changed log policy affects tasks built
		// afterwards.
		return BaseConfig.getInstance().getLogPolicy().getReportUrl();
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
		DeviceInformation deviceInfo = Agent.getDeviceInformation();
		ApplicationInformation applicationInfo = Agent.getApplicationInformation();

		// IMEI and IMSI go through DesUtil.mapEncryption; only the mapped values are placed in the
		// form.
		String imei = DesUtil.mapEncryption(deviceInfo.getImei());
		String imsi = DesUtil.mapEncryption(deviceInfo.getImsi());
		String packageName = applicationInfo.getPackageName();
		String networkType = Agent.getNetworkType().getName();
		String operator = Agent.getNetworkCarrier();
		String timestamp = MatoUtil.getCurrentTime();
		// authKey is Security.getSecurity over timestamp, a fixed string and packageName joined in
		// that order; the same timestamp value is sent as the timestamp field.
		String authKey = Security.getSecurity(timestamp + "APP_SECRET_PLACEHOLDER" + packageName);
		String token = BusinessUtil.getSavedBaseConfig().getUserInfoToken();
		JSONArray jsonArray = toJSONArray(Agent.getDynamicInformation().getDnsList());

		MultipartBody.Builder multipartBuilder = new MultipartBody.Builder("---7d4a6d158c9").setType(MultipartBody.FORM);
		// The bytes are sent unchanged as accesslog.gzip while codec says gzip, so the array
		// passed in is expected to be gzip data already.
		RequestBody fileBody = RequestBody.create(MediaType.parse("application/octet-stream"), data);

		multipartBuilder.addFormDataPart("imei", imei).addFormDataPart("packageName", packageName).addFormDataPart("networkType", networkType).addFormDataPart("carrier", operator).addFormDataPart("viaProxy", String.valueOf(Agent.isViaProxy())).addFormDataPart("serviceType", String.valueOf(Agent.getMaaConfig().getServiceType())).addFormDataPart("timestamp", timestamp).addFormDataPart("authKey", authKey).addFormDataPart("platform", deviceInfo.getPlatform()).addFormDataPart("appVersion", applicationInfo.getAppVersion()).addFormDataPart("cpu", String.valueOf(MatoUtil.getCpuFreq())).addFormDataPart("memory", String.valueOf(MatoUtil.getMemSize())).addFormDataPart("resolution", deviceInfo.getResolution()).addFormDataPart("sdkVersion", Agent.getVersion()).addFormDataPart("reportFirstTime", String.valueOf(isFirstTime)).addFormDataPart("model", Build.MANUFACTURER + " " + MatoUtil.getBuildModel()).addFormDataPart("type", "tm-sdk").addFormDataPart("codec", "gzip").addFormDataPart("imsi", imsi).addFormDataPart("token", token).addFormDataPart("dnsList", jsonArray.toString()).addFormDataPart("filename", "accesslog.gzip", fileBody);

		return multipartBuilder.build();
	}

	/**
	 * 
	 * 转化jsonArray
	 */
	protected JSONArray toJSONArray(List<String> originalList) {
		// Copies the strings in order; duplicates are kept and an empty list gives []. A null list
		// throws, because the loop itself sits outside the try.
		JSONArray jsonArray = new JSONArray();
		for (String ip : originalList) {
			try {
				jsonArray.put(ip);
			} catch (Exception e) {
				MatoLog.e(TAG, "toJSONArray error: " + e.getMessage());
				e.printStackTrace();
			}
		}
		return jsonArray;
	}

}
