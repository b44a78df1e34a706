/*
 * Persists the SDK's login, host and Xiaowo order and authentication state as key-value pairs in
 * one private SharedPreferences file, with a save and get method per field. Every typed getter
 * goes through getInt, getLong or getString, which swallow read errors and return the supplied
 * default. Every saver goes through one of the save_ overloads, which write through a single
 * shared Editor under a lock. A few getters add logic on top: the Xiaowo flag depends on stored
 * credentials, the two Xiaowo URLs fall back to separately stored defaults, and the host array is
 * parsed from JSON text.
 */
package com.tm.sdk.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.tm.sdk.utils.MatoConstant;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 通用的状态保存信息
 * 
 * 负责和本地文件SharedPreferences交互
 * 
 */
public class GeneralState {
	private static final String TAG = "GeneralState";
	// 通用信息保存空间
	private static final String PREF_NAME = "tmsdk_general_preference";

	// 登录的状态
	private static final String GENERAL_STATUS = "generalStatus";

	// 登录的token
	private static final String GENERAL_TOKEN = "generalToken";

	// 登录的ispCode
	private static final String GENERAL_ISPCODE = "generalIspCode";

	// 登录的regionCode
	private static final String GENERAL_REGIONCODE = "generalRegionCode";

	// 登录的token的过期时间
	private static final String GENERAL_EXPIRED = "generalExpired";

	// Wspx的可用性
	private static final String GENERAL_WSPXAVAILABLE = "generalWspxAvailable";

	// 默认的ip Array
	private static final String GENERAL_DEFAULT_HOST_ARRAY = "generalDefaultHostArray";

	// 保存的手机号码
	private static final String GENERAL_PHONENUMBER = "generalPhoneNumber";

	// 服务状态
	private static final String GENERAL_SERVICSTATUS = "generalServicStatus";

	// sim状态
	private static final String GENERAL_SIMSTATUS = "generalSimStatus";

	// 是否是小沃服务
	private static final String GENERAL_ISXIAOWO = "generalIsXiaowo";

	// CP 用户验证结果回调的URL
	private static final String GENERAL_CPORDERURL = "generalCpOrderUrl";

	// 小沃鉴权是否一直鉴权
	private static final String GENERAL_XIAOWOAUTHALWAYS = "generalXiaowoAuthAlways";

	// 小沃鉴权频率
	private static final String GENERAL_XIAOWOAUTHFREQ = "generalXiaowoAuthFreq";

	// 小沃流量鉴权回调地址
	private static final String GENERAL_XIAOWOFLOWURL = "generalXiaowoFlowUrl";

	// 小沃订单验证回调地址
	private static final String GENERAL_XIAOWOORDERURL = "generalXiaowoOrderUrl";

	// 系统默认的小沃流量鉴权回调地址
	private static final String GENERAL_DEFAULT_XIAOWOFLOWURL = "generalDefaultXiaowoFlowUrl";

	// 系统默认的小沃订单验证回调地址
	private static final String GENERAL_DEFAULT_XIAOWOORDERURL = "generalDefaultXiaowoOrderUrl";

	// 小沃订单验证状态
	private static final String GENERAL_XIAOWOORDERSTATUS = "generalXiaowoOrderStatus";

	// 小沃鉴权结果
	private static final String GENERAL_XIAOWOAUTHRESULT = "generalXiaowoAuthResult";

	// 小沃 CpID
	private static final String GENERAL_XIAOWOCPID = "generalXiaowoCpID";

	// 小沃 AppID
	private static final String GENERAL_XIAOWOAPPID = "generalXiaowoAppID";

	// 小沃 AppKey
	private static final String GENERAL_XIAOWOAPPKEY = "generalXiaowoAppKey";

	// 服务器地址
	private static final String GENERAL_DS_HOST = "generalDsHost";

	// 鉴权服务器地址
	private static final String GENERAL_PMS_HOST = "generalPmsHost";

	// 系统黑名单
	private static final String GENERAL_SYSBLACKLIST = "generalSysBlackList";

