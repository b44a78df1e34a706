package com.tm.sdk.proxy;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.text.TextUtils;
import android.util.Log;

import com.albetor.android.matoid.service.mtunnel.Config;
import com.albetor.android.matoid.service.mtunnel.HttpHandler;
import com.tm.sdk.config.BaseConfig;
import com.tm.sdk.config.LogPolicy;
import com.tm.sdk.config.MaaConfig;
import com.tm.sdk.model.AccessKeyManager;
import com.tm.sdk.model.AccesslogReport;
import com.tm.sdk.model.ApplicationInformation;
import com.tm.sdk.model.AuthState;
import com.tm.sdk.model.Carrier;
import com.tm.sdk.model.CrashHandler;
import com.tm.sdk.model.DeviceInformation;
import com.tm.sdk.model.DynamicInformation;
import com.tm.sdk.model.MaaInitializeException;
import com.tm.sdk.model.MaaNetworkType;
import com.tm.sdk.model.SimpleLog;
import com.tm.sdk.model.XiaowoSdkManager;
import com.tm.sdk.schedual.Schedual;
import com.tm.sdk.schedual.SchedualFuture;
import com.tm.sdk.schedual.SchedualTask;
import com.tm.sdk.task.AuthTask;
import com.tm.sdk.task.BaseTaskExcutor;
import com.tm.sdk.task.BroadCastCachePeerErrorTask;
import com.tm.sdk.task.ContactCachePeerErrorCheckTask;
import com.tm.sdk.task.ContactCachePeerLogReportTask;
import com.tm.sdk.task.ContactCachePeerTask;
import com.tm.sdk.task.HookLogReportTask;
import com.tm.sdk.userpolicy.DefaultUserPolicy;
import com.tm.sdk.userpolicy.UserPolicy;
import com.tm.sdk.utils.BusinessUtil;
import com.tm.sdk.utils.DesUtil;
import com.tm.sdk.utils.ErrorCode;
import com.tm.sdk.utils.FileUtil;
import com.tm.sdk.utils.MatoConstant;
import com.tm.sdk.utils.MatoLog;
import com.tm.sdk.utils.MatoUtil;
import com.tm.sdk.utils.ProxyUtil;
import com.tm.sdk.utils.SdkMode;
import com.tm.sdk.utils.Security;
import com.tm.sdk.utils.UoneUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.text.MessageFormat;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通过代理来实现
 */
public class MaaAgentImpl implements AgentImpl {

	public static final String TAG = "MaaAgentImpl";
	/**
	 * Always an application context, because appContext() is applied in the constructor, so
	 * receivers and asset access do not hold an Activity.
	 */
	private final Context context;
	/**
	 * Bound to the main looper. runOnMainThread() posts through it, so the WebView proxy, the
	 * phone listener and its registration always run on the UI thread.
	 */
	private final Handler mainThreadHandler;
	private NetworkBroadcastReceiver networkReceiver = null;
	private MyPhoneStateListener phoneStateListener = null;
	private CoreService coreService;
	/**
	 * Set true only at the end of a successful startService(), and cleared in stop()'s finally
	 * block. connect(), close(), wspxSettingChanged() and the auth callbacks all branch on it.
	 */
	private boolean started = false;
	/**
	 * One-shot gate for doAuthAction(). The first unforced call runs doAuth() and clears the flag,
	 * so any later call needs force=true.
	 */
	private boolean shouldAuthAction = true;
	/**
	 * Starts true and the constructor sets it false. stop() sets it true again and nothing resets
	 * it, so after stop() the auth callbacks return early for the rest of this instance's life.
	 */
	private boolean stopped = true;
	private boolean supportWebview = false;
	/**
	 * The local proxy endpoint, written by startService(). It is cleared both by stop() and by
	 * doDisableSdkAction(), which leaves the service running.
	 */
	private Address address;
	private final UserPolicy userPolicy = new DefaultUserPolicy();
	private Schedual schedual;
	private SavedState savedState;
	/**
	 * The last network type seen. onNetworkChanged() compares the live type against it so that
	 * only real changes trigger auth, and getCurViaProxy() picks the optimization policy by its
	 * simple type.
	 */
	private MaaNetworkType curNetworkType;
	private ApplicationInformation applicationInformation;
	private DeviceInformation deviceInformation;
	private SchedualFuture authSchedualFuture;
	/**
	 * True when the SDK is disabled in the config or a native crash mark was saved. In that state
	 * an auth success while not started starts the service late, and an auth failure stops the
	 * agent.
	 */
	private boolean isPriorityToAuth = false;
	private SavedTimeStamp savedTimeStamp;
	private AccesslogReport accesslogReportor;
	private String processName;
	private String simpleLogDirPath = "";
	/**
	 * Bit set of ErrorCode flags ORed in as start() proceeds. Besides the named flags, the raw bit
	 * 0x20000000 marks a failure while setting up the hook log and 0x40000000 marks an
	 * unrecognized service start code.
	 */
	private int errorCode = 0;

	/**
	 * Handle of the periodic cache peer probe. It is replaced only when the period required by the
	 * current error state differs from the running task's period.
	 */
	private SchedualFuture contactCachePeerSchedualFuture;
	private BaseTaskExcutor asyncContactCachePeerHttpExecutor;
	/**
	 * Becomes true once a probe round fails. It selects the abnormal timer, passes 1 into each
	 * ContactCachePeerTask, and makes isProxyHealth() false in non-zero SDK mode. A successful
	 * probe or an auth success clears it.
	 */
	private boolean contactCachePeerErrorState = false;
	/**
	 * Attempts made in the current probe round. performContactCachePeer() resets it to 0, and
	 * doContactCachePeerJob() compares it with the configured request count.
	 */
	private int contactCachePeerCurrentCount = 0;
	/**
	 * Each of these retry counters allows three attempts. Trace: the first call makes the count 1,
	 * then a failure retries and makes it 2, then another failure makes it 3, and 3 < 3 fails, so
	 * no further attempt is made.
	 */
	private int broadCastCachePeerErrorCount = 0;
	private int authCount = 0;
	private int hookLogReportCount = 0;
	/**
	 * Created lazily as a single-thread executor. It is used only to delay the auth request, and
	 * stop() shuts it down and nulls it, so it can be created again later.
	 */
	private ExecutorService cachedThreadPool = null;
	/**
	 * Created only by performContactCachePeerLogReport() in non-zero SDK mode. While it is null,
	 * every dumpToFile() call is skipped.
	 */
	private SimpleLog contactCachePeerLog = null;
	private SimpleLog hookLog = null;

	private DynamicInformation dynamicInformation;
	
	/**
	 * The order matters. Crash and DES helpers are set up first, then the flag and the handler,
	 * then the asset copy. savedState is not created here, so getMaaConfig() and anything that
	 * reads the config only work after initialize(), which start() or unittest_init() calls.
	 */
	private MaaAgentImpl(Context context, boolean supportWebview) throws MaaInitializeException {
		this.context = appContext(context);
		processName = "";
		CrashHandler.init(this.context);
		DesUtil.init(this.context);
		this.supportWebview = supportWebview;
		this.mainThreadHandler = new Handler(Looper.getMainLooper());
		this.stopped = false;

		// The three .tmp files are copied now so they already exist in the files directory before
		// start() runs.
		prepareResource(context);
	}
	
	@Override
	public boolean isStarted() {
		return started;
	}
	
	@Override
	public MaaNetworkType getNetworkType() {
		return curNetworkType;
	}

	/**
	 * Sets the flag so that later ProxyUtil.init() and resetWebviewProxy() calls include the
	 * WebView, then posts the WebView proxy setup to the main thread.
	 */
	@Override
	public void supportWebview(Context ctx) {
		this.supportWebview = true;
		setupWebviewProxy(appContext(ctx));
	}

	/**
	 * Always queries the live network type, whereas getNetworkType() returns the cached
	 * curNetworkType.
	 */
	public MaaNetworkType getNetworkTypeInternal() {
		return MaaNetworkType.getCurrentNetworkType(context);
	}

	@Override
	public Address getAddress() {
		return address;
	}

