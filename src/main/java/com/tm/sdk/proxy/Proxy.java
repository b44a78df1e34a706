/*
 * Proxy is a static facade over the proxy service and its stored state. start() sets isWspxStart
 * and initializes context and config through BusinessUtil. It then starts a background thread for
 * auth scheduling, the availability check and, in the main process only, config and health
 * refreshes, and finally starts the service if startPermit allows. Most public methods return a
 * default early: when SdkMode rejects the call, when BusinessUtil.isStarted() or isWspxStart is
 * false, or when GeneralState is null. Network tasks share one lazily created BaseTaskExcutor and
 * report through listeners. Availability and privilege checks retry through static attempt
 * counters.
 */
package com.tm.sdk.proxy;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.tm.sdk.config.BaseConfig;
import com.tm.sdk.model.AccessKeyManager;
import com.tm.sdk.model.GeneralState;
import com.tm.sdk.model.XiaowoSdkManager;
import com.tm.sdk.task.BaseConfigTask;
import com.tm.sdk.task.BaseTaskExcutor;
import com.tm.sdk.task.CheckPrivilegeTask;
import com.tm.sdk.task.GeneralCheckWspxAvailableTask;
import com.tm.sdk.task.UploadCheckhealthTask;
import com.tm.sdk.utils.BusinessUtil;
import com.tm.sdk.utils.DesUtil;
import com.tm.sdk.utils.FileUtil;
import com.tm.sdk.utils.IMSIManager;
import com.tm.sdk.utils.MatoConstant;
import com.tm.sdk.utils.MatoLog;
import com.tm.sdk.utils.MatoUtil;
import com.tm.sdk.utils.ReflectUtil;
import com.tm.sdk.utils.SdkMode;
import com.unicom.xiaowo.IpFlow;

