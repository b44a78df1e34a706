/*
 * Holds the SDK's shared static state: a process-wide Context, a lazily built GeneralState and
 * SavedBaseConfig, and flags such as started. It also turns decoded callback URLs into saved order
 * state, and that state decides whether the proxy may start. setWspxOrderStatus parses an order
 * JSON message into GeneralState. When startPermit agrees, it enables the proxy, starts access-key
 * work and calls startWspx, which initialises MaaAgentImpl once under a file lock and reschedules
 * the traffic timer. Reports and checks go to Proxy's HTTP executor with small retry counters in
 * static fields, and listener callbacks are posted to the main looper. Many methods short-circuit
 * when SdkMode.getMode() returns 0.
 */
package com.tm.sdk.utils;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.tm.sdk.config.BaseConfig;
import com.tm.sdk.config.MaaConfigParser;
import com.tm.sdk.model.AccessKeyManager;
import com.tm.sdk.model.Carrier;
import com.tm.sdk.model.GeneralState;
import com.tm.sdk.model.MaaInitializeException;
import com.tm.sdk.model.MaaNetworkType;
import com.tm.sdk.model.SavedBaseConfig;
import com.tm.sdk.model.XiaowoSdkManager;
import com.tm.sdk.proxy.Agent;
import com.tm.sdk.proxy.MaaAgentImpl;
import com.tm.sdk.proxy.Proxy;
import com.tm.sdk.proxy.TMCPListener;
import com.tm.sdk.schedual.Schedual;
import com.tm.sdk.schedual.SchedualFuture;
import com.tm.sdk.schedual.SchedualTask;
import com.tm.sdk.task.CheckNewUserTask;
import com.tm.sdk.task.ErrorCodeReportTask;
import com.tm.sdk.task.QueryRealTimeTrafficTask;
import com.tm.sdk.task.SDKReportTask;
import com.unicom.xiaowo.IpFlow;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BusinessUtil {

	public final static String TAG = "BusinessUtil";

	/**
	 * Counts attempts in the current error-code report chain. startPermit resets it to 0 before
	 * the first send, and failure retries stop once it reaches 3, so a chain sends at most three
	 * times.
	 */
	private static int errorCodeReportCount = 0;
	/**
	 * Counts attempts of the new-user check. checkNewUser resets it, and each failure retries
	 * until three attempts have been made.
	 */
	private static int checkNewUserCount = 0;
	/**
	 * Becomes true only after MaaAgentImpl.init succeeds in startWspx. It stops re-initialisation,
	 * decides whether Agent hears of service-switch changes, and is required before the traffic
	 * timer is scheduled.
	 */
	private static boolean started = false;
	/**
	 * Only the first non-null context passed to initWspxContext is kept. The lazy getters below
	 * build state from it.
	 */
	private static Context wspxContext = null;

	private static GeneralState generalState;
	private static SavedBaseConfig savedBaseConfig;

	/**
	 * Passed to MaaAgentImpl.init by startWspx, right after supportWebview sets it.
	 */
	public static boolean isSupportWebview = true;

	public static void supportWebview(Context context) {
		isSupportWebview = true;
		Agent.supportWebview(context);
	}

	public static boolean isStarted() {
		return started;
	}

	public static void setStarted(boolean started) {
		BusinessUtil.started = started;
	}

	private static int hookEnabled = 1;

	public static int isHookEnabled() {
		return hookEnabled;
	}

	public static void setHookEnabled(int hookEnabled) {
		BusinessUtil.hookEnabled = hookEnabled;
	}

	public static void initWspxContext(Context context) {

		if (wspxContext == null) {
			wspxContext = context;
		}

	}

	public static void initGeneralState(Context context) {
		if (generalState == null) {
			generalState = new GeneralState(context);
		}
	}

	public static void initBaseConfig(Context context) {
		if (savedBaseConfig == null) {
			savedBaseConfig = new SavedBaseConfig(context);
		}

	}

	/**
	 * Builds the state from wspxContext when initGeneralState was never called. It returns null
	 * while no context is known, so a context must be set before the methods below that use the
	 * result without checking it.
	 */
	public static GeneralState getGeneralState() {
		if (generalState == null && getWspxContext() != null) {
			generalState = new GeneralState(getWspxContext());
		}
		return generalState;
	}

	public static SavedBaseConfig getSavedBaseConfig() {
		if (savedBaseConfig == null && getWspxContext() != null) {
			savedBaseConfig = new SavedBaseConfig(getWspxContext());
		}
		return savedBaseConfig;
	}

	public static Context getWspxContext() {
		return wspxContext;
	}

	/**
	 * Returns 1 only when a token is stored and generalStatus is 1. For example, token "t" with
	 * status 4 gives 0 here; that pre-order case is reported by isPreOrder instead.
	 */
	public static int getWspxOrderStatus() {
		if (SdkMode.getMode() == 0) { // 特殊版本，视为已订购
			return 1;
		}

		if (getGeneralState() == null) {
			return 0;
		}

		String token = getGeneralState().getGeneralToken();
		int status = getGeneralState().getGeneralStatus();
		if (TextUtils.isEmpty(token) || status != 1) {
			return 0;
		} else {
			return 1;
		}
	}

	/**
	 * Uses the same token test as getWspxOrderStatus but requires status 4. Both methods together
	 * make up isWspxOrderedInternal.
	 */
	public static boolean isPreOrder() {
		if (getGeneralState() == null) {
			return false;
		}
		String token = getGeneralState().getGeneralToken();
		int status = getGeneralState().getGeneralStatus();
		if (TextUtils.isEmpty(token) || status != 4) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * token, orderStatus, ispCode and regionCode are required. A missing one throws JSONException
	 * before anything is saved, and the catch returns false. Returns true only when the token is
	 * non-empty.
	 */
	public static boolean setWspxOrderStatus(String msg) {

		if (SdkMode.getMode() == 0) { // 特殊版本
			Log.e(TAG, "SPECIAL_VERSION: setWspxOrderStatus");
			return false;
		}

		try {

			GeneralState generalState = getGeneralState();

			JSONObject obj = new JSONObject(msg);
			String token = obj.getString("token");
			int orderStatus = obj.getInt("orderStatus");
			String ispCode = obj.getString("ispCode");
			String regionCode = obj.getString("regionCode");
			// An absent or empty array leaves previously saved default hosts in place.
			JSONArray defaultHosts = obj.optJSONArray("defaultProxyNodes");
			if (defaultHosts != null && defaultHosts.length() > 0) {
				String strHosts = defaultHosts.toString();
				generalState.saveGeneralDefaultHostArray(strHosts);
			}

			if (!obj.isNull("phoneNumber")) {
				String phoneNumber = obj.getString("phoneNumber");
				generalState.saveGeneralPhoneNumber(phoneNumber);
			}

			// 保存服务开关的状态
			if (!obj.isNull("serviceStatus")) {
				// The old value is read before saving so MatoUtil can compare the transition.
				// Agent is told of the change only after the proxy has started.
				int serviceStatus = obj.getInt("serviceStatus");
				int oldServiceStatus = generalState.getGeneralServiceStatus();
				generalState.saveGeneralServiceStatus(serviceStatus);

				if (started) {
					Agent.wspxSettingChanged();
				}
				MatoUtil.judgeServiceStatusChanged(oldServiceStatus,
						serviceStatus);
			}

			// 小沃相关字段：App_id、CP_id
			if (!obj.isNull("appId")) {
				String cpId = obj.getString("appId");
				generalState.saveGeneralXiaowoAppID(cpId);
			}
			if (!obj.isNull("cpId")) {
				String cpId = obj.getString("cpId");
				generalState.saveGeneralXiaowoCpID(cpId);
			}

			if (!obj.isNull("isXiaowo")) {
				int isXiaowo = obj.getInt("isXiaowo");
				generalState.saveGeneralIsXiaowo(isXiaowo);
			}
			// 未下发时默认 1001
			if (!obj.isNull("orderType")) {
				int orderType = obj.getInt("orderType");
				generalState.saveGeneralOrderType(orderType);
			}else{
				// Writing the default here means a message without orderType replaces any stale
				// stored value.
				generalState.saveGeneralOrderType(1001);
			}
			
			if (!obj.isNull("pId")) {
				String cpId = obj.getString("pId");
				generalState.saveGeneralXiaowoPID(cpId);
			}else{
				// An absent pId overwrites the stored value with an empty string, as packageId is
				// reset to -1 below.
				generalState.saveGeneralXiaowoPID("");
			}
			// 未下发时为 -1
			if (!obj.isNull("packageId")) {
				long packageId = obj.getLong("packageId");
				generalState.saveGeneralPackageID(packageId);
			}else{
				generalState.saveGeneralPackageID(-1L);
			}

			// Runs after the serviceStatus block, so an order status of 0 forces the service
			// switch off even if the message said otherwise. This happens even when the token
			// turns out empty.
			if (orderStatus == 0) {
				generalState.saveGeneralServiceStatus(0);
			}
			// With an empty token, the status, ISP and region are not saved and the method returns
			// false. Optional fields above have already been written by then.
			if (!TextUtils.isEmpty(token)) {

				// Read before the overwrite so the transitions checked below can be detected.
				int oldStatus = generalState.getGeneralStatus();
				generalState.saveGeneralToken(token);
				generalState.saveGeneralStatus(orderStatus);
				generalState.saveGeneralIspCode(ispCode);
				generalState.saveGeneralRegionCode(regionCode);
				
				// startPermit reads the status saved just above, so the save must happen first. A
				// pre-order status of 4 also passes.
				if (startPermit()) {
					Proxy.setViaProxy(true);

					Proxy.doAuth(true); // 去 wspx 同步一下

					AccessKeyManager.startAccessKeyTask();
					AccessKeyManager.startTimer();
					startWspx(wspxContext);
				}
				// Scheduled whether or not the proxy was permitted to start.
				XiaowoSdkManager.startSchedualXiaowoAuth();

				// A drop to status 0 fails startPermit, so this is the only auth call that tells
				// the proxy of the cancelled order.
				if (oldStatus != 0 && orderStatus == 0) {
					Proxy.doAuth(true); // 更新 wspx 订单状态为无效
				}

				Log.d(TAG, "oldStatus :" + oldStatus + " newStatus :"
						+ orderStatus + " listener :"
						+ (Proxy.getTMCPListener() != null ? "not null " : "null"));

				if (Proxy.getTMCPListener() != null) { // 外部实现 TMCPListener 调用
					// Fires only on a 0→1 or 4→1 transition, so a repeated 1 does not notify
					// again. It runs on the calling thread, unlike orderCheck, which posts to the
					// main looper.
					if ((oldStatus == 0 || oldStatus == 4) && orderStatus == 1) {
						Log.d(TAG, "onOrderCheckCallback called !");
						Proxy.getTMCPListener().onOrderCheckCallback(1);
					}
				}

				return true;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Checks run in order: an order or pre-order plus a known context, then the hook state file,
	 * then the system blacklist. When FileUtil reports the ElfHookAll state, a fresh error-code
	 * report chain starts and start is refused.
	 */
	public static boolean startPermit() {

		if (SdkMode.getMode() == 0) { // 特殊版本
			return true;
		}

		if (isWspxOrderedInternal() == false || wspxContext == null) {
			return false;
		}

		if (FileUtil.checkHookStateFile(wspxContext, "ElfHookAll", false)) {

			errorCodeReportCount = 0;

			String networkTypeName = MaaNetworkType.getCurrentNetworkType(
					wspxContext).getSimpleName();
			performErrorCodeReportJob(networkTypeName);

			return false;
		}

		if (inSysBlackList()) {
			return false;
		}

		return true;
	}

	/**
	 * Mirrors startPermit without the error report and blacklist steps.
	 */
	private static synchronized boolean isTrafficEnabledInternal() {
		if (SdkMode.getMode() == 0) {
			return true;
		}

		Context context = BusinessUtil.getWspxContext();
		if (isWspxOrderedInternal() == false || context == null) {
			return false;
		}
		if (FileUtil.checkHookStateFile(context, "ElfHookAll", false)) {
			return false;
		}
		return true;
	}

	public static boolean isWspxOrderedInternal() { // 判断是否允许走流量
													// ,包含预订单状态
		return getWspxOrderStatus() == 1 || isPreOrder();
	}

	public static boolean isWspxOrdered() { // 判断是否允许走流量 ,不包含预订单状态
		return getWspxOrderStatus() == 1;
	}

	/**
	 * The counter rises before each send. For example, from 0: send (1), fail, send (2), fail,
	 * send (3), fail, and then it stops. Each retry re-reads the current network type.
	 */
	private static void performErrorCodeReportJob(final String networkTypeName) {
		try {
			errorCodeReportCount++;

			ErrorCodeReportTask task = new ErrorCodeReportTask(networkTypeName);
			task.setListener(new ErrorCodeReportTask.Listener() {
				@Override
				public void onResponseFailture() {
					if (errorCodeReportCount < 3) {
						performErrorCodeReportJob(MaaNetworkType
								.getCurrentNetworkType(wspxContext)
								.getSimpleName());
					}
				}
			});

			Proxy.getGeneralHttpExecutor().execute(task);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 系统黑名单判断
	public static boolean inSysBlackList() {
		// The stored value is a JSON array of API levels as strings. For example, ["19","21"] on
		// SDK_INT 21 gives a count of 1 and returns true. A parse failure counts as not
		// blacklisted.
		try {

			GeneralState generalState = getGeneralState();

			JSONArray list = new JSONArray(
					generalState.getGeneralSysBlackList());
			int count = Collections.frequency(
					MaaConfigParser.fromJSONArray(list),
					String.valueOf(Build.VERSION.SDK_INT));
			if (count > 0) {
				return true;
			}
		} catch (JSONException e) {
			return false;
		}
		return false;
	}

	/**
	 * Drops the first 23 characters and decodes the rest. It returns true whatever
	 * setWspxOrderStatus did, and a URL shorter than 23 characters makes substring throw.
	 */
	public static boolean wspxNetOrderCallback(String url) {
		String content = url.substring(23);
		setWspxOrderStatus(decodeWspxContent(content));
		return true;
	}

	/**
	 * A decode failure yields an empty string, which then fails JSON parsing in callers and is
	 * caught there.
	 */
	private static String decodeWspxContent(String content) {
		if (SdkMode.getMode() == 0) { // 特殊版本
			Log.e(TAG, "SPECIAL_VERSION: decodeWspxContent");
			return "";
		}

		String result = "";
		try {
			result = DesUtil.decode("YOUR_WSPX_DES_KEY", content);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Same as decodeWspxContent but with its own key and no SdkMode check.
	 */
	private static String decodeWspxXiaowoContent(String content) {
		String result = "";
		try {
			result = DesUtil.decode("YOUR_XIAOWO_DES_KEY", content);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Expects JSON with smsText and destNum. optString turns missing keys into empty strings, and
	 * the SMS composer is opened with the text prefilled as sms_body. The method returns true even
	 * if decoding or starting the activity fails.
	 */
	public static boolean wspxSmsOrderCallback(Context context, String url) {
		String info = url.substring(23);
		String msg = decodeWspxContent(info);
		try {
			JSONObject smsinfo = new JSONObject(msg);
			String smsText = smsinfo.optString("smsText");
			Uri uri = Uri.parse("smsto:" + smsinfo.optString("destNum"));
			Intent it = new Intent(Intent.ACTION_SENDTO, uri);
			it.putExtra("sms_body", smsText);
			context.startActivity(it);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	public static boolean wspxOrderCheckCallback(final String url) {
		// The prefix skipped here is 25 characters, not 23.
		String content = url.substring(25);
		setWspxOrderStatus(decodeWspxContent(content));
		return true;
	}

	public static boolean wspxEventCallback(final String url) {
		// Skips 20 characters, and the decoded event goes to the listener even when it is empty
		// after a failed decode.
		String content = url.substring(20);
		String event = decodeWspxContent(content);

		if (Proxy.getTMCPListener() != null) { // 外部实现 TMCPListener 调用
			Proxy.getTMCPListener().onWspxEventCallback(event);
		}

		return true;
	}

	public static boolean xiaowoEventCallback(final String url) {
		String content = "";
		// Takes everything after the last "xiaowocall/". If the marker is absent, lastIndexOf
		// gives -1, so index is 10 and the URL is read from its eleventh character. If the marker
		// ends the URL, index equals the length and content stays empty.
		int index = url
				.lastIndexOf("xiaowocall/")
				+ "xiaowocall/".length();
		if (index < url.length()) {
			content = url.substring(index);
		}
		String event = decodeWspxXiaowoContent(content);

		if (Proxy.getTMCPListener() != null) { // 外部实现 TMCPListener 调用
			Proxy.getTMCPListener().onWspxEventCallback(event);
		}

		return true;
	}

	/**
	 * Only a non-empty decoded response does anything. The wo fields go to IpFlow when isXiaowo is
	 * 1; otherwise they are stored with flag 1. The same response then updates the order status
	 * whether or not that JSON step threw.
	 */
	public static boolean xiaowoOrderCheckCallback(final Context context,
			final String url) {

		String content = "";
		int index = url
				.lastIndexOf("xiaowocall/")
				+ "xiaowocall/".length();
		if (index < url.length()) {
			content = url.substring(index);
		}
		String response = decodeWspxXiaowoContent(content);
		if (!TextUtils.isEmpty(response)) {
			try {
				JSONObject resJson = new JSONObject(response);

				// 重置订单状态
				if (resJson != null) {
					if(getGeneralState().getGeneralIsXiaowo()==1){
						IpFlow.getInstance(context).reAuthWithOrderType(context,
								resJson.getInt("woType"),
								resJson.getInt("woStatus"),
								resJson.getString("phoneNumber"),
								resJson.getString("woIdkey"));
					}else{
						getGeneralState().saveGeneralFlag(1);
						getGeneralState().saveGeneralXiaowoType(resJson.getInt("woType"));
						getGeneralState().saveGeneralXiaowoStatus(resJson.getInt("woStatus"));
						getGeneralState().saveGeneralXiaowoPhoneNumber(resJson.getString("phoneNumber"));
						getGeneralState().saveGeneralXiaowoIdKey(resJson.getString("woIdkey"));
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			
			setWspxOrderStatus(response);

			getGeneralState().saveGeneralSimStatus(0);
			
			// The flag may also be 1 from an earlier call, since nothing here clears it.
			if(getGeneralState().getGeneralFlag()==1){
				Proxy.checkWspxAvailable();
			}
		}
		return true;
	}

	/**
	 * Does nothing without a listener, and autoActiveNeedCallbackCP then stays set. With a
	 * listener the flag is cleared, so it is one-shot. Status 1 posts the order callback; any
	 * other status turns off proxy routing. Without the flag, only a 4→1 transition posts.
	 */
	public static void judgeOrdercheckCallback(int oldstatus,
			int currentstatus) {
		if (Proxy.getTMCPListener() != null) { // 外部实现 TMCPListener 调用
			if (XiaowoSdkManager.autoActiveNeedCallbackCP) { // 小沃自动订购需要回调
				XiaowoSdkManager.autoActiveNeedCallbackCP = false;
				if (currentstatus == 1) {
					orderCheck();
				} else {
					Proxy.setViaProxy(false);
				}
			} else {
				// 4 ---> 1
				if (oldstatus == 4 && currentstatus == 1) {
					orderCheck();
				}
			}
		}
	}

	/**
	 * The synchronized keyword serialises callers in this process, and an exclusive lock on
	 * files/lock.tmp serialises processes sharing that directory. Results: 0 on success or if
	 * already started, the exception's code for MaaInitializeException, -6 for other throwables,
	 * and -1 when the lock file fails. Each failure path runs Agent.performAuth.
	 */
	public synchronized static int startWspx(Context context) {
		supportWebview(context);

		FileChannel fc = null;
		FileLock lock = null;
		FileOutputStream fw = null;
		int result = 0;

		try {
			File wspxFile = new File(context.getFilesDir().getAbsolutePath()
					+ File.separator + "lock.tmp");
			fw = new FileOutputStream(wspxFile);
			fc = fw.getChannel();
			// Blocks until any other holder releases the lock.
			lock = fc.lock();
			try {
				if (isStarted()) {
					Log.d(TAG, "Maa proxy is already running.");
				} else {
					MaaAgentImpl.init(context, isSupportWebview);
					BusinessUtil.setStarted(true);
				}
			} catch (MaaInitializeException e) {
				Log.e(TAG, "Fialed to initialize the proxy: " + e.getMessage());
				e.printStackTrace();

				// 进行静默认证
				Agent.performAuth();
				result = e.getErrorCode();

			} catch (Throwable e) {
				Log.e(TAG,
						"Error occurred while starting the Maa proxy:"
								+ e.getMessage());
				e.printStackTrace();

				// 进行静默认证
				Agent.performAuth();
				result = -6;

			}
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			// Bit 0x100 is ORed in, so earlier error bits are kept.
			Agent.setErrorCode(Agent.getErrorCode()
					| 0x100);
			Agent.performAuth();
			result = -1;
		} catch (IOException e) {
			e.printStackTrace();
			Agent.setErrorCode(Agent.getErrorCode()
					| 0x100);
			Agent.performAuth();
			result = -1;
		} finally {
			// The lock is released before its channel and stream are closed, each in its own try
			// so one failure does not skip the rest.
			if (lock != null) {
				try {
					lock.release();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (fc != null) {
				try {
					fc.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (fw != null) {
				try {
					fw.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// 开启定时器，用于定时查询流量信息
		startSchedualQueryRealTimeTraffic();
		
		return result;
	}

	/**
	 * Type 1 forwards the raw response. Type 2 alerts only when returnCode is 1 and the nested
	 * content JSON has a flowStatus other than "0". For example,
	 * {"returnCode":1,"content":"{\"flowStatus\":\"1\"}"} alerts. The listener is checked when the
	 * response arrives.
	 */
	public synchronized static void performQueryRealTimeTraffic(final int type) {
		QueryRealTimeTrafficTask task = new QueryRealTimeTrafficTask();
		task.setListener(new QueryRealTimeTrafficTask.Listener() {

			@Override
			public void onResponseSuccess(String content) {
				if (Proxy.getTMCPListener() != null) { // 外部实现 TMCPListener
															// 调用
					if (type == 1) { // 查询剩余流量
						queryRealTimeTraffic(content);
					} else if (type == 2) { // 实时流量预警
						int code = 0;
						try {
							JSONObject result = new JSONObject(content);
							if (result.has("returnCode")) {
								code = result.getInt("returnCode");
							}
							if (code == 1) {
								JSONObject jsonContent = new JSONObject(
										result.getString("content"));
								String s = jsonContent.getString("flowStatus");
								if (!s.equals("0")) {
									realtimeTraffic(content);
								}
							}
						} catch (Exception e) {
						}

					}
				}

			}

			@Override
			public void onResponseFailture() {

			}
		});
		Proxy.getGeneralHttpExecutor().execute(task);
	}

	// timer
	private static SchedualFuture realtimeTrafficSchedualFuture = null;
	private static Schedual schedual = null;

	/**
	 * Created on first use and reused for every task submitted here.
	 */
	private static Schedual getSchedual() {
		if (schedual == null) {
			schedual = new Schedual();
		}
		return schedual;
	}

	public static SchedualFuture submitSchedualTask(SchedualTask task) {
		return getSchedual().execute(task);
	}

	/**
	 * A timer is wanted only when the proxy is started, the order is full (not pre-order) and the
	 * interval is positive. An existing timer with the same period is kept. For example, interval
	 * 5 gives 300000 ms, which matches a running task and keeps it. Interval 10 cancels it and
	 * submits 600000 ms, and interval 0 just cancels.
	 */
	public synchronized static void startSchedualQueryRealTimeTraffic() {

		if (SdkMode.getMode() == 0) {
			return;
		}

		int period = BaseConfig.getInstance().getFlowInterval(); // min

		boolean isStart = isStarted() && BusinessUtil.getWspxOrderStatus() == 1
				&& (period > 0);

		try {
			if (realtimeTrafficSchedualFuture != null) {

				// Only SchedualRealtimeTraffic tasks are ever stored in this future, so the cast
				// holds.
				SchedualRealtimeTraffic realtimeTraffic = (SchedualRealtimeTraffic) realtimeTrafficSchedualFuture
						.getTask();

				if (isStart
						&& ((realtimeTraffic == null)
						|| ((period * 60 * 1000) == (realtimeTraffic.getPeriod())))) {
					// 需要运行且现有定时器无需变更，不重新创建
					isStart = false;
				} else { // 否则取消当前定时器
					realtimeTrafficSchedualFuture.cancel();
				}
			}

			if (isStart) {
				realtimeTrafficSchedualFuture = submitSchedualTask(new SchedualRealtimeTraffic(
						period));
			}
		} catch (Throwable e) {
			MatoLog.e(TAG, "startSchedualQueryRealTimeTraffic error", e);
		}
	}

	/**
	 * Converts minutes to milliseconds, fires immediately (delay 0) and then once per period,
	 * running a type 2 traffic query each time.
	 */
	private static class SchedualRealtimeTraffic extends SchedualTask {

		private final long period;

		public SchedualRealtimeTraffic(long timeInervalMinutes) {
			this.period = timeInervalMinutes * 1000L * 60L;
		}

		@Override
		protected long getPeriod() {
			return period;
		}

		@Override
		protected void onTimer() {
			performQueryRealTimeTraffic(2);
		}

		@Override
		protected long getInitialDelay() {
			return 0;
		}
	}

	// SDKReport 流量变化统计
	private static int[] urlReportCount = new int[10];

	/**
	 * Resets the counter for this report slot. Slot 8 gets a retry count of 0 and so a single
	 * attempt; other slots get 3. Type picks the slot, while Type is what the task sends.
	 */
	public static void doPerformSDKReport(int type, int Type, int isXiaowo,
			String token, String imsi) {
		urlReportCount[type] = 0;

		performSDKReport(type != 8 ? 3 : 0, type, Type, isXiaowo, token,
				imsi);
	}

	private static void performSDKReport(final int retryCount,
			final int reportType, final int type, final int isXiaowo,
			final String token, final String imsi) {

		try {
			urlReportCount[reportType]++;

			SDKReportTask task = new SDKReportTask(type, isXiaowo, token, imsi);
			task.setListener(new SDKReportTask.Listener() {
				@Override
				public void onResponseFailture() {
					// 上传失败时重试，最多 3 次
					if (retryCount > 0 && urlReportCount[reportType] < 3) {
							performSDKReport(retryCount, reportType, type,
									isXiaowo,token,imsi);
					}
				}
			});

			Proxy.getGeneralHttpExecutor().execute(task);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The cast requires an Application context; any other context throws ClassCastException, which
	 * is caught and printed. Foreground reports use slot 6 with type 2, and background reports use
	 * slot 7 with type 3.
	 */
	public static void easyBackForegroundSwitchLisenter(Context context) {
		if (SdkMode.getMode() == 0) { // 特殊版本
			return;
		}
		try {
			EasyBackForegroundSwitch.init((Application) context).setLisenter(
					new EasyBackForegroundSwitch.OnBackForegroundSwitchListener() {
						@Override
						public void onForegroundActivity() {

							String token = "";

							if (getGeneralState() != null) {
								token = getGeneralState().getGeneralToken();
							}
							doPerformSDKReport(6, 2, 0, token,
									Proxy.getImsi());

						}

						@Override
						public void onBackgroundActivity() {
							String token = "";
							if (getGeneralState() != null) {
								token = getGeneralState().getGeneralToken();
							}
							doPerformSDKReport(7, 3, 0, token,
									Proxy.getImsi());

						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * When the two values differ, the first argument is what gets saved and posted to the listener
	 * on the main thread.
	 */
	public static void checkSimStatusChange(final int simStatus, int newStatus) {
		if (simStatus != newStatus) {
			getGeneralState().saveGeneralSimStatus(simStatus);
			final TMCPListener listener = Proxy.getTMCPListener();
			if (listener != null) {
				Handler handler = new Handler(Looper.getMainLooper());
				handler.post(new Runnable() {
					public void run() {
						listener
								.onSimStatusCheckCallback(simStatus);
					}
				});
			}
		}
	}

	/**
	 * Only mode 1 clears the stored SIM status; other modes leave it.
	 */
	public static void resetSimStatus() {
		if (SdkMode.getMode() == 1) {
			getGeneralState().saveGeneralSimStatus(0);
		}
	}

	/**
	 * Returns an empty object when no context is known. An exception stops filling and returns
	 * whatever was added so far. orderStatus and serviceStatus are added only when their keys are
	 * stored, and packageId is omitted at -1, the value setWspxOrderStatus saves when none is
	 * sent.
	 */
	public static JSONObject getClientInfoJson() {
		JSONObject json = new JSONObject();

		Context context = BusinessUtil.getWspxContext();
		try {
			if (context != null) {
				json.put("networkType", MaaNetworkType
						.getCurrentNetworkType(context).getSimpleName());
				json.put("versionCode", MatoUtil.getAppVerionCode(context));
				json.put("clientVersion", MatoUtil.getAppVerion(context));
				json.put("packageName", MatoUtil.getPackageName(context));
				json.put("systemVersion", Build.VERSION.RELEASE);
				json.put("systemName", "android");

				if (SdkMode.getMode() == 0) { // 特殊版本
					json.put("sdkVersion", "spe_" + Agent.getVersion());

					json.put("token", getSavedBaseConfig().getUserInfoToken());

				} else {

					GeneralState generalState = BusinessUtil.getGeneralState();

					json.put("sdkVersion", "pub_" + Agent.getVersion());

					json.put("token", generalState.getGeneralToken());

					if (generalState.containsKey("generalStatus")) {
						json.put("orderStatus", generalState.getGeneralStatus());
					}

					if (generalState.containsKey("generalServicStatus")) {
						json.put("serviceStatus",
								generalState.getGeneralServiceStatus());
					}

					if (generalState.getGeneralPackageID() != -1L) {
						json.put("packageId", generalState.getGeneralPackageID());
					}

					json.put("regionCode", generalState.getGeneralRegionCode());
					json.put("ispCode", generalState.getGeneralIspCode());
					// 手机号以 Base64 形式上报
					json.put("phoneNumber",Base64.encodeToString(generalState.getGeneralPhoneNumber().getBytes(), Base64.NO_WRAP));
					json.put("xiaowoPhoneNumber",Base64.encodeToString(generalState.getGeneralXiaowoPhoneNumber().getBytes(), Base64.NO_WRAP));
					int xiaowo = getGeneralState().getGeneralIsXiaowo();
					if (xiaowo == 1) {
						json.put("xiaowoSdkVersion", IpFlow.getInstance(
								BusinessUtil.getWspxContext()).getVersion());
					}
				}

				String imsi = Proxy.getImsi();
				json.put("ndkVersion", Agent.getNdkVersion());
				json.put("wspxStatus", getWspxStatusPure());
				json.put("model", MatoUtil.getBuildModel());
				json.put("carrier", Carrier.nameFromImsi(imsi));
				json.put("imsi", imsi);
				json.put("imei", MatoUtil.getIMEI(context));
				json.put("adid", "");
				json.put("uuid", "");
				json.put("imsiInfo", Proxy.getIMSIInfo());

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;

	}

	/**
	 * Checks in order: mode 0 gives -1, a stopped proxy gives 11, and any config status other than
	 * -1 wins. Then pre-order gives 12, and no order gives 1 or 2 by the availability flag. With
	 * an order, a missing state or a service switch that is not 0 gives 3, then the health,
	 * traffic, blacklist, library and SIM checks follow. For example, an empty access key with
	 * forceBypass 1 gives 4.
	 */
	public static int getWspxStatusPure() {
		if (SdkMode.getMode() == 0) { // 特殊版本，返回 -1
			return -1;
		}

		if (!Proxy.isWspxStart()) {
			return 11; // 还没开启wspx，返回 11
		}

		int wspxStatus = -1;
		if (Agent.getMaaConfig() != null) {
			wspxStatus = Agent.getMaaConfig().getWspxStatus();
		}

		if (wspxStatus != -1) {
			return wspxStatus;
		}

		GeneralState state = getGeneralState();

		if (isPreOrder()) {
			return 12;
		}

		if (getWspxOrderStatus() == 1) {
			if (state == null) {
				return 3;
			} else if (state.getGeneralServiceStatus() != 0) {
				return 3;
			} else {
				String accessKey = Agent.getMaaConfig() != null ? Agent
						.getMaaConfig().getAccessKey() : null;
				boolean pass = (accessKey != null && accessKey.length() > 0)
						|| BaseConfig.getInstance().getForceBypass() != 1;
				if (!pass) {
					return 4;
				} else if (!Proxy.isProxyHealth()) {
					return 4;
				} else if (!Proxy.isTrafficEnabled()) {
					return 5;
				} else if (getCompatibleStatus() == 1) { // 兼容性黑名单
					return 6;
				} else if (inSysBlackList()) { // 系统黑名单
					return 7;
				} else if (!Agent.isLoadLibSucceed()) { // so 加载失败
					return 5;
				} else if (getSimStatus() == 3) {
					return 8;
				} else if (getSimStatus() == 4) {
					return 9;
				} else if (getSimStatus() == 2) {
					return 10;
				} else {
					return 0;
				}
			}
		} else {
			if (state != null && state.getGeneralWspxAvailable() == 1) {
				return 1;
			} else {
				return 2;
			}
		}
	}

	/**
	 * Stored SIM status counts only in mode 1; elsewhere it reads as 0, so statuses 8 to 10 cannot
	 * occur.
	 */
	private static int getSimStatus() {
		GeneralState state = getGeneralState();
		if ((SdkMode.getMode() == 1) && (state != null)) {
			return state.getGeneralSimStatus();
		} else {
			return 0;
		}
	}

	private static int getCompatibleStatus() {
		if (SdkMode.getMode() == 1) {
			return BaseConfig.getInstance().getCompatibleStatus();
		} else {
			return 0;
		}
	}

	/**
	 * Public entry that restarts the attempt count. The private overload taking a boolean delivers
	 * the result.
	 */
	public static void checkNewUser() {
		checkNewUserCount = 0;
		doCheckNewUser();
	}

	private static void doCheckNewUser() {
		checkNewUserCount++;
		CheckNewUserTask task = new CheckNewUserTask();
		task.setListener(new CheckNewUserTask.Listener() {
			@Override
			public void onResponseSuccess(boolean newUser) {
				if (Proxy.getTMCPListener() != null) { // 外部实现 TMCPListener 调用
					checkNewUser(newUser);
				}
			}

			@Override
			public void onResponseFailture() {
				if (checkNewUserCount < 3) {
					doCheckNewUser();
				}
			}
		});
		Proxy.getGeneralHttpExecutor().execute(task);
	}

	/**
	 * The listener is captured when called and invoked on the main thread. Callers check that it
	 * is non-null first.
	 */
	private static void orderCheck() {
		final TMCPListener listener = Proxy.getTMCPListener();
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			public void run() {

				listener.onOrderCheckCallback(1);

			}
		});
	}

	private static void checkNewUser(final boolean newUser) {
		final TMCPListener listener = Proxy.getTMCPListener();
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			public void run() {

				listener.onCheckNewUserCallback(newUser);

			}
		});
	}

	private static void realtimeTraffic(final String result) {

		final TMCPListener listener = Proxy.getTMCPListener();
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			public void run() {
				listener.onRealtimeTrafficAlert(result);
			}
		});

	}

	private static void queryRealTimeTraffic(final String result) {
		final TMCPListener listener = Proxy.getTMCPListener();
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onQueryRealTimeTrafficCallBack(result);
			}
		});

	}

	private static boolean useCatchNativeCrash = true;

	public static void setUseCatchNativeCrash(boolean enable) {
		BusinessUtil.useCatchNativeCrash = enable;
	}

	/**
	 * Exposes the boolean as 1 or 0.
	 */
	public static int getUseCatchNativeCrash() {
		if (BusinessUtil.useCatchNativeCrash) {
			return 1;
		} else {
			return 0;
		}
	}

	/**
	 * Reaches LinkProperties through reflection on ConnectivityManager.getActiveLinkProperties. It
	 * returns null when there is no context, no active link, no servers, or any reflection or
	 * invocation failure.
	 */
	public static String getDnsServers() {

		if (wspxContext == null) {
			return null;
		}

		ConnectivityManager connectivityManager = (ConnectivityManager) wspxContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		try {
			// 通过反射读取当前网络的 LinkProperties
			Method method = connectivityManager.getClass().getDeclaredMethod(
					"getActiveLinkProperties");
			method.setAccessible(true);
			Object object = method.invoke(connectivityManager);

			if (object != null) {
				Method getDnsServersMethod =

						object.getClass()
								.getDeclaredMethod(
										"getDnsServers");
				List<InetAddress> list = (List<InetAddress>) getDnsServersMethod
						.invoke(object);
				int size = list.size();
				if (size > 0) {
					String result = "";
					// Appends all but the last with ";" and then the last alone, so two servers
					// give "first;second" with no trailing separator.
					for (int i = 0; i < size - 1; i++) {
						result += list.get(i).getHostAddress() + ";";
					}

					result += list.get(size - 1).getHostAddress();
					return result;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		return null;

	}

}