	/**
	 * Built once and cached. packageName starts equal to the original name, and initialize() may
	 * later append the configured suffix. The access log path is appPath/access/processName: for
	 * example, app path /x and process com.a:push give /x/access/com.a:push.
	 */
	@Override
	public ApplicationInformation getApplicationInformation() {
		if (null != applicationInformation) {
			return applicationInformation;
		}

		ApplicationInformation info = new ApplicationInformation(context);
		info.setOriginalPackageName(MatoUtil.getPackageName(context));
		info.setPackageName(info.getOriginalPackageName());
		info.setAppVersion(MatoUtil.getAppVerion(context));
		info.setAppName(MatoUtil.getAppName(context));
		info.setSignedMD5(MatoUtil.getSignedMD5(context));
		info.setAppPath(MatoUtil.getApkPath(context));
		info.setAppVersionCode(MatoUtil.getAppVerionCode(context));
		info.setAccessLogPath(info.getAppPath() + File.separator + "access" + File.separator + getProcessName(context));
		applicationInformation = info;
		return applicationInformation;
	}

	/**
	 * Built once and cached. The OS name is the fixed string android, and the rest comes from
	 * Build and MatoUtil.
	 */
	@Override
	public DeviceInformation getDeviceInformation() {
		if (null != deviceInformation) {
			return deviceInformation;
		}

		DeviceInformation info = new DeviceInformation();
		info.setOsName("android");
		info.setOsVersion(Build.VERSION.RELEASE);
		info.setModel(MatoUtil.getBuildModel());
		info.setManufacturer(Build.MANUFACTURER);
		info.setImsi(MatoUtil.getIMSI(context));
		info.setImei(MatoUtil.getIMEI(context));
		info.setMemSize(MatoUtil.getMemSize());
		info.setCpuFreq(MatoUtil.getCpuFreq());
		info.setResolution(MatoUtil.getResolution(context));
		info.setCpuArch(MatoUtil.getCpuArch());
		deviceInformation = info;
		return deviceInformation;
	}
	
	/**
	 * When internal is true the result is always WEBP_NONE and saved state is not touched.
	 * Otherwise a saved value of -1 means not yet probed. Below API 14 the result is NONE without
	 * decoding. From API 14 up, a decodable has_alpha asset gives ALL, a decodable no_alpha asset
	 * alone gives NOALPHA, and neither gives NONE. The result is saved so the probe runs once. A
	 * saved value is used as an index into values(), so getValue() must equal the ordinal.
	 */
	@Override
	public Config.WebPSupportStatus getWebpSupportStatus(boolean internal) throws IOException {
		Config.WebPSupportStatus wspstat = Config.WebPSupportStatus.WEBP_NONE;

		if (!internal) {
			final int stat = savedState.getWsgSupport();
			if (stat == -1) {
				if (Build.VERSION.SDK_INT < 14) {
					wspstat = Config.WebPSupportStatus.WEBP_NONE;
					savedState.saveWsgSupport(wspstat.getValue());
					return wspstat;
				}
				if (!canDecodeAsset("has_alpha.wsg")) {
					if (!canDecodeAsset("no_alpha.wsg")) {
						wspstat = Config.WebPSupportStatus.WEBP_NONE;
					}
					else {
						wspstat = Config.WebPSupportStatus.WEBP_NOALPHA;
					}
				}
				else {
					wspstat = Config.WebPSupportStatus.WEBP_ALL;
				}
				savedState.saveWsgSupport(wspstat.getValue());
			}
			else {
				wspstat = Config.WebPSupportStatus.values()[stat];
			}
		}

		return wspstat;
	}

	/**
	 * Returns true when BitmapFactory produces a bitmap from the asset. A missing asset throws
	 * IOException to the caller, and the stream is closed in both outcomes.
	 */
	private boolean canDecodeAsset(String name) throws IOException {
		InputStream is = context.getAssets().open(name);
		try {
			return BitmapFactory.decodeStream(is) != null;
		} finally {
			is.close();
		}
	}

	/**
	 * The three known start codes map to messages that all carry code -2. Any other code passes
	 * through unchanged with the message unknown.
	 */
	private static MaaInitializeException createInitExceptionByStartCode(int code) {
		switch (code) {
		case CoreService.LOADLIBRARY_FAILED:
			return new MaaInitializeException("load wsld failed", -2);
		case CoreService.SERVICE_START_FAILED:
			return new MaaInitializeException("service start failed", -2);
		case CoreService.SERVICE_START_TIMEOUT:
			return new MaaInitializeException("service start timeout", -2);
		default:
			return new MaaInitializeException("unknown", code);
		}
	}
	
	private ExecutorService getCachedThreadPool() {
		if (cachedThreadPool == null) {
			cachedThreadPool = Executors.newSingleThreadExecutor();
		}
		return cachedThreadPool;
	}

	/**
	 * Computed once as apkPath/sdkAbnormal/processName. Both the hook log and the cache peer log
	 * live in this directory, separated per process.
	 */
	private String getSimpleLogDirPath() {
		if (TextUtils.isEmpty(simpleLogDirPath)) {
			simpleLogDirPath = MatoUtil.getApkPath(context) + File.separator
					+ "sdkAbnormal" + File.separator
					+ getProcessName(context);
		}
		return simpleLogDirPath;
	}

