/*
 * Sends the general-mode client parameters to the micro host's checkWspxAvailable endpoint and
 * turns the JSON reply into stored settings plus a listener callback. On returnCode 1,
 * onResponseSuccess reads the required available and expired values. It then writes each optional
 * key it finds into the general state held by BusinessUtil, runs the XiaowoSdkManager auth calls,
 * and finally reports available and expired. Every other outcome reaches the listener as
 * onResponseFailture with the raw reply text: a non-1 code, any exception, or a transport failure.
 */
package com.tm.sdk.task;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import okhttp3.FormBody;
import okhttp3.RequestBody;
import com.tm.sdk.model.XiaowoSdkManager;
import com.tm.sdk.proxy.Proxy;
import com.tm.sdk.utils.BusinessUtil;
import com.tm.sdk.utils.MatoConstant;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通用版探测wspx代理是否有效
 */
public class GeneralCheckWspxAvailableTask extends BaseTask {

	private static final String TAG = "checkWspxAvailableJob";

	public interface Listener {
		void onResponseSuccess(int available, long expired);

		void onResponseFailture(String content);
	}

	/**
	 * Optional; every callback below is guarded by a null check, so with no listener the results
	 * are simply dropped.
	 */
	private Listener listener;

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	public GeneralCheckWspxAvailableTask() {
		super(GeneralCheckWspxAvailableTask.class.getSimpleName());
	}

	@Override
	protected String buildUrl() {
		return MatoConstant.MICRO_HOST + "/micro/is/app/checkWspxAvailable";
	}

	@Override
	protected int getMethod() {
		return 1;
	}

	@Override
	protected void onResponseSuccess(String content) {
		try {
			JSONObject jsonObj = new JSONObject(content);
			// A reply without returnCode keeps 0 and takes the failure branch, like any code other
			// than 1.
			int returnCode = 0;
			if (jsonObj.has("returnCode")) {
				returnCode = jsonObj.getInt("returnCode");
			}

			if (returnCode != 1) {
				if (listener != null) {
					listener.onResponseFailture(content);
				}

			} else {
				// content is read as text and parsed again; available and expired use getInt and
				// getLong, which throw when the key is absent, so such a reply ends in the failure
				// callback before any setting is saved.
				JSONObject jsonContent = new JSONObject(jsonObj.getString("content"));

				int status = jsonContent.getInt("available");

				long expired = jsonContent.getLong("expired");

				// The server and local SIM status are handed to BusinessUtil.checkSimStatusChange
				// except for the pair server 3 with local 5; the call is posted to the main
				// looper, so it runs asynchronously and may come after the listener callback.
				if (!jsonContent.isNull("simStatus")) {
					final int simStatus = jsonContent.getInt("simStatus");
					final int currentSimStatus = BusinessUtil.getGeneralState().getGeneralSimStatus();
					if (!(simStatus == 3 && currentSimStatus == 5)) {
						Handler mainHandler = new Handler(Looper.getMainLooper());
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								BusinessUtil.checkSimStatusChange(simStatus, currentSimStatus);
							}
						});
					}
				}
				