	// 通用标志
	private static final String GENERAL_FLAG = "generalFlag";

	// 小沃订单类型
	private static final String GENERAL_XIAOWOTYPE = "generalXiaowoType";

	// 小沃订单状态
	private static final String GENERAL_XIAOWOSTATUS = "generalXiaowoStatus";

	// 小沃手机号码
	private static final String GENERAL_XIAOWOPHONENUMBER = "generalXiaowoPhoneNumber";

	// 小沃认证IDKEY
	private static final String GENERAL_XIAOWOIDKEY = "generalXiaowoIdkey";

	// 订单类型
	private static final String GENERAL_ORDERTYPE = "generalOrderType";

	// 小沃渠道号
	private static final String GENERAL_XIAOWOPID = "generalXiaowoPID";

	// 流量包ID
	private static final String GENERAL_PACKAGEID = "generalPackageID";

	// 锁
	private final Lock lock = new ReentrantLock();

	// SharedPreferences对象
	private final SharedPreferences prefs;

	// 编辑器对象
	private final SharedPreferences.Editor editor;

	/**
	 * Opens the private preference file and creates the one Editor that every save_ call reuses;
	 * context must be non-null, since getSharedPreferences is called on it directly.
	 */
	public GeneralState(Context context) {
		prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		editor = prefs.edit();
	}

	/**
	 * Returns defaultValue when the key is absent or when the read throws, such as the
	 * ClassCastException SharedPreferences raises if the key holds a String; so a key written with
	 * save_(key, "5") reads back through getInt(key, 0) as 0, not 5.
	 */
	public int getInt(String key, int defaultValue) {
		int result = defaultValue;
		try {
			result = prefs.getInt(key, defaultValue);
		} catch (Exception e) {

		}
		return result;
	}

	/**
	 * Reports presence only, so a key saved as an empty string still counts as present; any
	 * exception is reported as absent.
	 */
	public boolean containsKey(String key) {
		boolean result = false;
		try {
			result = prefs.contains(key);
		} catch (Exception e) {

		}
		return result;
	}

	/**
	 * Same fallback as getInt: an int stored under the key is not widened, the type mismatch
	 * throws and the default comes back.
	 */
	public long getLong(String key, long defaultValue) {
		long result = defaultValue;
		try {
			result = prefs.getLong(key, defaultValue);
		} catch (Exception e) {

		}
		return result;
	}

	/**
	 * A null default is returned as null when the key is missing; a number stored under the key
	 * yields the default, not its text.
	 */
	public String getString(String key, String defaultVaule) {
		String result = defaultVaule;
		try {
			result = prefs.getString(key, defaultVaule);
		} catch (Exception e) {

		}
		return result;
	}

	/**
	 * 保存基本的方法 方法名以_结尾
	 */