	/**
	 * savedState must come first because getMaaConfig() reads from it. initialize() then applies
	 * the package suffix, caches the network type and registers the connectivity/RSSI receiver.
	 * The phone listener is constructed on the main thread because a PhoneStateListener binds to
	 * the looper of the thread that creates it.
	 */
	private void initialize() {
		savedState = new SavedState(context);
		savedTimeStamp = new SavedTimeStamp(context);
		
		// add packagename suffix
		String suffix = getMaaConfig().getPackageSuffix();
		if(!TextUtils.isEmpty(suffix)) {
			ApplicationInformation info = getApplicationInformation();
			info.setPackageName(info.getOriginalPackageName()+suffix);
		}
		
		curNetworkType = getNetworkTypeInternal();
		networkReceiver = new NetworkBroadcastReceiver(this);
		networkReceiver.register();
		
		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				phoneStateListener = new MyPhoneStateListener(MaaAgentImpl.this);
				phoneStateListener.register();
			}
		});
		
		dynamicInformation = new DynamicInformation(context, savedState);
		isPriorityToAuth = checkPriorityToAuth();
	}
	
	/**
	 * Returns true, meaning auth must succeed before the service starts, when the SDK is disabled
	 * in the config or a saved NDK crash mark exists. Only when both checks pass does it return
	 * false.
	 */
	private boolean checkPriorityToAuth() {
		boolean isPriority = true;
		if (!getMaaConfig().isEnableSDK()) {
			MatoLog.d(TAG, "checkPriorityToAuth: enableSDK is false");
		} else if (savedState.getNDKCrashMark()) {
			MatoLog.d(TAG, "checkPriorityToAuth: crash found");
		} else {
			isPriority = false;
		}
		return isPriority;
	}

	/**
	 * Each base name is copied from the asset <name>_<cpuArch>.tmp to <name>.tmp in the files
	 * directory.
	 */
	private void prepareResource(Context context) {
		copyWspxToFilesDir(context, "wspx");
		copyWspxToFilesDir(context, "hook");
		copyWspxToFilesDir(context, "media");
	}

	/**
	 * Any Throwable from initialize() is only printed, so start() continues. Each failing check
	 * below ORs in its error bit and throws, and the service is then never started. Hook failures
	 * only set bits and do not abort start().
	 */
	@SuppressLint("NewApi")
	@Override
	public synchronized void start() throws MaaInitializeException {
		try {
			initialize();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		
		// Mode 0 points the process proxy at UoneUtil's address first. startService() later
		// re-initializes ProxyUtil with the local address.
		if (SdkMode.getMode() == 0) {
			ProxyUtil.init(context, UoneUtil.getAddress(), supportWebview);
		}

		// check client android support api
		if (Build.VERSION.SDK_INT < 8) {
			// API levels below 8 get the flag and exception code -5.
			errorCode |= ErrorCode.ERR_ANDROID_SDK_VERSION_TOO_LOW;
			throw new MaaInitializeException("Android api support more than 8", -5);
		}

		// check 3gwap
		if (MatoUtil.is3GWap(context)) {
			// The 3gwap bit is recorded even when wap is allowed. start() throws, with code -4,
			// only when the saved auth state disables wap.
			errorCode |= ErrorCode.ERR_IS_3GWAP;
			if (!getAuthState().isEnableWap()) {
				MatoLog.i(TAG, "enableWap: false");
				throw new MaaInitializeException("3gwap does not support", -4);
			}
		}

		// check cpu arch
		List<String> supportCpuList = MatoUtil.getSupportCpuList(context); // 代理和hook支持的cpu架构 
		String ca = getDeviceInformation().getCpuArch();
		//判断设备的cpu架构是否在支持列表内
		boolean isSupport = supportCpuList.contains(ca);
		// The device CPU architecture must appear in the support list exactly as a string.
		// Otherwise start() throws with code -3.
		if (!isSupport) {
			errorCode |= ErrorCode.ERR_NOT_SUPPORT_ARCH;
			throw new MaaInitializeException(ca + " cpu arch does not support", -3);
		}

		// start core service
		coreService = new CoreService();
		// The hook steps run only if the native library loaded. Without it, start() goes straight
		// to startService().
		if(HttpHandler.isLoadLibSucceed()) {
			Log.i(TAG,"the hook version is : "+CoreService.getHookVersion());
			// enable multi hook
			try{
				// stop() writes 0 here before shutting CoreService down. An exception while
				// enabling is ignored.
				coreService.getHttpHandler().setHookEnabled(1);
			}catch(Exception e){
			}

			//crash
			if (1 == BusinessUtil.getUseCatchNativeCrash() && MatoUtil.isMainProcess(context)) {
				// Native crash capture is set up only when the business flag is 1 and this is the
				// main process. Errors are ignored.
				try{   
					String catchPath = FileUtil.checkCrashFiles(context);  
					coreService.getHttpHandler().setNativeCrashLogPathAction(catchPath);
	       	 	}
				catch(Exception e){
					
	       	 	}
			}

			//log
			try{
				// Any pending hook log from an earlier run is reported before the native side is
				// given the log path. Any exception in this block sets the raw 0x20000000 bit.
				hookLog = new SimpleLog(getSimpleLogDirPath(), "elfHook.log");
				performHookLogReport();
				
				coreService.setHookLogState(getMaaConfig().getEnableDebugLog());
				
				coreService.getHttpHandler().setHookLogPath(hookLog.getSFilePath());
			}
			catch(Exception e){
				errorCode |= 0x20000000;
       	 	}
	        // A non-zero result always sets ERR_HOOK_FAILED. Positive results are also decoded bit
	        // by bit: 1 crash-not-hook, 2 load failed, 4 media load failed, 8 caught hook crash,
	        // 16 unhandled error. For example, 6 adds LOAD_FAILED and LOAD_MEDIA_FAILED, while a
	        // negative result adds only ERR_HOOK_FAILED.
	        int hook_ret = 0;
			//hook
	        try{
	        	hook_ret = coreService.getHttpHandler().hook();
	        }
			catch(Exception e){
				errorCode |= ErrorCode.ERR_HOOK_FAILED;
       	 	}
			catch(Throwable e){
				errorCode |= ErrorCode.ERR_HOOK_FAILED;
			}
            if (hook_ret != 0)
            {
				errorCode |= ErrorCode.ERR_HOOK_FAILED;
				if(hook_ret > 0 && (hook_ret&1) == 1){
					errorCode |= ErrorCode.ERR_ELF_HOOK_CRASH_NOT_HOOK;
				}
				if(hook_ret > 0 && (hook_ret&2) == 2){
					errorCode |= ErrorCode.ERR_ELF_HOOK_LOAD_FAILED;
				}
				if(hook_ret > 0 && (hook_ret&4) == 4){
					errorCode |= ErrorCode.ERR_ELF_HOOK_LOAD_MEDIA_FAILED;
				}
				if(hook_ret > 0 && (hook_ret&8) == 8){
					errorCode |= ErrorCode.ERR_ELF_HOOK_CATCH_HOOK_CRASH;
				}
				if(hook_ret > 0 && (hook_ret&16) == 16){
					errorCode |= ErrorCode.ERR_ELF_HOOK_UNHANDLED_ERROR;
				}
            }  
		}
		
		// start service
		MatoLog.i(TAG, "priority to start service");
		// On a bad start code, startService() has already called stop() before throwing, so the
		// exception leaves start() with everything torn down.
		startService();

		MatoLog.i(TAG, "priority to auth");
		
		// auth, if auth timestamp is normal perform auth action
		doAuth();
		// Log reporting and the cache peer schedule start after auth has been submitted. Both are
		// no-ops in SDK mode 0.
		hookLogReportCount = 0;
		performContactCachePeerLogReport();
		startSchedualContactCachePeer();
	}

	/**
	 * Runs performAuth() only when checkAuthNecessity() allows it. The timestamp is recorded only
	 * when the process name differs from the package name, which feeds the 5-minute throttle for
	 * colon-named processes. An OutOfMemoryError is swallowed.
	 */
	private void doAuth() {
		try {
			boolean should = checkAuthNecessity(context);
			Log.i(TAG,"checkAuthTimeStamp:" + should + "  " + getProcessName(context));
			if(should) {
				Log.i(TAG,"should perform auth");
			    performAuth();
			    if(!getProcessName(context).equals(Agent.getApplicationInformation().getPackageName())) {
			    	savedTimeStamp.saveTimeStamp(getProcessName(context), System.currentTimeMillis()); // record current auth timestamp
			    }
			} else {
				Log.i(TAG,"should not perform auth");
			}
		}
		catch(OutOfMemoryError ex){
			
		}
	}
	
	/**
	 * Caches the name for the current pid. An empty result is queried again on the next call.
	 */
	private String getProcessName(Context context) {
		if (!TextUtils.isEmpty(processName)) {
			return processName;
		} else {
			processName = MatoUtil.getProcessName(android.os.Process.myPid());
			return processName;
		}
	}
	
	/**
	 * An empty name returns true, and a name containing :bdservice_v1 returns false. Other names
	 * with a colon return true only when more than 300000 ms (5 minutes) have passed since the
	 * saved timestamp: 200000 ms ago gives false and 400000 ms gives true. Names without a colon
	 * always return true.
	 */
	private boolean checkAuthNecessity(Context context) {
		boolean should = true;
		String mProcessName = getProcessName(context);
		if(TextUtils.isEmpty(mProcessName)) {
			return should;
		}
		int index = mProcessName.indexOf(":bdservice_v1");
		if(index != -1) {
			Log.i(TAG,"should not perform auth, find the Process is " + mProcessName);
			return false;
		}
		
		int index0 = mProcessName.indexOf(":");
		if(index0 != -1) {
			long timestamp = savedTimeStamp.getTimeStamp(mProcessName);
			long current = System.currentTimeMillis();
			long delay = 1000 * 60 * 5;
			if((current- timestamp) > delay) {
				should = true;
			} else {
				should = false;
			}
		} 
		return should;
	}
	
	public void startService() throws MaaInitializeException {
		MatoLog.i(TAG,"service starting");
		int startCode = coreService.start();

		if (startCode != CoreService.SERVICE_START_SUCCESS) {
			switch(startCode){
			case CoreService.LOADLIBRARY_FAILED:
				errorCode |= ErrorCode.ERR_LOADLIBRARY_FAILED;
				break;
			case CoreService.SERVICE_START_FAILED:
				errorCode |= ErrorCode.ERR_SERVICE_START_FAILED;
				break;
			case CoreService.SERVICE_START_TIMEOUT:
				errorCode |= ErrorCode.ERR_SERVICE_START_TIMEOUT;
				break;
			default:
				errorCode |= 0x40000000;
				break;
			}
			
			stop();
			throw createInitExceptionByStartCode(startCode);
		} else { 
			address = new Address("127.0.0.1", coreService.getPort());
			// set proxy for the process
			ProxyUtil.init(context, address, supportWebview);

			setupWebviewProxy(context); // after setup proxy then setup the webview proxy
			started = true;
			MatoLog.w(TAG, "service start succeed");

			MatoLog.i(TAG, "via proxy is " + isViaProxy());
		}
	}

	/**
	 * Derived from the saved optimization policy for the cached network type, as calculated in
	 * getCurViaProxy().
	 */
	@Override
	public boolean isViaProxy() {
		return getCurViaProxy();
	}

	@Override
	public void setViaProxyByUser(boolean viaProxy) {
		if (userPolicy.isViaProxyControlByUser()) {
			// do nothing
		}
	}

	/**
	 * Needs savedState, so it must not be called before initialize().
	 */
	@Override
	public MaaConfig getMaaConfig() {
		return savedState.getMaaConfig();
	}

	private AuthState getAuthState() {
		return BusinessUtil.getSavedBaseConfig().getAuthState();
	}

	/**
	 * Installs a new instance into Agent and starts it through Agent, then logs the elapsed
	 * milliseconds. Constructor and start() exceptions reach the caller.
	 */
	public static void init(Context context, boolean supportWebview) throws MaaInitializeException {
		// test times
		long ts = System.currentTimeMillis();
		Agent.setImpl(new MaaAgentImpl(context, supportWebview));
		Agent.start();
		Log.i(TAG,"maa proxy start used: " + (System.currentTimeMillis() - ts));
	}
	
	/**
	 * Runs only initialize(). No hook, service, auth or schedules are started.
	 */
	public static void unittest_init(Context context, boolean supportWebview) throws MaaInitializeException {
		MaaAgentImpl impl = new MaaAgentImpl(context, supportWebview);
		Agent.setImpl(impl);
		impl.initialize();
	}

	/**
	 * The proxy setting is posted to the main thread and skipped when UoneUtil has no address.
	 */
	public void setupWebviewProxy(final Context context) {
		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				Address address = UoneUtil.getAddress();
				if (address != null) {
					WebviewProxySetting.setProxy(context, address.getHost(), address.getPort());
				}
			}
		});
	}

	/**
	 * Returns null when the agent is not started, when the host is null or empty, or when
	 * ProxyUtil fails with an IOException.
	 */
	@Override
	public synchronized Socket connect(String host, int port, int timeout) {
		if (!isStarted()) {
			MatoLog.d(TAG, "AgentImpl is not started");
			return null;
		}

		if (TextUtils.isEmpty(host)) {
			MatoLog.d(TAG, "host is empty");
			return null;
		}

		try {
			return ProxyUtil.connect(host, port, timeout);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * While the agent is started, the entry keyed by the socket's local port is removed before
	 * closing. The socket must not be null.
	 */
	@Override
	public synchronized void close(Socket socket) throws IOException {
		if (!isStarted()) {
			MatoLog.d(TAG, "AgentImpl is not started");
			socket.close();
			return;
		}
		CoreService.removeOriginalDestAddr(socket.getLocalPort());
		socket.close();
	}

	/**
	 * Reporting stops when either the total count or the per-batch count in the log policy is zero
	 * or less; for example, a total of 100 and a batch of 0 stops it. Otherwise a reporter is
	 * created and started, or an existing one is stopped if running and then started again.
	 */
	private void startLogReport() {
		boolean shouldStopAccesslogReport = false;
		LogPolicy logPolicy = BaseConfig.getInstance().getLogPolicy();
		if (logPolicy.getTotalNum() <= 0 || logPolicy.getNum() <= 0) {
			shouldStopAccesslogReport = true;
		}
		
		if (shouldStopAccesslogReport) {
			if (accesslogReportor != null) {
				MatoLog.i(TAG, "stop accesslog report");
				accesslogReportor.stop();	
			} else {
				MatoLog.i(TAG, "should not start accesslog report");
			}
		} else {
			if (accesslogReportor == null) {
				accesslogReportor = new AccesslogReport();
				accesslogReportor.start();
			} else {
				MatoLog.i(TAG, "restart accesslog report");

				if (!accesslogReportor.isStopped()) {
					accesslogReportor.stop();
				}
				
				accesslogReportor.start();
			}
		}
	}

	/**
	 * When auth is disabled in the saved state, no request is sent and only the access-log report
	 * is refreshed.
	 */
	@Override
	public void performAuth() {
		if (getAuthState().isEnabled()) {
			processAuthAction();
		} else {
			processAuthDisable();
		}
	}

	private void processAuthDisable() {
		startLogReport();
	}
	
	/**
	 * Unlike the first attempt, a failed retry does not call onAuthFailture(). It retries only
	 * while authCount < 3, so there are at most three requests counting processAuthAction()'s.
	 * Submission exceptions are printed.
	 */
	private void retryAuthAction() {
		try{
			authCount++;
			AuthTask task = new AuthTask(getSavedState());
			task.setListener(new AuthTask.Listener() {
				@Override
				public void onResponseSuccess() {
					MatoLog.i(TAG, "auth success");
					onAuthSuccess();
					refreshSchedualContactCachePeer();
				}
				
				@Override
				public void onResponseFailture(String errormsg) {
					MatoLog.i(TAG, "auth failture: " + errormsg);
					if(authCount < 3){
						retryAuthAction();
					}
				}
			});
	
			Proxy.getGeneralHttpExecutor().execute(task);
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Each fresh auth resets authCount to 1. The first failure calls onAuthFailture() once and
	 * then begins retries. A success reschedules auth and refreshes the cache peer probe.
	 */
	public void processAuthAction() {
		authCount = 1;
		final AuthTask authTask = new AuthTask(getSavedState());
		authTask.setListener(new AuthTask.Listener() {
			@Override
			public void onResponseSuccess() {
				MatoLog.i(TAG, "auth success");
				onAuthSuccess();
				refreshSchedualContactCachePeer();
			}
			
			@Override
			public void onResponseFailture(String errormsg) {
				MatoLog.i(TAG, "auth failture: " + errormsg);
				onAuthFailture();
				retryAuthAction();
			}
		});

		MatoLog.i(TAG, "start auth");
		// In mode 1 with the general Xiaowo flag at 1, the request is delayed. The 5-second sleep
		// runs on the single-thread pool, so the caller is not blocked.
		if ((SdkMode.getMode() == 1)
				&& (BusinessUtil.getGeneralState().getGeneralIsXiaowo() == 1)) {
			// 小蜗来起sdk时，通知小蜗sdk走授权流程
			XiaowoSdkManager.doXiaowoAuth();
			// 延迟5秒后再发起授权
			getCachedThreadPool().execute(new Runnable() {
				@Override
				public void run() {
					SystemClock.sleep(5000);
					Proxy.getGeneralHttpExecutor().execute(authTask);
				}
			});

		} else {
			Proxy.getGeneralHttpExecutor().execute(authTask);
		}
	}

	/**
	 * Synchronized, and ignored after stop(). When started, it reschedules auth and access keys,
	 * then either refreshes log reporting and settings or disables the SDK, and finally pushes the
	 * five settings and reports auth result 1 to CoreService. When not started, only the priority
	 * case starts the service.
	 */
	private synchronized void onAuthSuccess() {
		if(stopped) {
			MatoLog.d(TAG, "maa proxy stopped");
			return;
		}
		try {
			if (isStarted()) {
				startSchedualAuth();
				AccessKeyManager.startSchedualAccessKey(getMaaConfig().getAccessKeyTimeout());

				// start log report
				if (getMaaConfig().isEnableSDK()) {
					MatoLog.i(TAG, "enableSDK: true");
					startLogReport();
					wspxSettingChanged();
				} else {
					doDisableSdkAction();
				}

				boolean viaProxy = isViaProxy();
				MatoLog.i(TAG, "isViaProxy:  " + viaProxy);
				MatoLog.i(TAG, viaProxy?"Accelerated":"Back to the source");
				coreService.setSettingsAction(0, false);
				coreService.setSettingsAction(2, false);
				coreService.setSettingsAction(3, false);
				coreService.setSettingsAction(4, false);
				coreService.setSettingsAction(1, false);
				coreService.onAuthResult(1);
			} else {
				if (isPriorityToAuth) {
					onResponseSuccessPriorityToAuth();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Ignored after stop(). In the priority case before start, a failure stops the agent.
	 * Otherwise a saved failed-auth state reschedules auth, reports result 0 and restarts access
	 * keys, and mode 1 always rewrites the policy to force the proxy.
	 */
	private synchronized void onAuthFailture() {
		if(stopped) {
			MatoLog.d(TAG, "maa proxy stopped");
			return;
		}
		
		if (isPriorityToAuth && !isStarted()) {
			onResponseFailturePriorityToAuth();
		} else {
			if (getAuthState().isAuthFailed()) {
				startSchedualAuth();
				coreService.onAuthResult(0);
				AccessKeyManager.startSchedualAccessKey(getMaaConfig().getAccessKeyTimeout());
			}
			
			//如果sdk模式为1，强制使用sdk的“强加速”策略
			if (SdkMode.getMode() == 1)  {
				forceProxy();
			}
		}
	}
	
	/**
	 * Turns proxying off while leaving the service running. The address is cleared, the WebView
	 * proxy is reset, and both the config and CoreService are told not to go via the proxy.
	 */
	private void doDisableSdkAction() {
		MatoLog.d(TAG, "do disable sdk action");
		address = null;
		resetWebviewProxy();
		
		getMaaConfig().onViaProxyChanged(false);
		coreService.setViaProxy(false);
	}
	
	/**
	 * Clearing the crash mark lets the next checkPriorityToAuth() return false. The service is
	 * started late only when the SDK is enabled, and any start failure, or a disabled SDK, stops
	 * the agent.
	 */
	private void onResponseSuccessPriorityToAuth() {
		savedState.saveNDKCrashMark(false);
		if (getMaaConfig().isEnableSDK()) {
			MatoLog.i(TAG, "enableSDK is true, start sdk");
			try {
				startService();
				startLogReport();
				startSchedualAuth();
				wspxSettingChanged();
			} catch (MaaInitializeException e) {
				MatoLog.e(TAG, "failed to start service: " + e.getMessage());
				stop();
				e.printStackTrace();
			}
		} else {
			MatoLog.i(TAG, "enableSDK is false, not start sdk");
			stop();
		}
	}
	
	private void onResponseFailturePriorityToAuth() {
		stop();
	}
	
	/**
	 * The hook is disabled before CoreService shuts down, and each resource is nulled after
	 * release, so calling stop() again skips what is already gone. The finally block always clears
	 * address and started, even if a step throws.
	 */
	@Override
	public synchronized void stop() {
		MatoLog.i(TAG, "stoping");
		stopped = true;
		try {
			if (coreService != null) {
				coreService.getHttpHandler().setHookEnabled(0);
			}
			
			if (networkReceiver != null) {
				networkReceiver.unregister();
				networkReceiver = null;
			}

			if (phoneStateListener != null) {
				phoneStateListener.unregister();
				phoneStateListener = null;
			}

			resetWebviewProxy();

			if (coreService != null) {
				coreService.shutdown();
				coreService = null;
			}

			if (schedual != null) {
				schedual.shutdown();
				schedual = null;
			}

			if (cachedThreadPool != null) {
				cachedThreadPool.shutdown();
				cachedThreadPool = null;
			}
		} finally {
			address = null;
			started = false;
		}
		MatoLog.i(TAG, "stopped");
	}

	/**
	 * Does nothing unless WebView support was enabled. Reset errors are logged on the main thread.
	 */
	private void resetWebviewProxy() {
		if (supportWebview) {
			runOnMainThread(new Runnable() {
				@Override
				public void run() {
					try {
						WebviewProxySetting.resetProxy(context);
					} catch (Exception e) {
						MatoLog.e(TAG, "failed to reset proxy: " + e.getMessage());
						e.printStackTrace();
					}
				}
			});
		}
	}
	
	/**
	 * Always posts, even from the main thread, so the runnable runs later and never inline.
	 */
	private void runOnMainThread(Runnable runnable) {
		if (runnable == null) {
			throw new IllegalArgumentException("runnable can not be null");
		}
		mainThreadHandler.post(runnable);
	}

	/**
	 * An Application is returned as it is, and any other context is replaced by its application
	 * context.
	 */
	public static Context appContext(Context context) {
		if (!(context instanceof Application)) {
			return context.getApplicationContext();
		}
		return context;
	}
	
	/**
	 * Goes via the proxy unless the policy for the current simple network type says always back to
	 * source. curNetworkType must already be set.
	 */
	private boolean getCurViaProxy() {
		return !getMaaConfig().getOptimizationPolicy(curNetworkType.getSimpleType()).isAlwaysBackSource();
	}
	
	/**
	 * On 3gwap, the WebView proxy is refreshed in mode 0 or when wap is allowed, and the agent
	 * stops when wap is not allowed. Otherwise it acts only on a real type change: it updates the
	 * cache, runs the throttled doAuth() and, if started, refreshes the WebView proxy and notifies
	 * CoreService.
	 */
	private void onNetworkChanged() {
		if (MatoUtil.is3GWap(context)) {
			if (SdkMode.getMode() == 0 || getAuthState().isEnableWap()) {
				setupWebviewProxy(context);
			}

			if (!getAuthState().isEnableWap()) {
				stop();
				return;
			}
		}

		MaaNetworkType newNetworkType = getNetworkTypeInternal();
		MatoLog.d(TAG, "network change to " + newNetworkType.getSimpleName());
		if (!newNetworkType.equalsTo(curNetworkType)) {
			curNetworkType = newNetworkType;
			doAuth();
			
			if (isStarted()) {
				setupWebviewProxy(context);
				coreService.onNetworkChanged();
			}
		}		
	}
	
	/**
	 * Passes the Wi-Fi RSSI straight to CoreService.
	 */
	private void onWifiSignalChanged(int rssi) {
		MatoLog.d(TAG, "wifi rssi change to : " + rssi);
		CoreService.setSignal(rssi);
	}
	
	private void onPhoneSignalChanged(int strength) {
		// 1 is the WIFI simple type
		if (curNetworkType.getSimpleType() != 1) {
			// On Wi-Fi, cellular updates are dropped so they do not overwrite the Wi-Fi RSSI sent
			// by the receiver.
			MatoLog.d(TAG, "phone signal change to :" + strength);	
			CoreService.setSignal(strength);
		}
	}
	
	/**
	 * The carrier is derived from the IMSI first. It falls back to the context-based lookup only
	 * when the IMSI yields Unknown.
	 */
	@Override
	public String getNetworkCarrier() {
		DeviceInformation info = getDeviceInformation();
		String carrier = Carrier.nameFromImsi(info.getImsi());
		if (carrier.equals("Unknown")) {
			carrier = Carrier.nameFromContext(context);
		}
		return carrier;
	}
	
	/**
	 * Any stale target is deleted first. Then the asset for this CPU is streamed in 1024-byte
	 * chunks into a private file. With name hook and arch x86, the asset hook_x86.tmp becomes
	 * files/hook.tmp. A missing asset only prints the IOException and leaves no target file.
	 */
	private void copyWspxToFilesDir(Context context, String name) {
		String targetFileName = name + ".tmp";
		String dstPath = context.getFilesDir().getAbsolutePath() + File.separator + targetFileName;
		File file = new File(dstPath);
		if (file.exists()) {
			MatoLog.d(TAG, targetFileName + " already exists delete it");
			boolean succeed = file.delete();
			if (!succeed) {
				MatoLog.w(TAG, "failed to delete " + targetFileName);
			}
		}
		
		InputStream is = null;
		FileOutputStream fos = null;

		try {
			String cpuArch = getDeviceInformation().getCpuArch();
			String fileName = name;
			fileName += "_";
			fileName += "{0}.tmp";
			fileName = MessageFormat.format(fileName, cpuArch);
			is = context.getAssets().open(fileName);
			fos = context.openFileOutput(targetFileName, Context.MODE_PRIVATE);
			byte[] buffer = new byte[1024];
			int len = 0;
			while ((len = is.read(buffer)) != -1) {
				fos.write(buffer, 0, len);
			}
			fos.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}

				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Created lazily. stop() shuts it down and nulls it, so a later call creates a fresh
	 * scheduler.
	 */
	@Override
	public Schedual getSchedual() {
		if (schedual == null) {
			schedual = new Schedual();
		}
		return schedual;
	}
	
	@Override
	public DynamicInformation getDynamicInformation() {
		return dynamicInformation;
	}
	
	/**
	 * Does nothing before start or after stop, because coreService may not exist.
	 */
	@Override
	public void wspxSettingChanged() {
		if (isStarted()) {
			wspxSettingChangedAction();
		}
	}
	
	/**
	 * Returns false whenever the agent is not started, without touching CoreService.
	 */
	@Override
	public boolean isLoadLibSucceed() {
		return isStarted() ? coreService.isLoadLibSucceed() : false;
	}

	/**
	 * Reloads settings in CoreService and then re-applies the via-proxy flag calculated for the
	 * current network.
	 */
	private synchronized void wspxSettingChangedAction() {
		coreService.onSettinsChanged();
		coreService.setViaProxy(isViaProxy());
	}
	
	/**
	 * The period is the auth interval in minutes times 60000 ms: 30 gives 1800000 ms. A new timer
	 * is submitted only when none exists or the period changed, so repeated auth successes do not
	 * restart an unchanged timer. Errors are logged and ignored.
	 */
	private void startSchedualAuth() {
		try {
			boolean shouldStartSchedualAuth = false;
			if(null != authSchedualFuture) {
				long newPeriod = 1000*60*getMaaConfig().getAuthInterval(); //时间间隔分，需要×60s，转成毫秒
				SchedualAuth task = (SchedualAuth) (authSchedualFuture.getTask());
				long oldPeriod = task.getPeriod();
				if(newPeriod != oldPeriod) {
					authSchedualFuture.cancel();
					shouldStartSchedualAuth = true;
					MatoLog.d(TAG, "Auth period changed");
				}
			} else {
				shouldStartSchedualAuth = true;
			}
			
			if (shouldStartSchedualAuth) {
				authSchedualFuture = submitSchedualTask(new SchedualAuth(this));
			}
			
		} catch (Throwable error) {
			MatoLog.e(TAG, "schedual auth error", error);
		}
	}
	
	/**
	 * The first run waits one full period, because the initial delay equals the period. Each tick
	 * runs performAuth(). The period is fixed at construction, and startSchedualAuth() compares it
	 * to detect changes.
	 */
	private static class SchedualAuth extends SchedualTask {

		private final MaaAgentImpl maaAgentImpl;
		private final long period;
		
		public SchedualAuth(MaaAgentImpl maaAgentImpl) {
			this.maaAgentImpl = maaAgentImpl;
			this.period = 1000*60*maaAgentImpl.getMaaConfig().getAuthInterval(); //时间间隔分，需要×60s，转成毫秒
			MatoLog.d(TAG, "start schedual auth, period: " + period + " ms");
		}

		@Override
		protected long getPeriod() {
			return period;
		}

		@Override
		protected void onTimer() {
			maaAgentImpl.performAuth();
		}
		
		@Override
		protected long getInitialDelay() { 
			return period;
		}
	}
	
	/**
	 * The period is the normal or abnormal timer in seconds times 1000, chosen by the error state
	 * at construction, and the first run comes 10000 ms after submission. Each tick passes -1,
	 * which starts a new probe round without switching host.
	 */
	private static class SchedualContactCachePeer extends SchedualTask {
		private final MaaAgentImpl maaAgentImpl;
		private final long period;

		public SchedualContactCachePeer(MaaAgentImpl maaAgentImpl) {
			this.maaAgentImpl = maaAgentImpl;
			this.period = 1000 * maaAgentImpl.getSchedualContactCachePeerPeriod();
		}

		@Override
		protected long getPeriod() {
			return period;
		}

		@Override
		protected void onTimer() {
			maaAgentImpl.performContactCachePeer(-1);
		}

		@Override
		protected long getInitialDelay() {
			return 10000;
		}
	}

	public SchedualFuture submitSchedualTask(SchedualTask task) {
		return getSchedual().execute(task);
	}
	
	/**
	 * Sends only a non-empty log. Success clears the temp data, and a failure retries while
	 * hookLogReportCount < 3. Once the HTTP body is built, the file is deleted and the native side
	 * is given the path again so new entries go to a fresh file.
	 */
	private void performHookLogReport() {
		if (hookLog != null && !hookLog.isEmpty(true)) {
			hookLogReportCount++;
			HookLogReportTask task = new HookLogReportTask(hookLog);
			task.setListener(new HookLogReportTask.Listener() {
				@Override
				public void onResponseSuccess() {
					if(hookLog != null) {
						hookLog.clearTempFileData();
					}
				}

				@Override
				public void onResponseFailture() {
					if (hookLogReportCount < 3) {
						performHookLogReport();
					}
				}

				@Override
				public void onGetHttpEntityFinish() {
					if(hookLog != null) {
						hookLog.deleteFile();
						coreService.getHttpHandler().setHookLogPath(hookLog.getSFilePath());
					}
				}
			});
			Proxy.getGeneralHttpExecutor().execute(task);
		}
	}
	
	/**
	 * Runs only in non-zero SDK mode. It creates the log that later dumpToFile() calls append to,
	 * and uploads any data left from before. The file is deleted only after a successful upload,
	 * so a failed upload keeps it for the next start.
	 */
	private void performContactCachePeerLogReport() {
		if (SdkMode.getMode() != 0) {
			contactCachePeerLog = new SimpleLog(getSimpleLogDirPath(), "sdkAbnormal.log");
			byte[] data = contactCachePeerLog.getData(false);
			
			if (data != null) {
				ContactCachePeerLogReportTask task = new ContactCachePeerLogReportTask(contactCachePeerLog, data);
				task.setListener(new ContactCachePeerLogReportTask.Listener() {

					@Override
					public void onResponseSuccess() {
						if (contactCachePeerLog != null) {
							contactCachePeerLog.deleteFile();
						}
					}

					@Override
					public void onResponseFailture() {
						//do nothing
					}
				});
				Proxy.getGeneralHttpExecutor().execute(task);
			}
		}
	}
	
	/**
	 * The caller resets the counter to 0 beforehand, so each error transition gets up to three
	 * broadcast attempts.
	 */
	private void performBroadCastCachePeerError() {
		broadCastCachePeerErrorCount++;
		BroadCastCachePeerErrorTask task = new BroadCastCachePeerErrorTask();
		task.setListener(new BroadCastCachePeerErrorTask.Listener() {

			@Override
			public void onResponseSuccess() {
				//do nothing
			}

			@Override
			public void onResponseFailture() {
				if (broadCastCachePeerErrorCount < 3) {
					performBroadCastCachePeerError();
				}
			}
			
		});
		Proxy.getGeneralHttpExecutor().execute(task);
	}
	
	/**
	 * The configured timeout is in seconds, so 5 becomes 5000 ms. The executor is rebuilt whenever
	 * that value changes so probes always use the current timeout.
	 */
	private BaseTaskExcutor getAsyncContactCachePeerHttpExecutor() {
		// make sure use the current timeout
		int timeOut = getMaaConfig().getTimeOut();
		if (asyncContactCachePeerHttpExecutor == null) {
			asyncContactCachePeerHttpExecutor = new BaseTaskExcutor(timeOut * 1000);
		} else if (asyncContactCachePeerHttpExecutor.getTimeOut() != timeOut * 1000) {
			asyncContactCachePeerHttpExecutor = new BaseTaskExcutor(timeOut * 1000);
		}
		return asyncContactCachePeerHttpExecutor;
	}
	
	/**
	 * Nothing is posted without a listener or when the service status is 1. Success reports always
	 * go out, failure reports are dropped on WIFI, and delivery is on the main thread.
	 */
	private void postTMCPListenerOnProxyDetected(final boolean isCurrentContactCachePeerSuccess) {
		final TMCPListener listener = Proxy.getTMCPListener();
		if (listener != null && Proxy.getServiceStatus() != 1) {
			if (isCurrentContactCachePeerSuccess || !getNetworkTypeInternal().getSimpleName().equals("WIFI")) {
				Handler handler = new Handler(Looper.getMainLooper());
				handler.post(new Runnable() {
					@Override
					public void run() {
						listener.onProxyDetected(isCurrentContactCachePeerSuccess);
					}
				});
			}
		}
	}
	
	/**
	 * beforeStatus is the error state before this failure. Only when it was false, meaning this is
	 * the first failure, does a success or a non-zero failure status tell the listener false.
	 * Status 0 instead logs a code 4 line.
	 */
	private void performContactCachePeerErrorCheck(final boolean beforeStatus) {
		ContactCachePeerErrorCheckTask task = new ContactCachePeerErrorCheckTask();
		task.setListener(new ContactCachePeerErrorCheckTask.Listener() {

			@Override
			public void onResponseSuccess() {
				if (!beforeStatus) {
					postTMCPListenerOnProxyDetected(false);
				}
			}

			@Override
			public void onResponseFailture(int status) {
				if (status == 0) {
					if (contactCachePeerLog != null) {
						contactCachePeerLog.dumpToFile((System.currentTimeMillis() / 1000)
								+ " 4 \n");
					}
				} else if (!beforeStatus) {
					postTMCPListenerOnProxyDetected(false);
				}
			}
		});
		Proxy.getGeneralHttpExecutor().execute(task);
	}

	/**
	 * The body runs only on the transition into the error state. It turns the proxy off and logs
	 * "<seconds> 1 a,b,c" for hosts a, b, c; an empty list leaves the line without hosts or a
	 * newline. It then sleeps 2 s on the calling thread and broadcasts. It always reschedules so
	 * the abnormal period takes effect.
	 */
	private void contactCachePeerErrorAction() {
		if (!contactCachePeerErrorState) {
			contactCachePeerErrorState = true;
			coreService.setViaProxy(false);
			if (contactCachePeerLog != null) {
				StringBuilder logString = new StringBuilder();
				logString.append(System.currentTimeMillis() / 1000);
				logString.append(" ");
				logString.append(1);
				logString.append(" ");

				List<String> hostList = getMaaConfig().getCachePeerList();
				if (hostList != null && hostList.size() > 0) {
					int n = 0;
					for (n = 0; n < hostList.size() - 1; n++) {
						logString.append(hostList.get(n));
						logString.append(",");
					}
					logString.append(hostList.get(n));
					logString.append("\n");
				}
				contactCachePeerLog.dumpToFile(logString.toString());
			}

			// 延迟2s上报.
			SystemClock.sleep(2000);
			broadCastCachePeerErrorCount = 0;
			performBroadCastCachePeerError();
		}
		
		startSchedualContactCachePeer();
	}

	private void contactCachePeerError() {
		// 预检测
		MaaNetworkType currentType = getNetworkTypeInternal();
		// An Unknown network skips the server check, enters the error state and logs code 3.
		// Otherwise the check is submitted before contactCachePeerErrorAction() flips the state,
		// so it sees the prior value.
		if (currentType != null && currentType.getSimpleName().startsWith("Unknown")) {
			contactCachePeerErrorAction();

			if (contactCachePeerLog != null) {
				contactCachePeerLog.dumpToFile((System.currentTimeMillis() / 1000)
						+ " 3 \n");
			}
		} else {
			performContactCachePeerErrorCheck(contactCachePeerErrorState);
			contactCachePeerErrorAction();
		}
	}
	
	/**
	 * lastState is -1 from the timer, or the previous round's host state. If the last and current
	 * states are both 1, the host is switched and the error path runs. If the last state is 0, the
	 * host is switched and, outside the error state, settings are pushed. A new round then starts
	 * with the counter at 0.
	 */
	private void performContactCachePeer(int lastState) {
		MaaConfig config = getMaaConfig();
		if (lastState == 1
				&& config.getCurrentHostState() == 1) {
			config.setCurrentCachePeerHost();
			contactCachePeerError();
		} else {
			if (lastState == 0) {
				config.setCurrentCachePeerHost();
				if (!contactCachePeerErrorState) {
					wspxSettingChanged();
				}
			}
			int config_checkCount = config.getCurrentHostState();
			contactCachePeerCurrentCount = 0;
			doContactCachePeerJob(config.getCachePeerHost(), config.getCachePeerCheckIndex(), config_checkCount);
		}
	}
	
	/**
	 * Each attempt increments the counter. A failure retries with the next check index until the
	 * counter reaches the configured request count, then falls back to
	 * performContactCachePeer(oldState); with a count of 3 the indexes n, n+1 and n+2 are tried. A
	 * success matters only when recovering from error, where it restores settings, clears the
	 * state, logs code 0, reschedules and reports.
	 */
	private void doContactCachePeerJob(final String host, final int checkNum, final int oldState) {
		ContactCachePeerTask task = new ContactCachePeerTask(host, checkNum, contactCachePeerErrorState?1:0);
		contactCachePeerCurrentCount++;
		task.setListener(new ContactCachePeerTask.Listener() {

			@Override
			public void onResponseSuccess() {
				if (contactCachePeerErrorState) {
					wspxSettingChanged();
					contactCachePeerErrorState = false;
					if (contactCachePeerLog != null) {
						contactCachePeerLog.dumpToFile((System.currentTimeMillis() / 1000)
								+ " 0 " + host + "\n");
					}
					startSchedualContactCachePeer();
					postTMCPListenerOnProxyDetected(true);

					// SDK相应HOST状态切换为可用，上报SDK正常使用
					BusinessUtil.doPerformSDKReport(8, 1, 0,
							MatoConstant.SDK_REPORT_MAP.get(6), "");
				}
			}

			@Override
			public void onResponseFailture() {
				int retryCount = BaseConfig.getInstance().getRequestCount();

				if (contactCachePeerCurrentCount < retryCount) {
					doContactCachePeerJob(host, checkNum+1, oldState);
				} else {
					performContactCachePeer(oldState);
				}
			}
		});
		getAsyncContactCachePeerHttpExecutor().execute(task);
	}
	
	/**
	 * Returns seconds. The abnormal timer applies while in the error state, and the normal timer
	 * otherwise.
	 */
	private int getSchedualContactCachePeerPeriod() {
		return contactCachePeerErrorState ? BaseConfig.getInstance()
				.getAbnormalTimer() : BaseConfig.getInstance().getNormalTimer();
	}
	
	/**
	 * After an auth success in non-zero mode, the error state is cleared and a code 2 line with
	 * the current host is logged. The probe is then rescheduled with the normal period.
	 */
	private void refreshSchedualContactCachePeer() {
		if (SdkMode.getMode() != 0) {
			contactCachePeerErrorState = false;
			if (contactCachePeerLog != null) {
				contactCachePeerLog.dumpToFile((System.currentTimeMillis() / 1000)
						+ " 2 " + getMaaConfig().getCachePeerHost() + "\n");
			}
			startSchedualContactCachePeer();
		}
	}
	
	/**
	 * Only in non-zero mode. When started with the SDK enabled, a probe is submitted if none
	 * exists or the required period differs from the running one. Otherwise any existing probe is
	 * cancelled.
	 */
	private void startSchedualContactCachePeer() {
		if (SdkMode.getMode() != 0) {
			if (isStarted() && getMaaConfig().isEnableSDK()) {
				try {
					boolean shouldStartSchedualCachePeer = false;
					if (null != contactCachePeerSchedualFuture) {
						long newPeriod = 1000 * getSchedualContactCachePeerPeriod();
						SchedualContactCachePeer task = (SchedualContactCachePeer) (contactCachePeerSchedualFuture.getTask());
						if (null != task && newPeriod != task.getPeriod()) {
							contactCachePeerSchedualFuture.cancel();
							shouldStartSchedualCachePeer = true;
						}
					} else {
						shouldStartSchedualCachePeer = true;
					}
					
					if (shouldStartSchedualCachePeer) {
						contactCachePeerSchedualFuture = submitSchedualTask(new SchedualContactCachePeer(this));
					}
				} catch (Throwable error) {
					// ignore it
					MatoLog.e(TAG, "schedual ContactCachePeer error", error);
				}
			} else {
				if (null != contactCachePeerSchedualFuture) {
					contactCachePeerSchedualFuture.cancel();
				}
			}
		}
	}

	@Override
	public SavedState getSavedState() {
		return savedState;
	}
	
	@Override
	public void authAction() {
		processAuthAction();
	}
	
	/**
	 * Returns an empty string before initialize() has created savedState.
	 */
	@Override
	public String getPhoneNumber() {
		return savedState != null? savedState.getPhoneNumber():"";
	}

	@Override
	public String getUniqueSign() {
		return MatoUtil.getIMSI(context);
	}

	/**
	 * Builds orderUrl?clientInfo=…&ispCode=…&systemName=android. orderUrl comes from the saved
	 * configuration JSON; an empty configuration leaves it null, and StringBuilder appends null as
	 * the text null. The saved user-info token is sent as phoneNumber and also feeds the authKey
	 * hash together with the timestamp.
	 */
	@Override
	public String getOrderUrl() {
		String configInfo = savedState.getConfiguration();
		String orderUrl = null;
		if (!TextUtils.isEmpty(configInfo)) {
			try {
				JSONObject jo = new JSONObject(configInfo);
				orderUrl = jo.optString("orderUrl", "");

			} catch (JSONException e) {
				e.printStackTrace();
			}
			MatoLog.i(TAG, "get orderurl " + orderUrl);
		}

		String ispCode = Agent.getNetworkCarrierCode();
		String clientInfo = "";
		// 获取手机号码
		String phoneNumber = savedState.getUserInfoToken();
		MatoLog.i(TAG, "get phonenum");
		String timeStamp = MatoUtil.getCurrentTimeWithSS();
		// Security.getSecurity hashes the timestamp, the fixed salt and the token, in that order.
		String authKey = Security.getSecurity(timeStamp + "YOUR_ORDER_AUTH_SALT"
				+ phoneNumber);

		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("authKey", authKey);// 授权码
			jsonObject.put("timeStamp", timeStamp);// 时间戳
			jsonObject.put("networkType", Agent.getNetworkType().getName());// 网络类型
			jsonObject.put("versionCode",
					getApplicationInformation().getAppVersionCode());// 版本号
			jsonObject.put("clientVersion",
					getApplicationInformation().getAppVersion());// 版本名称
			jsonObject.put("packageName",
					getApplicationInformation().getPackageName());// 包名，某个产品的标识
			jsonObject.put("systemVersion", getDeviceInformation()
					.getOsVersion());// 手机操作系统
			jsonObject.put("systemName", getDeviceInformation().getOsName());// 操作系统的名称
			jsonObject.put("model", getDeviceInformation().getModel());// 手机型号
			jsonObject.put("carrier", Agent.getNetworkCarrier());// 网络运营商
			jsonObject.put("imei", getDeviceInformation().getImei());// 国际移动设备身份码imei
			jsonObject.put("imsi", getDeviceInformation().getImsi());
			jsonObject.put("uuid", "");
			jsonObject.put("phoneNumber", phoneNumber);

			// openid
			jsonObject.put("openid", "");

			// The JSON is DES-encoded and then URL-encoded because it goes into a query string. On
			// an exception the value assigned so far is kept.
			String clientInfoString = jsonObject.toString();
			clientInfo = DesUtil.encode(
					"YOUR_CLIENTINFO_DES_KEY",
					clientInfoString);
			clientInfo = DesUtil.urlEncode(clientInfo);
		} catch (Exception e) {
			e.printStackTrace();
		}

		StringBuilder sb = new StringBuilder();
		sb.append(orderUrl);
		sb.append("?");
		sb.append("clientInfo").append("=").append(clientInfo);
		sb.append("&");
		sb.append("ispCode").append("=").append(ispCode);
		sb.append("&");
		sb.append("systemName").append("=").append("android");
		String url = sb.toString();

		return url;
	}

	/**
	 * authKey hashes appCode, the salt and the millisecond timestamp. Caller params are put last,
	 * so a key like model replaces the built-in field. The result is DES-encoded but not
	 * URL-encoded, and any exception returns an empty string.
	 */
	@Override
	public String getClientInfo(String appCode, Map<String, String> params) {
		String key = "YOUR_CLIENTINFO_DES_KEY";
		String desKey = "YOUR_CLIENTINFO_AUTH_SALT";
		String timeStamp = String.valueOf(System.currentTimeMillis());
		String authKey = Security
				.getSecurity(appCode + desKey + timeStamp);
		JSONObject json = new JSONObject();
		String clientInfo = "";
		try {
			json.put("authKey", authKey);
			json.put("appCode", appCode);
			json.put("timeStamp", timeStamp);
			json.put("networkType", Agent.getNetworkType().getName());
			json.put("carrier", Agent.getNetworkCarrier());
			json.put("imsi", getDeviceInformation().getImsi());
			json.put("imei", getDeviceInformation().getImei());
			json.put("token", getAuthState().getUserInfoToken());
			json.put("systemName",getDeviceInformation().getOsName());
			json.put("versionCode", getApplicationInformation()
					.getAppVersionCode());
			json.put("clientVersion", getApplicationInformation()
					.getAppVersion());
			json.put("systemVersion", getDeviceInformation().getOsVersion());			
			json.put("model", getDeviceInformation().getModel());
			
			if (params != null && !params.isEmpty()) {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					json.put(entry.getKey(), entry.getValue());
				}
			}
			
			clientInfo = json.toString();
			clientInfo = DesUtil.encode(key, clientInfo);
		} catch (Exception e) {
			e.printStackTrace();
			clientInfo = "";
		}
		return clientInfo;
	}
	
	/**
	 * The first unforced call runs doAuth() once. After that only force=true triggers it.
	 */
	@Override
	public void doAuthAction(boolean force) {
		if(shouldAuthAction || force) {
			shouldAuthAction = false;
			doAuth();	
		}
	}
	
	@Override
	public int getErrorCode() {
		return errorCode;
	}
	
	/**
	 * Replaces every accumulated bit instead of ORing in a new one.
	 */
	@Override
	public void setErrorCode(int code) {
		errorCode = code;
	}
	
	@Override
	public CoreService getCoreService() {
		return coreService;
	}
	
	@Override
	public String getUserToken() {
		return getAuthState().getUserInfoToken();
	}

	@Override
	public void saveUserToken(String token) {
		getAuthState().saveUserInfoToken(token);
	}
	@Override
	public long[] getTMTrafficCount() {
		return HttpHandler.getTMTrafficCountAction();
	}
	
	/**
	 * Mode 0 always reports healthy. Other modes are healthy only outside the cache peer error
	 * state.
	 */
	@Override
	public boolean isProxyHealth() {
		return SdkMode.getMode() == 0 || !contactCachePeerErrorState;
	}
	
	@Override
	public void resetWebview() {
		resetWebviewProxy();
	}
	
	//强制使用强加速流程
	private void forceProxy() {
		if (BusinessUtil.isWspxOrdered()) {
			String configInfo = savedState.getConfiguration();
			if (!TextUtils.isEmpty(configInfo)) {
				try {
					JSONObject jo = new JSONObject(configInfo);
					JSONObject policyObj = jo.getJSONObject("optimizationPolicy");
					JSONObject _4gObj = policyObj.getJSONObject("_4g");
					_4gObj.put("alwaysBackSource", "false");
					JSONObject _3gObj = policyObj.getJSONObject("_3g");
					_3gObj.put("alwaysBackSource", "false");
					JSONObject _2gObj = policyObj.getJSONObject("_2g");
					_2gObj.put("alwaysBackSource", "false");
					savedState.onNewMaaConfiguration(String.valueOf(jo));
					if (isStarted()) {
						wspxSettingChanged();
						coreService.setSettingsAction(0, false);
						coreService.setSettingsAction(2, false);
						coreService.setSettingsAction(3, false);
						coreService.setSettingsAction(4, false);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Forwards cellular signal strength in dBm. Registration and unregistration are posted to the
	 * main thread, and their exceptions are ignored.
	 */
	private static class MyPhoneStateListener extends PhoneStateListener {

		private final MaaAgentImpl maaAgent;

		public MyPhoneStateListener(MaaAgentImpl maaAgent) {
			this.maaAgent = maaAgent;
		}

		public void register() {
			maaAgent.runOnMainThread(new Runnable() {
				@Override
				public void run() {
					try {
						MatoUtil.getTelephonyManager(maaAgent.context).listen(MyPhoneStateListener.this,
								PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
					} catch (Exception e) {
					}
				}
			});
		}

		public void unregister() {
			maaAgent.runOnMainThread(new Runnable() {
				@Override
				public void run() {
					try {
						MatoUtil.getTelephonyManager(maaAgent.context).listen(MyPhoneStateListener.this, PhoneStateListener.LISTEN_NONE);
					} catch (Exception e) {
					}
				}
			});
		}

		/**
		 * GSM reports ASU, converted as dBm = 2 × ASU − 113, so ASU 15 gives −83. The value 99,
		 * meaning unknown, passes through unchanged. CDMA already reports dBm.
		 */
		@Override
		public void onSignalStrengthsChanged(SignalStrength signalStrength) {
			int strength = 0;
			if (signalStrength.isGsm()) {
				strength = signalStrength.getGsmSignalStrength();
				if (strength != 99) {
					strength = strength * 2 - 113;
				}
			} else {
				strength = signalStrength.getCdmaDbm();
			}

			maaAgent.onPhoneSignalChanged(strength);
		}
	}

	/**
	 * Registered on the application context with priority 1000. Connectivity changes go to
	 * onNetworkChanged(), and RSSI changes read the current Wi-Fi connection info. stop()
	 * unregisters it once and nulls the field, because unregistering a receiver twice throws.
	 */
	private static class NetworkBroadcastReceiver extends BroadcastReceiver {

		private static final String CONNECTIVITY_CHANGE_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";

		private final MaaAgentImpl maaAgent;

		public NetworkBroadcastReceiver(MaaAgentImpl maaAgent) {
			this.maaAgent = maaAgent;
		}

		public void register() {
			IntentFilter filter = new IntentFilter();
			filter.addAction(CONNECTIVITY_CHANGE_ACTION);
			filter.addAction(WifiManager.RSSI_CHANGED_ACTION);
			filter.setPriority(1000);
			maaAgent.context.registerReceiver(this, filter);
		}

		public void unregister() {
			maaAgent.context.unregisterReceiver(this);
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(CONNECTIVITY_CHANGE_ACTION)) {
				maaAgent.onNetworkChanged();
			} else if (action.equals(WifiManager.RSSI_CHANGED_ACTION)) {
				try {
					WifiManager manager = MatoUtil.getWifiManager(context);
					WifiInfo wifiInfo = manager.getConnectionInfo();
					if (wifiInfo != null) {
						int rssi = wifiInfo.getRssi();
						maaAgent.onWifiSignalChanged(rssi);
					}
				} catch (Throwable e) {
					MatoLog.e(TAG, "onReceive error");
				}
			}
		}
	}
}