				// 存储通用版本的区域码
				if (!jsonContent.isNull("microRegCode")) {
					// Each optional key is saved only when present and not JSON null; a missing
					// key leaves the previously stored value as it was.
					String regionCode = jsonContent.getString("microRegCode");
					BusinessUtil.getGeneralState().saveGeneralRegionCode(regionCode);
				}
				if (!jsonContent.isNull("microIspCode")) {
					String ispCode = jsonContent.getString("microIspCode");
					BusinessUtil.getGeneralState().saveGeneralIspCode(ispCode);
				}
				//存储通用版本中是否使用小沃sdk功能
				if (!jsonContent.isNull("isXiaowo")) {
					int isXiaowo = jsonContent.getInt("isXiaowo");
					BusinessUtil.getGeneralState().saveGeneralIsXiaowo(isXiaowo);
				}
				// 存储通用版本cpOrderUrl
				if (!jsonContent.isNull("cpOrderUrl")) {
					String cpOrderUrl = jsonContent.getString("cpOrderUrl");
					BusinessUtil.getGeneralState().saveGeneralCpOrderUrl(cpOrderUrl);
				}
				// 存储通用版本xiaowoAuthAlways
				if (!jsonContent.isNull("xiaowoAuthAlways")) {
					int xiaowoAuthAlways = jsonContent.getInt("xiaowoAuthAlways");
					BusinessUtil.getGeneralState().saveGeneralXiaowoAuthAlways(xiaowoAuthAlways);
				}
				// 存储通用版本xiaowoAuthFreq
				if (!jsonContent.isNull("xiaowoAuthFreq")) {
					long xiaowoAuthFreq = jsonContent.getLong("xiaowoAuthFreq");
					BusinessUtil.getGeneralState().saveGeneralXiaowoAuthFreq(xiaowoAuthFreq);
				}
				// 存储通用版本的xiaowoOrderUrl
				if (!jsonContent.isNull("xiaowoOrderUrl")) {
					String xiaowoOrderUrl = jsonContent.getString("xiaowoOrderUrl");
					BusinessUtil.getGeneralState().saveGeneralDefaultXiaowoOrderUrl(xiaowoOrderUrl);
				}
				// 存储通用版本的xiaowoFlowUrl
				if (!jsonContent.isNull("xiaowoFlowUrl")) {
					String xiaowoFlowUrl = jsonContent.getString("xiaowoFlowUrl");
					BusinessUtil.getGeneralState().saveGeneralDefaultXiaowoFlowUrl(xiaowoFlowUrl);
				}
				// 存储通用版本的cpID
				if (!jsonContent.isNull("cpID")) {
					String cpID = jsonContent.getString("cpID");
					BusinessUtil.getGeneralState().saveGeneralXiaowoCpID(cpID);
				}
				// 存储通用版本的appID
				if (!jsonContent.isNull("appID")) {
					String appID = jsonContent.getString("appID");
					BusinessUtil.getGeneralState().saveGeneralXiaowoAppID(appID);
				}
				// 存储通用版本的appKey
				if (!jsonContent.isNull("appKey")) {
					String appKey = jsonContent.getString("appKey");
					BusinessUtil.getGeneralState().saveGeneralXiaowoAppKey(appKey);
				}
				// 存储wspx代理网关地址
				if (!jsonContent.isNull("dsHost")) {
					String dshost = jsonContent.getString("dsHost").trim();
					if (dshost.length() > 0) {
						if (dshost.charAt(dshost.length() - 1) == '/') {
							dshost = dshost.substring(0, dshost.length() - 1);
						}
					}
					if (dshost.startsWith("http://") || dshost.startsWith("https://")) {
						BusinessUtil.getGeneralState().saveGeneralDsHost(dshost);
					}
				}
				// 存储管理端网关地址
				if (!jsonContent.isNull("pmsHost")) {
					String pmsHost = jsonContent.getString("pmsHost").trim();
					if (pmsHost.length() > 0) {
						if (pmsHost.charAt(pmsHost.length() - 1) == '/') {
							pmsHost = pmsHost.substring(0, pmsHost.length() - 1);
						}
					}
					if (pmsHost.startsWith("http://") || pmsHost.startsWith("https://")) {
						BusinessUtil.getGeneralState().saveGeneralPmsHost(pmsHost);
					}
				}
				// 存储系统黑名单
				if (!jsonContent.isNull("sysBlackList")) {
					// Stored as the array's JSON text, e.g. ["a","b"], not as separate entries.
					JSONArray blackList = jsonContent.getJSONArray("sysBlackList");
					BusinessUtil.getGeneralState().saveGeneralSysBlackList(blackList.toString());
				}
				
				// 小沃cp认证初始化
				XiaowoSdkManager.doXiaowoAuth();
				// 强制重新认证
				if (BusinessUtil.getGeneralState().getGeneralFlag() == 1){
					XiaowoSdkManager.doXiaowoReauth();
				}
				XiaowoSdkManager.startSchedualXiaowoAuth();

				// Reached only after all saves and the XiaowoSdkManager calls; if one of those
				// throws, the catches report failure even though the settings are already stored.
				if (listener != null) {
					listener.onResponseSuccess(status, expired);
				}
			}
		} catch (JSONException e) {
			// All three catches end alike, Errors included: stack trace printed, raw reply sent to
			// onResponseFailture.
			e.printStackTrace();
			if (listener != null) listener.onResponseFailture(content);
		} catch (Exception e) {
			e.printStackTrace();
			if (listener != null) listener.onResponseFailture(content);
		} catch (Throwable e) {
            e.printStackTrace();
			if (listener != null) listener.onResponseFailture(content);
		}
	}

	@Override
	protected void onResponseFailture(String content, int statusCode) {
		// The status code is dropped; the listener gets only the body text.
		if (listener != null) {
			listener.onResponseFailture(content);
		}
	}

	@Override
	protected RequestBody buildRequestBody() {
		Log.i(TAG, "micro server request !!");

		FormBody.Builder builder = new FormBody.Builder();
		builder.add("clientParam", Proxy.getGeneralClientParam());

		return builder.build();
	}

}