import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Proxy {

	public final static String TAG = "MAA";

	/**
	 * Created on first use by getGeneralHttpExecutor and reused for every network task started in
	 * this class.
	 */
	private static BaseTaskExcutor baseHttpExecutor;

	private static TMEventListener tmEventListener = null;

	private static TMCPListener tmCPListener = null;

	/**
	 * Defaults to true; within this class it is only stored and returned, never read for a
	 * decision.
	 */
	private static boolean isUseElfAllHook = true;

	/**
	 * Attempt counter for one availability round: it is reset to 0 before a round, incremented per
	 * request, and a failure retries only while it is below 3.
	 */
	private static int checkWspxAvaiableCount = 0;

	/**
	 * Millisecond time when isWspxAvailable last began a round; used for its 5-second throttle.
	 */
	private static long checkWspxAvaiableTimeStamp = 0;

	/**
	 * Attempt counter for privilege checks, with the same reset and limit-of-three pattern as the
	 * availability counter.
	 */
	private static int checkPrivilegeCount = 0;

	/**
	 * Set true at the top of start() and never set back to false here, so it stays true even when
	 * startPermit fails and BusinessUtil.isStarted() is false.
	 */
	private static boolean isWspxStart = false;

	private static void initGeneralWspx(Context context) {

		// GeneralState is initialized here only in public mode, which is why the state readers
		// below check it for null.
		if (SdkMode.getMode() == SdkMode.PUBLIC_VERSION) {
			BusinessUtil.initGeneralState(context);
		}

		BusinessUtil.initWspxContext(context);

		BusinessUtil.initBaseConfig(context);
	}

	/**
	 * 获取SIM卡的 国际移动用户识别码（IMSI）
	 *
	 * @return
	 */
	public static String getImsi() {
		// Returns an empty string, not null, when BusinessUtil holds no context.
		if (BusinessUtil.getWspxContext() != null) {
			return MatoUtil.getIMSI(BusinessUtil.getWspxContext());
		} else {
			return "";
		}
	}

	/**
	 * 获取默认的代理主机
	 *
	 * @return String
	 */
	public static String getDefaultProxyHost() {
		String defaultHost = "";
		// The do/while(false) acts as a breakable block: each break leaves with defaultHost
		// already set. Example: started in public mode with array ["h1"] gives "h1". An empty
		// array or an empty first entry falls through to DEFAULT_HOST.
		do {

			if (!BusinessUtil.isStarted()) {
				defaultHost = MatoConstant.DEFAULT_HOST;
				break;
			}

			if (SdkMode.getMode() == SdkMode.SPECIAL_VERSION) {
				Log.e(TAG, "SPECIAL_VERSION: getDefaultProxyHost not supported this api");
				defaultHost = MatoConstant.DEFAULT_HOST;
				break;
			}

			if (SdkMode.getMode() == SdkMode.PUBLIC_VERSION) {
				if (BusinessUtil.getGeneralState() != null) {
					JSONArray array = BusinessUtil.getGeneralState().getGeneralDefaultHostArray();
					if (array != null && array.length() > 0) {
						defaultHost = array.optString(0);
						if (!TextUtils.isEmpty(defaultHost)) {
							break;
						}
					}
				}
			}

			defaultHost = MatoConstant.DEFAULT_HOST;
		} while (false);
		return defaultHost;
	}

	/**
	 * 设置监听接口
	 */
	public static void setTMCPListener(TMCPListener listener) {
		tmCPListener = listener;
	}

	public static TMCPListener getTMCPListener() {
		return tmCPListener;
	}

	/**
	 * 设置事件监听接口
	 *
	 * @param tmcpListener TMEventListener
	 */
	public static void setTMEventListener(TMEventListener tmcpListener) {
		tmEventListener = tmcpListener;
	}

	public static TMEventListener getTMEventListener() {
		return tmEventListener;
	}

	/**
	 * 设置是否使用ElfAllHook
	 */
	public static void setUseElfAllHook(boolean isUseElfAllHook) {
		Proxy.isUseElfAllHook = isUseElfAllHook;
	}

	public static boolean getUseElfAllHook() {
		return isUseElfAllHook;
	}

	public static BaseTaskExcutor getGeneralHttpExecutor() {
		// Lazy creation: the executor is built on the first call and reused afterwards.
		if (baseHttpExecutor == null) {
			baseHttpExecutor = new BaseTaskExcutor();
		}
		return baseHttpExecutor;
	}

	/**
	 * 启动代理服务
	 *
	 * @return errcode
	 */
	public static synchronized int start(Context context) {
		Log.d(TAG, " Build Time : " + SdkMode.getBuildTime() + " Sdk Mode :" + SdkMode.getMode() + " sdkVersion :"
				+ Agent.getVersion() + " xiaowoVersion :" + Agent.getXiaowoVersion());
		// Set before any setup, so calls gated on isWspxStart() proceed from this point whether or
		// not startPermit later succeeds.
		isWspxStart = true;
		initGeneralWspx(context);
		// start() is static synchronized and still holds the class lock while this thread runs.
		// The thread's synchronized calls, such as isWspxAvailable and getBaseConfig, therefore
		// block until start() returns.
		new Thread(new Runnable() {
			@Override
			public void run() {
				ReflectUtil.invokeAndroidPWarning();
				BusinessUtil.resetSimStatus();
				XiaowoSdkManager.startSchedualXiaowoAuth();
				// Called only for its side effect: if the stored availability has expired, a fresh
				// check is queued.
				isWspxAvailable();
				if (MatoUtil.isMainProcess(context)) {
					int baseInterval = BaseConfig.getInstance().getBaseInterval();

					long currTime = System.currentTimeMillis();

					long checkHealthTime = BusinessUtil.getSavedBaseConfig().getCheckHealthTime();

					// Both intervals are compared with a millisecond difference. Example: a base
					// interval of 3600000 and a last check 4000000 ms ago trigger a config
					// request.
					if (currTime - checkHealthTime > baseInterval) {
						getBaseConfig(context);
					}

					// getBaseConfig is asynchronous, so the switch and interval read here may
					// still be the values from before that request. Both checks use the same saved
					// timestamp, which a successful config fetch or health upload overwrites.
					if (BaseConfig.getInstance().getApswitch() == 1
							&& currTime - checkHealthTime > BaseConfig.getInstance().getApTimeInterval()) {
						uploadCheckhealth();
					}
				}
			}
		}).start();

		// Stays -1 when startPermit refuses; otherwise it is whatever startWspx returns.
		int errcode = -1;
		// 检测权限
		if (BusinessUtil.startPermit()) {

			BusinessUtil.easyBackForegroundSwitchLisenter(context);
			// The access key task and its timer run only in the main process; other processes
			// still get the listener and startWspx.
			if (MatoUtil.isMainProcess(context)) {
				AccessKeyManager.startAccessKeyTask();
				AccessKeyManager.startTimer();
			}
			errcode = BusinessUtil.startWspx(context);
		}

		return errcode;
	}

	/**
	 * 触发一次鉴权
	 */
	public static synchronized void update() {
		// Without a started service this only logs; otherwise it triggers auth through Agent.
		do {
			if (!BusinessUtil.isStarted()) {
				Log.d(TAG, "Maa proxy should started.");
				break;
			}
			Agent.authAction();
		} while (false);
	}

	/**
	 * 已废弃，不执行任何操作
	 */
	@Deprecated
	public static synchronized void stop() {
	}

	/**
	 * 设置hook dlopen的方式
	 */
	public static synchronized void setHookDlopenEnabled(boolean enabled) {

		do {

			if (!BusinessUtil.isStarted()) {
				Log.d(TAG, "Maa proxy should started.");
				break;
			}

			if (SdkMode.getMode() == SdkMode.SPECIAL_VERSION) {
				Log.e(TAG, "SPECIAL_VERSION: setHookDlopenEnabled not supported this api");
				break;
			}

			// Any exception from the core service is printed and swallowed, so callers get no
			// failure signal.
			try {
				Agent.getCoreService().getHttpHandler().setHookDlopenEnabled(enabled);
			} catch (Exception e) {
				e.printStackTrace();
			}

		} while (false);
	}

	/**
	 * 全局设置WebViewProxy
	 */
	public static synchronized void setViaProxy(boolean enabled) {

		do {

			if (!BusinessUtil.isStarted()) {
				Log.d(TAG, "Maa proxy should started.");
				break;
			}

			if (SdkMode.getMode() == SdkMode.SPECIAL_VERSION) {
				Log.e(TAG, "SPECIAL_VERSION: setViaProxy not supported this api ");
				break;
			}

			try {
				// Enabling sets up webview support first, when a context exists, and then turns
				// the hook flag on in both the handler and BusinessUtil. Disabling also resets the
				// webview proxy.
				if (enabled) {
					if (BusinessUtil.getWspxContext() != null) {
						BusinessUtil.supportWebview(BusinessUtil.getWspxContext());
					}
					Agent.getCoreService().getHttpHandler().setHookEnabled(1);
					BusinessUtil.setHookEnabled(1);
				} else {
					Agent.getCoreService().getHttpHandler().setHookEnabled(0);
					Agent.resetWebviewProxy();
					BusinessUtil.setHookEnabled(0);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		} while (false);
	}

	/**
	 * 获取订购地址
	 *
	 * @return String
	 */
	public static synchronized String getOrderUrl() {
		String orderUrl = "";
		do {

			if (SdkMode.getMode() == SdkMode.SPECIAL_VERSION) {
				Log.e(TAG, "SPECIAL_VERSION: getOrderUrl not supported this api ");
				break;
			}

			if (!BusinessUtil.isStarted()) {
				Log.d(TAG, "Maa proxy should started.");
				break;
			}
			orderUrl = Agent.getOrderUrl();
		} while (false);

		return orderUrl;
	}

	/**
	 * 获取客户端上报信息
	 *
	 * @return String
	 */
	public static synchronized String getClientInfo(String IMSI, Map<String, String> queryParams) {
		String clientInfo = "";
		do {
			if (!BusinessUtil.isStarted()) {
				Log.d(TAG, "Maa proxy should started.");
				break;
			}

			// Unlike most methods here, this one rejects PUBLIC_VERSION rather than
			// SPECIAL_VERSION.
			if (SdkMode.getMode() == SdkMode.PUBLIC_VERSION) {
				Log.e(TAG, "PUBLIC_VERSION: getClientInfo not supported this api");
				break;
			}

			clientInfo = Agent.getClientInfo(IMSI, queryParams);
		} while (false);
		return clientInfo;
	}

	/**
	 * 获取当前流量代理是否正常工作的状态.
	 *
	 * @return boolean
	 */
	public static synchronized boolean isProxyHealth() {

		// Defaults to true, so an unsupported mode or a service that has not started reports
		// healthy.
		boolean healthStatus = true;

		do {

			if (SdkMode.getMode() == SdkMode.SPECIAL_VERSION) {
				Log.e(TAG, "SPECIAL_VERSION: isProxyHealth not supported this api");
				break;
			}

			if (!BusinessUtil.isStarted()) {
				break;
			}

			healthStatus = Agent.isProxyHealth();
		} while (false);
		return healthStatus;
	}

	/**
	 * 开启鉴权
	 * <p>
	 * 手动触发一次鉴权操作
	 */
	public static synchronized void doAuth(boolean isForceAuth) {

		do {

			if (!BusinessUtil.isStarted()) {
				break;
			}
			// 触发一次鉴权
			Agent.doAuthAction(isForceAuth);

		} while (false);
	}

	/**
	 * 获取能够唯一标识用户的参数
	 *
	 * @return String
	 */
	public static synchronized String getUserToken() {

		String userToken = "";
		do {

			if (!BusinessUtil.isStarted()) {
				break;
			}
			userToken = Agent.getUserToken();
		} while (false);

		return userToken;
	}

	/**
	 * 获取运营商流量统计
	 *
	 * @return long[]
	 */
	public static synchronized long[] getTMTrafficCount() {
		// Returns null, not an empty array, when the mode is unsupported or the service has not
		// started.
		do {
			if (SdkMode.getMode() == SdkMode.SPECIAL_VERSION) {
				Log.e(TAG, "SPECIAL_VERSION: getTMTrafficCount not supported this api");
				break;
			}

			if (!BusinessUtil.isStarted()) {
				break;
			}
			return Agent.getTMTrafficCount();
		} while (false);

		return null;
	}

	/**
	 * 清除无感知状态
	 */
	public static synchronized void clearWspxOrderStatus() {

		do {

			if (SdkMode.getMode() == SdkMode.SPECIAL_VERSION) {
				Log.e(TAG, "SPECIAL_VERSION: clearWspxOrderStatus not supported this api");
				break;
			}

			// Not gated on start: once GeneralState exists, the token, region, ISP and phone
			// fields are cleared to empty strings and both statuses to 0.
			GeneralState state = BusinessUtil.getGeneralState();

			if (state == null) {
				break;
			}

			state.saveGeneralToken("");
			state.saveGeneralRegionCode("");
			state.saveGeneralIspCode("");
			state.saveGeneralPhoneNumber("");
			state.saveGeneralStatus(0);
			state.saveGeneralServiceStatus(0);
		} while (false);
	}

	/**
	 * 获取无感知Token
	 */
	public static synchronized String getWspxToken() {

		String generalToken = "";

		do {

			if (SdkMode.getMode() == SdkMode.SPECIAL_VERSION) {
				Log.e(TAG, "SPECIAL_VERSION: getWspxToken not supported this api");
				break;
			}

			GeneralState state = BusinessUtil.getGeneralState();

			if (state == null) {
				break;
			}

			generalToken = state.getGeneralToken();
		} while (false);

		return generalToken;
	}

	private static synchronized String getOriginClientInfo() {

		String clientInfo = "";

		do {
			if (SdkMode.getMode() == SdkMode.SPECIAL_VERSION) {
				Log.e(TAG, "SPECIAL_VERSION: getOriginClientInfo not supported this api");
				break;
			}
			// Serializes the JSON object from BusinessUtil; wrapper methods below either encrypt
			// or Base64 this string.
			clientInfo = BusinessUtil.getClientInfoJson().toString();

		} while (false);

		return clientInfo;
	}

	/**
	 * 获取加密后的无感知clientinfo参数
	 *
	 * @return String
	 */
	public static synchronized String getWspxClientInfo() {

		String originClientInfo = "";
		do {

			if (SdkMode.getMode() == SdkMode.SPECIAL_VERSION) {
				Log.e(TAG, "SPECIAL_VERSION: getWspxClientInfo not supported this api");
				break;
			}

			// DES-encodes the client info with a fixed key string; any exception leaves the result
			// as "".
			try {
				String originInfo = getOriginClientInfo();
				originClientInfo = DesUtil.encode(
						"WSPX_DES_KEY_PLACEHOLDER",
						originInfo);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} while (false);

		return originClientInfo;
	}

	/**
	 * 获取xiaowo的clientinfo
	 *
	 * @return
	 */
	public static synchronized String getXiaowoClientInfo() {
		String originClientInfo = "";

		do {
			if (SdkMode.getMode() == SdkMode.SPECIAL_VERSION) {
				Log.e(TAG, "SPECIAL_VERSION: getXiaowoClientInfo not supported this api");
				break;
			}

			try {
				String originInfo = getOriginClientInfo();
				// Same as getWspxClientInfo but with a different fixed key, so the two outputs
				// differ for the same input.
				originClientInfo = DesUtil.encode(
						"XIAOWO_DES_KEY_PLACEHOLDER",
						originInfo);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} while (false);

		return originClientInfo;
	}

	/**
	 * 获取Base64编码的客户端参数
	 *
	 * @return String
	 */
	@SuppressLint("InlinedApi")
	public static synchronized String getGeneralClientParam() {

		String generalClientParam = "";

		do {

			if (SdkMode.getMode() == SdkMode.SPECIAL_VERSION) {
				Log.e(TAG, "SPECIAL_VERSION: getGeneralClientParam not supported this api");
				break;
			}

			GeneralState state = BusinessUtil.getGeneralState();

			// Requires both GeneralState and a context, although the encoded content comes only
			// from getOriginClientInfo.
			if (state == null || BusinessUtil.getWspxContext() == null) {
				break;
			}

			String originClientInfo = getOriginClientInfo();

			// Uses the platform default charset, and NO_WRAP gives one line with no breaks.
			// Example: "{}" encodes to "e30=".
			generalClientParam = Base64.encodeToString(originClientInfo.getBytes(), Base64.NO_WRAP);

		} while (false);

		return generalClientParam;
	}

	/**
	 * 判断wspx免流量功能是否开启
	 *
	 * @return boolean
	 */
	public static synchronized boolean isTrafficEnabled() {

		// Defaults to true, so SPECIAL_VERSION reports enabled. Otherwise the result is false when
		// not ordered, when there is no context, or when the ElfHookAll state-file check returns
		// true.
		boolean trafficEnabled = true;

		do {

			if (SdkMode.getMode() == SdkMode.SPECIAL_VERSION) {
				Log.e(TAG, "SPECIAL_VERSION: isTrafficEnabled not supported this api");
				break;
			}

			Context context = BusinessUtil.getWspxContext();
			if (!BusinessUtil.isWspxOrdered() || context == null
					|| FileUtil.checkHookStateFile(context, "ElfHookAll", false)) {
				trafficEnabled = false;
			}
		} while (false);

		return trafficEnabled;
	}

	private static synchronized void performCheckWspxAvailable() {
		// Trace: the caller resets the counter to 0. The first attempt makes it 1, and a failure
		// retries (1<3). The second makes it 2 and retries again. The third makes it 3, and its
		// failure stops (3<3 is false), giving three requests at most.
		checkWspxAvaiableCount++;
		GeneralCheckWspxAvailableTask task = new GeneralCheckWspxAvailableTask();

		task.setListener(new GeneralCheckWspxAvailableTask.Listener() {
			@Override
			public void onResponseSuccess(int available, long expried) {
				GeneralState state = BusinessUtil.getGeneralState();
				if (state != null) {
					// Success stores both the flag and its expiry, which isWspxAvailable reads to
					// decide whether to query again.
					state.saveGeneralWspxAvailable(available);
					state.saveGeneralExpried(expried);
				}
			}

			@Override
			public void onResponseFailture(String error) {
				if (checkWspxAvaiableCount < 3) {
					performCheckWspxAvailable();
				}
			}
		});

		getGeneralHttpExecutor().execute(task);
	}

	/**
	 * 获取手机号的流量服务是否可用
	 *
	 * @return boolean
	 */
	public static synchronized boolean isWspxAvailable() {

		boolean isAvailable = false;

		do {

			if (SdkMode.getMode() == SdkMode.SPECIAL_VERSION) {
				Log.e(TAG, "SPECIAL_VERSION: isWspxAvailable not supported this api");
				break;
			}

			GeneralState state = BusinessUtil.getGeneralState();

			if (state == null) {
				break;
			}

			// Returns the stored value at once; any refresh started below is asynchronous and only
			// affects later calls.
			isAvailable = (state.getGeneralWspxAvailable() == 1);

			// 状态过期时重新查询，5秒内不重复查询
			long currentTime = System.currentTimeMillis();
			// Expiry is stored in seconds and compared with currentTime/1000, while the throttle
			// works in milliseconds. Example: expiry 100 with now at 100500 ms gives 100<=100, so
			// the value is stale. It is requeried only if the last round began more than 5000 ms
			// ago.
			if (state.getGeneralExpried() <= (currentTime / 1000) && (currentTime - checkWspxAvaiableTimeStamp) > 5000) {
				checkWspxAvaiableCount = 0;
				checkWspxAvaiableTimeStamp = currentTime;
				performCheckWspxAvailable();
			}
		} while (false);

		return isAvailable;
	}

	/**
	 * 手动调用查询,异步接口
	 */
	public static synchronized void checkWspxAvailable() {

		do {

			if (SdkMode.getMode() == SdkMode.SPECIAL_VERSION) {
				Log.e(TAG, "SPECIAL_VERSION: checkWspxAvailable not supported this api");
				break;
			}

			if (!isWspxStart()) {
				break;
			}

			// A manual check skips both the expiry test and the 5-second throttle, but it needs
			// start() to have been called.
			checkWspxAvaiableCount = 0;
			performCheckWspxAvailable();
		} while (false);
	}

	/**
	 * 获取对应手机号码
	 *
	 * @return String
	 */
	public static synchronized String getWspxPhoneNumber() {

		String phoneNumber = "";

		do {

			if (SdkMode.getMode() == SdkMode.SPECIAL_VERSION) {
				Log.e(TAG, "SPECIAL_VERSION: getWspxPhoneNumber not supported this api");
				break;
			}

			GeneralState state = BusinessUtil.getGeneralState();

			if (SdkMode.getMode() != SdkMode.PUBLIC_VERSION || state == null) {
				break;
			}

			phoneNumber = state.getGeneralPhoneNumber();

			// A stored "-" is returned as an empty string.
			if (phoneNumber.equals("-")) {
				phoneNumber = "";
			}

		} while (false);

		return phoneNumber;
	}

	/**
	 * 服务可用返回1，否则返回0，不支持或未启动时返回-1
	 *
	 * @return int
	 */
	public static synchronized int getServiceStatus() {

		int serviceStatus = -1;

		do {

			if (SdkMode.getMode() == SdkMode.SPECIAL_VERSION) {
				Log.e(TAG, "SPECIAL_VERSION: getServiceStatus not supported this api");
				break;
			}

			GeneralState state = BusinessUtil.getGeneralState();

			if (SdkMode.getMode() != SdkMode.PUBLIC_VERSION || state == null) {
				break;
			}

			// Gives 1 only when the stored status is exactly 1, and 0 for any other value. In the
			// non-public, no-state and not-started cases, -1 is kept.
			if (BusinessUtil.isStarted()) {
				serviceStatus = state.getGeneralServiceStatus() == 1 ? 1 : 0;
			}
		} while (false);

		return serviceStatus;
	}

	/**
	 * 返回wspx的当前阶段，未启动时返回11
	 *
	 * @return int
	 */
	public static synchronized int getWspxStatus() {

		int wspxStatus;

		do {

			if (SdkMode.getMode() == SdkMode.SPECIAL_VERSION) {
				Log.e(TAG, "SPECIAL_VERSION: getWspxStatus not supported this api");
				wspxStatus = -1;
				break;
			}

			if (!isWspxStart) {
				// 11 means start() has never been called in this process.
				wspxStatus = 11;
				break;
			}

			// Called only to queue a refresh when availability has expired; its return value is
			// discarded.
			isWspxAvailable();
			wspxStatus = BusinessUtil.getWspxStatusPure();

		} while (false);

		return wspxStatus;
	}

	/**
	 * 返回实时流量剩余查询Url地址
	 *
	 * @return String
	 */
	public static synchronized String getRealTimeTrafficURL() {
		String requestUrl = null;
		do {

			if (SdkMode.getMode() == SdkMode.SPECIAL_VERSION) {
				Log.e(TAG, "SPECIAL_VERSION: getRealTimeTrafficURL not supported this api");
				break;
			}

			// After start the configured PMS host is used, and before it the built-in constant,
			// each with the same path appended.
			requestUrl = isWspxStart() ? BaseConfig.getInstance().getPmsHost()
					+ "/pms/is/app/queryRealTimeTraffic"
					: MatoConstant.PMS_HOST
					+ "/pms/is/app/queryRealTimeTraffic";
		} while (false);

		return requestUrl;
	}

	/**
	 * 设置查询实时流量剩余
	 */
	public static synchronized void queryRealTimeTraffic() {
		do {

			if (SdkMode.getMode() == SdkMode.SPECIAL_VERSION) {
				Log.e(TAG, "SPECIAL_VERSION: queryRealTimeTraffic not supported this api");
				break;
			}

			if (!isWspxStart()) {
				break;
			}

			BusinessUtil.performQueryRealTimeTraffic(1);
		} while (false);
	}

	/**
	 * 用于用户主动上报用户的token，token变化时重新鉴权
	 */
	public static synchronized void setUserToken(String userToken) {

		do {

			// Unlike most methods, this acts only in SPECIAL_VERSION with a started service and a
			// non-empty token. An unchanged token does nothing; a new one is saved and then forces
			// auth.
			if (SdkMode.getMode() == SdkMode.SPECIAL_VERSION && BusinessUtil.isStarted()
					&& !TextUtils.isEmpty(userToken)) {

				if (userToken.equals(getUserToken())) {

				} else {
					Agent.saveUserToken(userToken);
					doAuth(true);
				}
			}
		} while (false);
	}

	/**
	 * 获取IMSI相关
	 *
	 * @return JSONObject
	 */
	public static JSONObject getIMSIInfo() {
		// Not gated on mode or start; the context passed may be null before start.
		return IMSIManager.getIMSIJsonArray(BusinessUtil.getWspxContext());
	}

	/**
	 * 获取大域名
	 *
	 * @return String
	 */
	public static String getWspxPMSHost() {
		return isWspxStart() ? BaseConfig.getInstance().getPmsHost() : MatoConstant.PMS_HOST;
	}

	/**
	 * 开启调试模式
	 */
	public static void enableDebug(boolean enable) {
		MatoConstant.DEBUG = enable;
	}

	/**
	 * * 在正式调用的时候，不调用此方法
	 */
	protected static void setMockServer(String dsHost, String urlHost, String quickHost, String vpnApcHost) {

		MatoConstant.setDsHost(dsHost);

		MatoConstant.setPmsHost(urlHost);

		MatoConstant.setMicroHost(quickHost);

	}

	/**
	 * 设置小沃调试模式
	 */
	public static void setXiaowoDebugMode(Context context) {

		do {

			if (SdkMode.getMode() == SdkMode.SPECIAL_VERSION) {
				Log.e(TAG, "SPECIAL_VERSION: setXiaowoDebugMode not supported this api");
				break;
			}

			// Writes debug mode 1 only when it is not already 1.
			if ((IpFlow.getInstance(context)).getDebugMode(context) != 1) {
				(IpFlow.getInstance(context)).setDebugMode(context, 1);
			}
		} while (false);
	}

	/**
	 * 按回调地址的前缀分发处理并上报
	 *
	 * @param url CallbackURL
	 * @return boolean
	 */
	public static boolean setWspxCallbackUrl(Context context, String url) {

		boolean isOK = false;

		do {

			if (SdkMode.getMode() == SdkMode.SPECIAL_VERSION) {
				Log.e(TAG, "SPECIAL_VERSION: setWspxCallbackUrl not supported this api");
				break;
			}

			if (!isWspxStart()) {
				break;
			}

			// Lower-cased only for case-insensitive prefix matching. The original url is what goes
			// to the handlers and to the report. Example: "XiaowoEventCallback?x" matches the
			// second branch.
			String prefix = url.toLowerCase(Locale.ENGLISH);

			if (prefix.startsWith("xiaowoordercheckcallback")) {
				isOK = BusinessUtil.xiaowoOrderCheckCallback(context, url);

				// The first argument picks the SDK_REPORT_MAP entry (0 to 5 by branch). The third
				// is 1 for the xiaowo prefixes and 0 for the wspx ones.
				BusinessUtil.doPerformSDKReport(
						0,
						0,
						1,
						MatoConstant.SDK_REPORT_MAP.get(0),
						url);
			} else if (prefix.startsWith("xiaowoeventcallback")) {
				isOK = BusinessUtil.xiaowoEventCallback(url);
				BusinessUtil.doPerformSDKReport(
						1,
						0,
						1,
						MatoConstant.SDK_REPORT_MAP.get(1),
						url);
			} else if (prefix.startsWith("wspxnetordercallback")) {
				isOK = BusinessUtil.wspxNetOrderCallback(url);
				BusinessUtil.doPerformSDKReport(
						2,
						0,
						0,
						MatoConstant.SDK_REPORT_MAP.get(2),
						url);
			} else if (prefix.startsWith("wspxsmsordercallback")) {
				isOK = BusinessUtil.wspxSmsOrderCallback(context, url);
				BusinessUtil.doPerformSDKReport(
						3,
						0,
						0,
						MatoConstant.SDK_REPORT_MAP.get(3),
						url);
			} else if (prefix.startsWith("wspxordercheckcallback")) {
				isOK = BusinessUtil.wspxOrderCheckCallback(url);
				BusinessUtil.doPerformSDKReport(
						4,
						0,
						0,
						MatoConstant.SDK_REPORT_MAP.get(4),
						url);
			} else if (prefix.startsWith("wspxeventcallback")) {
				isOK = BusinessUtil.wspxEventCallback(url);
				BusinessUtil.doPerformSDKReport(
						5,
						0,
						0,
						MatoConstant.SDK_REPORT_MAP.get(5),
						url);
			} else {
				// An unrecognized prefix returns false and sends no report.
				isOK = false;
			}
		} while (false);
		return isOK;
	}

	/**
	 * 调用check权限接口 , 需要实现接口返回
	 */
	public static synchronized void checkPrivilege() {

		do {
			if (SdkMode.getMode() == SdkMode.SPECIAL_VERSION) {
				Log.e(TAG, "SPECIAL_VERSION: checkPrivilege not supported this api");
				break;
			}

			if (!isWspxStart()) {
				break;
			}
			// Resetting here gives each manual check a fresh set of three attempts.
			checkPrivilegeCount = 0;
			doCheckPrivilege();
		} while (false);
	}

	private static void doCheckPrivilege() {
		checkPrivilegeCount++;
		CheckPrivilegeTask task = new CheckPrivilegeTask();
		task.setListener(new CheckPrivilegeTask.Listener() {
			@Override
			public void onResponseSuccess(String response) {
				doOnCheckPrivilege(response);
			}

			@Override
			public void onResponseFailture() {
				// Retries while fewer than three attempts have run. After the third failure the
				// listener gets an empty string, so it always hears back once.
				if (checkPrivilegeCount < 3) {
					doCheckPrivilege();
				} else {
					doOnCheckPrivilege("");
				}
			}
		});
		getGeneralHttpExecutor().execute(task);
	}

	private static void doOnCheckPrivilege(final String message) {
		final TMCPListener listener = getTMCPListener();
		if (listener != null) {
			// Posted to the main looper so the listener runs on the UI thread. If no listener is
			// set when the response arrives, the result is dropped.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					listener.onCheckPrivilegeCallback(message);
				}
			});
		}
	}

	/**
	 * 获取当前订购关系的orderType
	 *
	 * @return 当前订购关系的orderType, 无订购时返回0
	 */
	public static int getOrderType() {
		int orderType = 0;

		do {

			if (SdkMode.getMode() == SdkMode.SPECIAL_VERSION) {
				Log.e(TAG, "SPECIAL_VERSION: getOrderType not supported this api");
				break;
			}

			GeneralState state = BusinessUtil.getGeneralState();
			if (state == null) {
				break;
			}
			// The stored order type is returned only when the order status is exactly 1; any other
			// status gives 0.
			int status = BusinessUtil.getWspxOrderStatus();
			if (status != 1) {
				break;
			}
			orderType = state.getGeneralOrderType();
		} while (false);

		return orderType;
	}

	/**
	 * Not synchronized; it reads the flag that start() sets.
	 */
	public static boolean isWspxStart() {
		return isWspxStart;
	}

	/**
	 * * 在正式调用的时候，不调用此方法
	 */
	protected static void runDlopenNULLTest() {
		do {

			if (!BusinessUtil.isStarted()) {
				Log.d(TAG, "runDlopenNULLTest proxy should started.");
				break;
			}

			try {
				// Exceptions here are swallowed without logging.
				Agent.getCoreService().getHttpHandler().dlopenNULLTest();
			} catch (Exception e) {
			}
		} while (false);
	}

	/**
	 * 获取基础配置
	 */
	private static synchronized void getBaseConfig(Context context) {

		BaseConfigTask task = new BaseConfigTask(context);
		task.setListener(new BaseConfigTask.Listener() {
			@Override
			public void onResponseSuccess(String response) {
				// Only a successful fetch records the time, so after a failure the next start()
				// requests the config again.
				BusinessUtil.getSavedBaseConfig().saveCheckHealthTime(System.currentTimeMillis());
				Log.i(Proxy.TAG, "getSavedBaseConfig success");
			}

			@Override
			public void onResponseFailture(String error) {
				MatoLog.i(Proxy.TAG, "getSavedBaseConfig failture: " + error);
			}
		});

		getGeneralHttpExecutor().execute(task);
	}

	/**
	 * 检查新老用户
	 */
	public static void checkNewUser() {
		do {
			if (SdkMode.getMode() == SdkMode.SPECIAL_VERSION) {
				Log.e(TAG, "SPECIAL_VERSION: checkNewUser not supported this api");
				break;
			}

			if (!isWspxStart()) {
				break;
			}

			BusinessUtil.checkNewUser();
		} while (false);
	}

	/**
	 * 上报心跳检测，成功后记录检测时间
	 */
	private static void uploadCheckhealth() {
		do {

			if (SdkMode.getMode() == SdkMode.SPECIAL_VERSION) {
				Log.e(TAG, "SPECIAL_VERSION: uploadCheckhealth not supported this api");
				break;
			}

			UploadCheckhealthTask task = new UploadCheckhealthTask();
			task.setListener(new UploadCheckhealthTask.Listener() {
				@Override
				public void onResponseSuccess() {
					// Records the same timestamp as the config fetch, so either success pushes
					// back both interval checks in start().
					BusinessUtil.getSavedBaseConfig().saveCheckHealthTime(System.currentTimeMillis());
				}

				@Override
				public void onResponseFailture() {
				}
			});

			getGeneralHttpExecutor().execute(task);
		} while (false);
	}

	/**
	 * 设置是否使用native捕捉异常
	 */
	public static void catchNativeCrash(boolean enable) {
		BusinessUtil.setUseCatchNativeCrash(enable);
	}
}