	public boolean save_(String key, String value) {
		// The lock is needed because all three overloads share one Editor: without it two threads
		// could interleave put and commit, so one thread's commit would also write the other's
		// pending value. commit writes synchronously and returns whether it succeeded.
		lock.lock();
		try {
			editor.putString(key, value);
			return editor.commit();
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Values saved here must be read back with getInt; reading them with getLong returns the
	 * default.
	 */
	public boolean save_(String key, int value) {
		lock.lock();
		try {
			editor.putInt(key, value);
			return editor.commit();
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Long values such as the expiry, auth frequency and package ID go through here, so they must
	 * be read with getLong.
	 */
	public boolean save_(String key, long value) {
		lock.lock();
		try {
			editor.putLong(key, value);
			return editor.commit();
		} finally {
			lock.unlock();
		}
	}

	/**
	 * 以下为各字段的存取方法
	 */
	public void saveGeneralStatus(int generalStatus) {
		// The boolean from save_ is dropped, so callers of these field savers cannot tell whether
		// the write succeeded.
		save_(GENERAL_STATUS, generalStatus);
	}

	public int getGeneralStatus() {
		// Int fields that were never saved read back as 0 unless a getter below gives another
		// default.
		return getInt(GENERAL_STATUS, 0);
	}

	public void saveGeneralToken(String generalToken) {
		save_(GENERAL_TOKEN, generalToken);
	}

	public String getGeneralToken() {
		return getString(GENERAL_TOKEN, "");
	}

	public void saveGeneralIspCode(String generalIspCode) {
		save_(GENERAL_ISPCODE, generalIspCode);
	}

	public String getGeneralIspCode() {
		return getString(GENERAL_ISPCODE, "");
	}

	public void saveGeneralRegionCode(String generalRegionCode) {
		save_(GENERAL_REGIONCODE, generalRegionCode);
	}

	public String getGeneralRegionCode() {
		return getString(GENERAL_REGIONCODE, "");
	}

	public void saveGeneralExpried(long generalExpired) {
		save_(GENERAL_EXPIRED, generalExpired);
	}

	public long getGeneralExpried() {
		return getLong(GENERAL_EXPIRED, 0l);
	}

	public void saveGeneralWspxAvailable(int generalWspxAvailable) {
		save_(GENERAL_WSPXAVAILABLE, generalWspxAvailable);
	}

	public int getGeneralWspxAvailable() {
		return getInt(GENERAL_WSPXAVAILABLE, 0);
	}

	/**
	 * Stored as raw text; nothing is validated until getGeneralDefaultHostArray parses it.
	 */
	public void saveGeneralDefaultHostArray(String generalDefaultHostArray) {
		save_(GENERAL_DEFAULT_HOST_ARRAY, generalDefaultHostArray);
	}

	/**
	 * Returns null, not an empty array, when nothing is stored, when the text is empty, or when it
	 * is not JSON array text, so callers must check for null. Saving "[\"a\",\"b\"]" yields a
	 * two-element array, while saving "{}" yields null.
	 */
	public JSONArray getGeneralDefaultHostArray() {
		String strArray = getString(GENERAL_DEFAULT_HOST_ARRAY, "");
		JSONArray hostArray = null;
		if (!TextUtils.isEmpty(strArray)) {
			try {
				hostArray = new JSONArray(strArray);
			} catch (JSONException e) {
			}
		}
		return hostArray;
	}

	public void saveGeneralPhoneNumber(String generalPhoneNumber) {
		save_(GENERAL_PHONENUMBER, generalPhoneNumber);
	}

	public String getGeneralPhoneNumber() {
		return getString(GENERAL_PHONENUMBER, "");
	}

	public void saveGeneralServiceStatus(int generalServicStatus) {
		save_(GENERAL_SERVICSTATUS, generalServicStatus);
	}

	public int getGeneralServiceStatus() {
		return getInt(GENERAL_SERVICSTATUS, 0);
	}

	public void saveGeneralSimStatus(int generalSimStatus) {
		save_(GENERAL_SIMSTATUS, generalSimStatus);
	}

	public int getGeneralSimStatus() {
		return getInt(GENERAL_SIMSTATUS, 0);
	}

	/**
	 * Writes the flag unconditionally; whether it takes effect is decided when it is read.
	 */
	public void saveGeneralIsXiaowo(int generalIsXiaowo) {
		save_(GENERAL_ISXIAOWO, generalIsXiaowo);

	}

	/**
	 * The saved flag is honoured only when CpID, AppID and AppKey are all present and non-empty;
	 * otherwise 0 is returned whatever saveGeneralIsXiaowo stored. With the flag saved as 1 but
	 * AppKey saved as "", the result is 0.
	 */
	public int getGeneralIsXiaowo() {
		int defaultReturn = 0;
		if (containsKey(GENERAL_XIAOWOCPID) && containsKey(GENERAL_XIAOWOAPPID)
				&& containsKey(GENERAL_XIAOWOAPPKEY)) {
			String cpID = getGeneralXiaowoCpID();
			String appID = getGeneralXiaowoAppID();
			String appKey = getGeneralXiaowoAppKey();
			if (!TextUtils.isEmpty(cpID) && !TextUtils.isEmpty(appID) && !TextUtils.isEmpty(appKey)) {
				defaultReturn = getInt(GENERAL_ISXIAOWO, 0);
			}
		}
		return defaultReturn;
	}

	public void saveGeneralCpOrderUrl(String generalCpOrderUrl) {
		save_(GENERAL_CPORDERURL, generalCpOrderUrl);
	}

	public String getGeneralCpOrderUrl() {
		return getString(GENERAL_CPORDERURL, "");
	}

	public void saveGeneralXiaowoAuthAlways(int xiaowoAuthAlways) {
		save_(GENERAL_XIAOWOAUTHALWAYS, xiaowoAuthAlways);
	}

	public int getGeneralXiaowoAuthAlways() {
		return getInt(GENERAL_XIAOWOAUTHALWAYS, 0);
	}

	public void saveGeneralXiaowoAuthFreq(long xiaowoAuthFreq) {
		save_(GENERAL_XIAOWOAUTHFREQ, xiaowoAuthFreq);
	}

	public long getGeneralXiaowoAuthFreq() {
		return getLong(GENERAL_XIAOWOAUTHFREQ, 0);
	}

	public void saveGeneralXiaowoFlowUrl(String xiaowoFlowUrl) {
		save_(GENERAL_XIAOWOFLOWURL, xiaowoFlowUrl);
	}

	/**
	 * Falls back to the default flow URL when the specific one is missing or empty, and returns ""
	 * if both are. Saving "" here therefore brings back the default instead of clearing the URL.
	 */
	public String getGeneralXiaowoFlowUrl() {
		String valueToReturn = getString(GENERAL_XIAOWOFLOWURL, "");
		if(TextUtils.isEmpty(valueToReturn)) {
			valueToReturn = getGeneralDefaultXiaowoFlowUrl();
		}
		return valueToReturn;
	}

	public void saveGeneralXiaowoOrderUrl(String xiaowoOrderUrl) {
		save_(GENERAL_XIAOWOORDERURL, xiaowoOrderUrl);
	}

	/**
	 * Same fallback as the flow URL, using the default order URL key.
	 */
	public String getGeneralXiaowoOrderUrl() {
		String valueToReturn = getString(GENERAL_XIAOWOORDERURL, "");
		if (TextUtils.isEmpty(valueToReturn)) {
			valueToReturn = getGeneralDefaultXiaowoOrderUrl();
		}
		return valueToReturn;
	}

	public void saveGeneralDefaultXiaowoFlowUrl(String defaultXiaowoFlowUrl) {
		save_(GENERAL_DEFAULT_XIAOWOFLOWURL, defaultXiaowoFlowUrl);
	}

	/**
	 * getGeneralXiaowoFlowUrl reads this directly, so changing it changes that getter's result
	 * whenever no specific URL is saved.
	 */
	public String getGeneralDefaultXiaowoFlowUrl() {
		return getString(GENERAL_DEFAULT_XIAOWOFLOWURL, "");
	}

	public void saveGeneralDefaultXiaowoOrderUrl(String defaultXiaowoOrderUrl) {
		save_(GENERAL_DEFAULT_XIAOWOORDERURL, defaultXiaowoOrderUrl);
	}

	public String getGeneralDefaultXiaowoOrderUrl() {
		return getString(GENERAL_DEFAULT_XIAOWOORDERURL, "");
	}

	public void saveGeneralXiaowoOrderStatus(int xiaowoStatus) {
		save_(GENERAL_XIAOWOORDERSTATUS, xiaowoStatus);
	}

	public int getGeneralXiaowoOrderStatus() {
		return getInt(GENERAL_XIAOWOORDERSTATUS, 0);
	}

	public void saveGeneralXiaowoAuthResult(String authResult) {
		save_(GENERAL_XIAOWOAUTHRESULT, authResult);
	}

	public String getGeneralXiaowoAuthResult() {
		return getString(GENERAL_XIAOWOAUTHRESULT, "");
	}

	public void saveGeneralXiaowoCpID(String generalXiaowoCpID) {
		save_(GENERAL_XIAOWOCPID, generalXiaowoCpID);
	}

	public String getGeneralXiaowoCpID() {
		return getString(GENERAL_XIAOWOCPID, "");
	}

	public void saveGeneralXiaowoAppID(String generalXiaowoAppID) {
		save_(GENERAL_XIAOWOAPPID, generalXiaowoAppID);
	}

	public String getGeneralXiaowoAppID() {
		return getString(GENERAL_XIAOWOAPPID, "");
	}

	public void saveGeneralXiaowoAppKey(String generalXiaowoAppKey) {
		save_(GENERAL_XIAOWOAPPKEY, generalXiaowoAppKey);
	}

	public String getGeneralXiaowoAppKey() {
		return getString(GENERAL_XIAOWOAPPKEY, "");
	}

	public void saveGeneralDsHost(String generalDsHost) {
		save_(GENERAL_DS_HOST, generalDsHost);
	}

	public String getGeneralDsHost() {
		// Falls back to MatoConstant.BASE_URL only when the key was never saved; a saved empty
		// string is returned as it is.
		return getString(GENERAL_DS_HOST, MatoConstant.BASE_URL);
	}

	public void saveGeneralPmsHost(String generalPmsHost) {
		save_(GENERAL_PMS_HOST, generalPmsHost);
	}

	public String getGeneralPmsHost() {
		// Same rule as the Ds host, defaulting to MatoConstant.PMS_HOST.
		return getString(GENERAL_PMS_HOST, MatoConstant.PMS_HOST);
	}

	public void saveGeneralSysBlackList(String generalSysBlackList) {
		save_(GENERAL_SYSBLACKLIST, generalSysBlackList);
	}

	public String getGeneralSysBlackList() {
		return getString(GENERAL_SYSBLACKLIST, "");
	}

	public void saveGeneralFlag(int flag) {
		save_(GENERAL_FLAG, flag);
	}

	public int getGeneralFlag() {
		return getInt(GENERAL_FLAG, 0);
	}

	public void saveGeneralXiaowoType(int generalXiaowoType) {
		save_(GENERAL_XIAOWOTYPE, generalXiaowoType);
	}

	public int getGeneralXiaowoType() {
		return getInt(GENERAL_XIAOWOTYPE, 0);
	}

	public void saveGeneralXiaowoStatus(int generalXiaowoStatus) {
		save_(GENERAL_XIAOWOSTATUS, generalXiaowoStatus);
	}

	public int getGeneralXiaowoStatus() {
		return getInt(GENERAL_XIAOWOSTATUS, 0);
	}

	public void saveGeneralXiaowoPhoneNumber(String generalXiaowoPhoneNumber) {
		save_(GENERAL_XIAOWOPHONENUMBER, generalXiaowoPhoneNumber);
	}

	public String getGeneralXiaowoPhoneNumber() {
		return getString(GENERAL_XIAOWOPHONENUMBER, "");
	}

	public void saveGeneralXiaowoIdKey(String generalXiaowoIdkey) {
		save_(GENERAL_XIAOWOIDKEY, generalXiaowoIdkey);

	}

	public String getGeneralXiaowoIdKey() {
		return getString(GENERAL_XIAOWOIDKEY, "");
	}

	public void saveGeneralOrderType(int generalOrderType) {
		save_(GENERAL_ORDERTYPE, generalOrderType);
	}

	public int getGeneralOrderType() {
		// Defaults to 1001 instead of 0 when no order type was saved.
		return getInt(GENERAL_ORDERTYPE, 1001);
	}

	public void saveGeneralXiaowoPID(String generalXiaowoPID) {
		save_(GENERAL_XIAOWOPID, generalXiaowoPID);
	}

	public String getGeneralXiaowoPID() {
		return getString(GENERAL_XIAOWOPID, "");
	}

	public void saveGeneralPackageID(long generalPackageID) {
		save_(GENERAL_PACKAGEID, generalPackageID);
	}

	public long getGeneralPackageID() {
		// Defaults to -1, so a saved package ID of 0 can be told apart from none.
		return getLong(GENERAL_PACKAGEID, -1L);
	}
}
