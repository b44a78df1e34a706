/*
 * Holds one process-wide set of account and app settings, loaded once from a private
 * SharedPreferences file and written back key by key. getInstance builds the instance and fills
 * its fields from the file before publishing it. After that, many getters return the in-memory
 * copy, while several flags are read straight from the file on each call: notification switches,
 * server type, youth mode and others. Account setters take an optional Editor: with null they open
 * and apply their own, and with one they only stage the change so that resetSettings or
 * saveUserInfo can write a whole batch through commitEditor.
 */
package com.jalvebex.miroro.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import com.jalvebex.miroro.KasConfigManager;
import com.jalvebex.miroro.data.RoomInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

import tv.miroro.zues.utils.Logger;
import tv.miroro.zues.utils.StringUtils;

/**
 * Keeps user and settings values in memory and mirrors them to the private preferences file
 * "com_jalvebex_miroro_prefs". Public fields changed directly reach the file only through
 * saveSettings or their own setters.
 */
public class PrefsManager
{
	//推送通知设置
	private static final String KEY_NOTIFY_HOME_TOOLBAR = "notify_home_toolbar";        //首页小图标
	/**
	 * All four notification switches default to true, so a file that has never stored them reports
	 * each as on, and isAnyNotifyEnabled then returns true.
	 */
	private static final boolean DEFAULT_NOTIFY_HOME_TOOLBAR = true;
	private static final String KEY_NOTIFY_HOME_FILTER = "notify_home_filter";        //首页按类型过滤
	private static final boolean DEFAULT_NOTIFY_HOME_FILTER = true;
	private static final String KEY_NOTIFY_SUBSCRIBE_LIST = "notify_subscribe_list";        //有没有“我订阅的”列表
	private static final boolean DEFAULT_NOTIFY_SUBSCRIBE_LIST = true;
	private static final String KEY_NOTIFY_SUBSCRIBE_LIVE_START = "notify_subscribe_live_start";        //我订阅的主播开播
	private static final boolean DEFAULT_NOTIFY_SUBSCRIBE_LIVE_START = true;

	//用户信息
	private String userName = null;
	/**
	 * The account fields mirror file keys such as user_id, password and logintype. loadFromPrefs
	 * overwrites these initial values when application is set. Each setter changes the field first
	 * and then stages or writes its key.
	 */
	private String userId = null;
	/**
	 * Held in plain form in memory. Only the LoginHelper.encrypt result goes to the password key,
	 * and loadFromPrefs decrypts it back.
	 */
	private String password = null;
	private int loginType = 0;
	private String headiconUrl = null;
	private String nickName = null;
	private String gender = null;

	//其他设置
	public boolean onlyWifi = true;
	/**
	 * Has no initializer, so it is false until loadFromPrefs reads open_hardware, whose default is
	 * also false.
	 */
	public boolean openHardware;
	public boolean subscribeNotify = true;
	public boolean onlyUseSwCodec = false;
	public boolean use32bit = false;
	/**
	 * Private, with "gaoqing" matching the load default. setChooseSource changes it and writes it
	 * at once, and saveSettings writes it too.
	 */
	private String chooseSource = "gaoqing";
	/**
	 * The false here holds only when loadFromPrefs cannot run. With application set, a missing
	 * show_barrage key loads as true.
	 */
	public boolean showBarrage = false;
	public boolean needCopySo = false;
	/**
	 * The value 0 is both the start value and the load default. setGuideVersion is the only method
	 * here that writes guide_version.
	 */
	public int guideVersion = 0; //向导版本
	/**
	 * Starts as an empty string, but loadFromPrefs replaces an empty or absent stored value with a
	 * fresh LoginHelper.createIdentifier result. That generated value stays only in memory until
	 * setIdentifier stores it. A new instance built after release therefore generates another one
	 * if nothing was stored.
	 */
	public String identifier = "";
	/**
	 * The value -1 is both the start value and the load default for funcsoversion. Only
	 * setFuncsoVersion changes it.
	 */
	private int funcsoVersion = -1;
	/**
	 * loadFromPrefs reads neither point nor pocket_json, so these two hold a value only after
	 * setPoint or setPocketJson has run on this instance.
	 */
	public String point = null;
	public String pocketJson = null;
	public boolean appScan = true;
	public boolean autoPlaySwitch = true;

	/**
	 * volatile makes the fully loaded instance visible to threads that read it outside the lock in
	 * getInstance.
	 */
	private static volatile PrefsManager instance;

	/**
	 * Uses double-checked locking. The first check keeps later calls free of the lock, and the
	 * second check inside the lock stops two threads that both saw null from building two
	 * instances.
	 */
	public static PrefsManager getInstance()
	{
		if (instance == null)
		{
			synchronized (PrefsManager.class)
			{
				if (instance == null)
				{
					// The instance is loaded into a local and only then published. A thread that
					// passes the outer check without the lock therefore never sees fields still at
					// their initial values.
					PrefsManager created = new PrefsManager();
					created.loadFromPrefs();
					instance = created;
				}
			}
		}
		return instance;
	}

	/**
	 * Only logs. A PrefsManager built directly, not through getInstance, never calls loadFromPrefs
	 * and keeps the initial field values.
	 */
	public PrefsManager()
	{
		Logger.log("SP_Manager", "Construct Shared preference");
	}

	public String getUserName()
	{
		return userName;
	}

	/**
	 * This is the pattern shared by the account setters. The field changes first. With a null
	 * editor a fresh one is opened and applied asynchronously at the end; otherwise the change is
	 * only staged, and the caller must commit it. A null name removes usr_name instead of storing
	 * it.
	 */
	public void setUserName(String userName, SharedPreferences.Editor editor)
	{
		this.userName = userName;
		boolean isEditorNull = false;
		if (editor == null)
		{
			final SharedPreferences prefs = KasConfigManager.application
						    .getSharedPreferences("com_jalvebex_miroro_prefs", Context.MODE_PRIVATE);
			editor = prefs.edit();
			isEditorNull = true;
		}
		if (this.userName != null)
		{
			editor.putString("usr_name", this.userName);
		}
		else
		{
			editor.remove("usr_name");
		}
		if (isEditorNull)
		{
			editor.apply();
		}
	}

	public String getUserId()
	{
		return userId;
	}

	public void setUserId(String userId, SharedPreferences.Editor editor)
	{
		this.userId = userId;
		boolean isEditorNull = false;
		if (editor == null)
		{
			final SharedPreferences prefs = KasConfigManager.application
						    .getSharedPreferences("com_jalvebex_miroro_prefs", Context.MODE_PRIVATE);
			editor = prefs.edit();
			isEditorNull = true;
		}
		if (this.userId != null)
		{
			editor.putString("user_id", this.userId);
		}
		else
		{
			editor.remove("user_id");
		}
		if (isEditorNull)
		{
			editor.apply();
		}
	}

	public String getPassword()
	{
		return password;
	}

	/**
	 * A null password removes the key. If encrypt throws or returns null, the key is neither
	 * written nor removed, so the file keeps what it had before while memory holds the new value.
	 */
	public void setPassword(String password, SharedPreferences.Editor editor)
	{
		this.password = password;
		boolean isEditorNull = false;
		if (editor == null)
		{
			final SharedPreferences prefs = KasConfigManager.application
						    .getSharedPreferences("com_jalvebex_miroro_prefs", Context.MODE_PRIVATE);
			editor = prefs.edit();
			isEditorNull = true;
		}
		if (this.password != null)
		{
			String pFinal = null;
			try
			{
				pFinal = LoginHelper.encrypt(this.password);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			if (pFinal != null)
			{
				editor.putString("password", pFinal);
			}
		}
		else
		{
			editor.remove("password");
		}
		if (isEditorNull)
		{
			editor.apply();
		}
	}

	public String getHeadiconUrl()
	{
		return headiconUrl;
	}

	/**
	 * Unlike the other string setters, this always calls putString. SharedPreferences treats
	 * putString with null as removing headicon_url, so null clears the key here as well.
	 */
	public void setHeadiconUrl(String headiconUrl, SharedPreferences.Editor editor)
	{
		this.headiconUrl = headiconUrl;
		boolean isEditorNull = false;
		if (editor == null)
		{
			final SharedPreferences prefs = KasConfigManager.application
						    .getSharedPreferences("com_jalvebex_miroro_prefs", Context.MODE_PRIVATE);
			editor = prefs.edit();
			isEditorNull = true;
		}
		editor.putString("headicon_url", this.headiconUrl);
		if (isEditorNull)
		{
			editor.apply();
		}
	}

	public String getNickName()
	{
		return nickName;
	}

	public void setNickName(String nickName, SharedPreferences.Editor editor)
	{
		// Empty text and a single space both become null, which removes nick_name. For example, ""
		// or " " clears the name, while two spaces or "Ann " is stored as given.
		if (nickName != null && (nickName.length() == 0 || nickName.equalsIgnoreCase(" ")))
		{
			nickName = null;
		}
		this.nickName = nickName;
		boolean isEditorNull = false;
		if (editor == null)
		{
			final SharedPreferences prefs = KasConfigManager.application
						    .getSharedPreferences("com_jalvebex_miroro_prefs", Context.MODE_PRIVATE);
			editor = prefs.edit();
			isEditorNull = true;
		}
		if (this.nickName != null)
		{
			editor.putString("nick_name", this.nickName);
		}
		else
		{
			editor.remove("nick_name");
		}
		if (isEditorNull)
		{
			editor.apply();
		}
	}

	public int getLoginType()
	{
		return loginType;
	}

	/**
	 * Always writes the int, with no removal case. resetSettings passes 0, which is also the load
	 * default.
	 */
	public void setLoginType(int loginType, SharedPreferences.Editor editor)
	{
		this.loginType = loginType;
		boolean isEditorNull = false;
		if (editor == null)
		{
			final SharedPreferences prefs = KasConfigManager.application
						    .getSharedPreferences("com_jalvebex_miroro_prefs", Context.MODE_PRIVATE);
			editor = prefs.edit();
			isEditorNull = true;
		}
		editor.putInt("logintype", this.loginType);
		if (isEditorNull)
		{
			editor.apply();
		}
	}

	public String getGender()
	{
		return gender;
	}

	public void setGender(String gender, SharedPreferences.Editor editor)
	{
		// Null or empty text is stored as "m". For example, setGender(null, null) writes gender=m,
		// while "f" is kept. getGender returns null only before any setGender call, when the file
		// lacks the key.
		this.gender = ((gender == null) || (gender.length() == 0)) ? "m" : gender;
		boolean isEditorNull = false;
		if (editor == null)
		{
			final SharedPreferences prefs = KasConfigManager.application
						    .getSharedPreferences("com_jalvebex_miroro_prefs", Context.MODE_PRIVATE);
			editor = prefs.edit();
			isEditorNull = true;
		}
		editor.putString("gender", this.gender);
		if (isEditorNull)
		{
			editor.apply();
		}
	}

	/**
	 * Runs once per instance, from getInstance. When application is null, every field keeps its
	 * initializer. Missing keys fall back to the defaults given in each call.
	 */
	private void loadFromPrefs()
	{
		if (KasConfigManager.application != null)
		{
			final SharedPreferences prefs = KasConfigManager.application
						    .getSharedPreferences("com_jalvebex_miroro_prefs", Context.MODE_PRIVATE);
			userName = prefs.getString("usr_name", null);
			userId = prefs.getString("user_id", null);
			// The field is cleared before the decrypt attempt, so an absent or empty stored string
			// or a decrypt exception leaves it null.
			password = null;
			String pFinal = prefs.getString("password", null);
			if ((pFinal != null) && (pFinal.length() > 0))
			{
				try
				{
					password = LoginHelper.decrypt(pFinal);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			headiconUrl = prefs.getString("headicon_url", null);
			nickName = prefs.getString("nick_name", null);
			loginType = prefs.getInt("logintype", 0);
			gender = prefs.getString("gender", null);
			openHardware = prefs.getBoolean("open_hardware", false);
			onlyWifi = prefs.getBoolean("only_wifi", true);
			onlyUseSwCodec = prefs.getBoolean("only_useswcodec", false);
			use32bit = prefs.getBoolean("use32bit", false);
			showBarrage = prefs.getBoolean("show_barrage", true);
			needCopySo = prefs.getBoolean("need_copyso", false);
			chooseSource = prefs.getString("choose_source", "gaoqing");
			funcsoVersion = prefs.getInt("funcsoversion", -1);
			subscribeNotify = prefs.getBoolean("subscribe_notify", true);
			guideVersion = prefs.getInt("guide_version", 0);
			identifier = prefs.getString("identifier", null);
			// Covers both a missing key, read as null, and a stored empty string. The new
			// identifier is not written back here.
			if (StringUtils.isEmpty(identifier))
			{
				identifier = LoginHelper.createIdentifier();
			}
			appScan = prefs.getBoolean("appscan", true);
			autoPlaySwitch = prefs.getBoolean("auto_play", true);
		}
	}

	/**
	 * Writes only these eight fields from memory. The other public fields are persisted by their
	 * own setters. The return value is always 0.
	 */
	public int saveSettings()
	{
		final SharedPreferences prefs = KasConfigManager.application
					    .getSharedPreferences("com_jalvebex_miroro_prefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("open_hardware", openHardware);
		editor.putBoolean("only_wifi", onlyWifi);
		editor.putBoolean("subscribe_notify", subscribeNotify);
		editor.putBoolean("only_useswcodec", onlyUseSwCodec);
		editor.putBoolean("use32bit", use32bit);
		editor.putBoolean("show_barrage", showBarrage);
		editor.putString("choose_source", chooseSource);
		editor.putBoolean("auto_play", autoPlaySwitch);
		editor.apply();
		return 0;
	}

	/**
	 * Opens the same file through the passed context instead of KasConfigManager.application. It
	 * writes one key and applies it asynchronously, like the other Context-taking setters.
	 */
	public void setOpenHardware(Context context, boolean enable)
	{
		openHardware = enable;
		final SharedPreferences prefs = context
						    .getSharedPreferences("com_jalvebex_miroro_prefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("open_hardware", openHardware);
		editor.apply();
	}

	public void setIdentifier(Context context, String identifier)
	{
		// Null or empty input is ignored entirely: neither the field nor the file changes. A
		// stored identifier therefore cannot be cleared through this method.
		if (!StringUtils.isEmpty(identifier))
		{
			this.identifier = identifier;
			final SharedPreferences prefs = context
							    .getSharedPreferences("com_jalvebex_miroro_prefs", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("identifier", identifier);
			editor.apply();
		}
	}

	public void setSubscribeNotify(Context context, boolean enable)
	{
		subscribeNotify = enable;
		final SharedPreferences prefs = context
						    .getSharedPreferences("com_jalvebex_miroro_prefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("subscribe_notify", subscribeNotify);
		editor.apply();
	}

	public boolean isSubscribeNotify()
	{
		return subscribeNotify;
	}

	public void setChooseSource(Context context, String chooseSource)
	{
		// A null source is kept in memory, but putString with null removes choose_source, so the
		// next load reads "gaoqing".
		this.chooseSource = chooseSource;
		final SharedPreferences prefs = context
						    .getSharedPreferences("com_jalvebex_miroro_prefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("choose_source", this.chooseSource);
		editor.apply();
	}

	public String getChooseSource()
	{
		return chooseSource;
	}

	/**
	 * Brightness lives only in the file, with no field. Any float is stored without a range check.
	 */
	public void setBrightness(Context context, float brightness)
	{
		final SharedPreferences prefs = context
			.getSharedPreferences("com_jalvebex_miroro_prefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putFloat("brightness", brightness);
		editor.apply();
	}

	/**
	 * Returns the stored value, or 0.5 if setBrightness has never run. Each read is logged.
	 */
	public float getBrightness(Context context)
	{
		final SharedPreferences prefs = context
						    .getSharedPreferences("com_jalvebex_miroro_prefs", Context.MODE_PRIVATE);
		float brightness = 0.8f;
		if (prefs != null)
		{
			brightness = prefs.getFloat("brightness", 0.5f);
		}

		Logger.log("SP_Manager", "brightness:" + brightness);
		return brightness;
	}

	/**
	 * Records the pair that isAppVersionChanged compares against.
	 */
	public void saveAppVersion(final int versionCode, final String versionName)
	{
		SharedPreferences pref;
		pref = KasConfigManager.application.getSharedPreferences("com_jalvebex_miroro_prefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt("last_Android_Ver", versionCode);
		editor.putString("last_Apk_Ver_NAME", versionName);
		editor.apply();
	}

	/**
	 * Compares the caller's version with the pair stored by saveAppVersion, and a difference in
	 * either counts as a change. On a fresh file the stored pair is 0 and "". For example, (57,
	 * "3.2.0") returns true until saveAppVersion(57, "3.2.0") has run. A null versionName always
	 * returns true, because equals(null) is false.
	 */
	public boolean isAppVersionChanged(final int versionCode, final String versionName)
	{
		SharedPreferences pref;
		pref = KasConfigManager.application.getSharedPreferences("com_jalvebex_miroro_prefs", Context.MODE_PRIVATE);
		int lastVersion = pref.getInt("last_Android_Ver", 0);
		String lastVersionName = pref.getString("last_Apk_Ver_NAME", "");
		if (versionCode != lastVersion || !lastVersionName.equals(versionName))
		{
			return true;
		}
		return false;
	}

	public void setShowBarrage(boolean showBarrage)
	{
		// Touches the file only when the value actually changes. Repeated calls with the same
		// value cost nothing.
		if(this.showBarrage != showBarrage)
		{
			this.showBarrage = showBarrage;
			SharedPreferences pref = KasConfigManager.application.getSharedPreferences("com_jalvebex_miroro_prefs", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
			editor.putBoolean("show_barrage", showBarrage);
			editor.apply();
		}
	}

	/**
	 * Returns a new three-element array in key order: user id, access token, expires-in. A missing
	 * key leaves null in its slot.
	 */
	public String[] getSinaAuth()
	{
		String[] vals = new String[3];
		SharedPreferences pref = KasConfigManager.application.getSharedPreferences("com_jalvebex_miroro_prefs",
					    Context.MODE_PRIVATE);
		String[] keys = new String[]{"sina_user_id", "sina_access_token", "sina_expiresin"};
		for (int i = 0; i < keys.length; i++)
		{
			vals[i] = pref.getString(keys[i], null);
		}
		return vals;
	}

	/**
	 * vals must have at least three elements, read by index in the same key order as getSinaAuth;
	 * extra elements are ignored. With a null editor it applies its own; otherwise the caller
	 * commits, as with the account setters.
	 */
	public void saveSinaAuth(String[] vals, final SharedPreferences.Editor editor)
	{
		SharedPreferences.Editor editor2;
		boolean b = false;
		if (editor == null)
		{
			SharedPreferences pref = KasConfigManager.application.getSharedPreferences("com_jalvebex_miroro_prefs",
						    Context.MODE_PRIVATE);
			b = true;
			editor2 = pref.edit();
		}
		else
		{
			editor2 = editor;
		}
		String[] keys = new String[]{"sina_user_id", "sina_access_token", "sina_expiresin"};
		for (int i = 0; i < keys.length; i++)
		{
			editor2.putString(keys[i], vals[i]);
		}
		if(b)
		{
			editor2.apply();
		}
	}

	/**
	 * Same layout as getSinaAuth, over the qq_ keys.
	 */
	public String[] getQqAuth()
	{
		String[] vals = new String[3];
		SharedPreferences pref = KasConfigManager.application.getSharedPreferences("com_jalvebex_miroro_prefs", Context
					    .MODE_PRIVATE);
		String[] keys = new String[]{"qq_user_id", "qq_access_token", "qq_expiresin"};
		for (int i = 0; i < keys.length; i++)
		{
			vals[i] = pref.getString(keys[i], null);
		}
		return vals;
	}

	/**
	 * Same contract as saveSinaAuth. vals needs three entries in qq key order.
	 */
	public void saveQqAuth(String[] vals, final SharedPreferences.Editor editor)
	{
		SharedPreferences.Editor editor2;
		boolean b = false;
		if (editor == null)
		{
			SharedPreferences pref = KasConfigManager.application.getSharedPreferences("com_jalvebex_miroro_prefs",
						    Context.MODE_PRIVATE);
			b = true;
			editor2 = pref.edit();
		}
		else
		{
			editor2 = editor;
		}
		String[] keys = new String[]{"qq_user_id", "qq_access_token", "qq_expiresin"};
		for (int i = 0; i < keys.length; i++)
		{
			editor2.putString(keys[i], vals[i]);
		}
		if(b)
		{
			editor2.apply();
		}
	}

	/**
	 * The third slot here is the union id, not an expiry. getWechatAuth returns the same order.
	 */
	public void saveWechatAuth(String[] vals, final SharedPreferences.Editor editor)
	{
		SharedPreferences.Editor editor2;
		boolean b = false;
		if (editor == null)
		{
			SharedPreferences pref = KasConfigManager.application.getSharedPreferences("com_jalvebex_miroro_prefs",
						    Context.MODE_PRIVATE);
			b = true;
			editor2 = pref.edit();
		}
		else
		{
			editor2 = editor;
		}
		String[] keys = new String[]{"wechat_user_id", "wechat_access_token", "wechat_unionid"};
		for (int i = 0; i < keys.length; i++)
		{
			editor2.putString(keys[i], vals[i]);
		}
		if(b)
		{
			editor2.apply();
		}
	}

	public String[] getWechatAuth()
	{
		String[] vals = new String[3];
		SharedPreferences pref = KasConfigManager.application.getSharedPreferences("com_jalvebex_miroro_prefs", Context
					    .MODE_PRIVATE);
		String[] keys = new String[]{"wechat_user_id", "wechat_access_token", "wechat_unionid"};
		for (int i = 0; i < keys.length; i++)
		{
			vals[i] = pref.getString(keys[i], null);
		}
		return vals;
	}

	/**
	 * Gives callers one editor for batching several staged setters. Nothing reaches the file until
	 * the editor is committed or applied, for example through commitEditor.
	 */
	public SharedPreferences.Editor newEditor()
	{
		SharedPreferences pref = KasConfigManager.application.getSharedPreferences
					    ("com_jalvebex_miroro_prefs", Context
					    .MODE_PRIVATE);
		return pref.edit();
	}

	/**
	 * commit writes synchronously on the calling thread, unlike the apply used elsewhere. A null
	 * editor is ignored.
	 */
	public void commitEditor(final SharedPreferences.Editor editor)
	{
		if(editor != null)
		{
			editor.commit();
		}
	}

	public void setNeedCopySo(Context context, boolean needCopySo)
	{
		// Opens the same file through the passed context and applies the single key
		// asynchronously.
		this.needCopySo = needCopySo;
		final SharedPreferences prefs = context
			.getSharedPreferences("com_jalvebex_miroro_prefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("need_copyso", needCopySo);
		editor.apply();
	}

	/** 弹幕层的字号和透明度：用默认值 */
	public tv.miroro.apollo.DanmuSettings getDanmuSettings()
	{
		return new tv.miroro.apollo.DanmuSettings();
	}

	public String getPocketJson()
	{
		return pocketJson;
	}

	public void setPocketJson(String pocketJson, SharedPreferences.Editor editor)
	{
		// Same editor convention as the account setters. A null value removes pocket_json.
		this.pocketJson = pocketJson;
		boolean isEditorNull = false;
		if (editor == null)
		{
			final SharedPreferences prefs = KasConfigManager.application
						    .getSharedPreferences("com_jalvebex_miroro_prefs", Context.MODE_PRIVATE);
			editor = prefs.edit();
			isEditorNull = true;
		}
		if (this.pocketJson != null)
		{
			editor.putString("pocket_json", this.pocketJson);
		}
		else
		{
			editor.remove("pocket_json");
		}
		if (isEditorNull)
		{
			editor.apply();
		}
	}

	public String getPoint()
	{
		return point;
	}

	public void setPoint(String point, SharedPreferences.Editor editor)
	{
		// Same editor convention as the account setters. A null value removes the point key.
		this.point = point;
		boolean isEditorNull = false;
		if (editor == null)
		{
			final SharedPreferences prefs = KasConfigManager.application
						    .getSharedPreferences("com_jalvebex_miroro_prefs", Context.MODE_PRIVATE);
			editor = prefs.edit();
			isEditorNull = true;
		}
		if (this.point != null)
		{
			editor.putString("point", this.point);
		}
		else
		{
			editor.remove("point");
		}
		if (isEditorNull)
		{
			editor.apply();
		}
	}

	public int getFuncsoVersion()
	{
		return funcsoVersion;
	}

	public void setFuncsoVersion(int version)
	{
		// Memory and file change together. apply writes in the background, but the in-process
		// preferences already show the new value.
		funcsoVersion = version;
		SharedPreferences pref = KasConfigManager.application.getSharedPreferences("com_jalvebex_miroro_prefs", Context
					    .MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt("funcsoversion", funcsoVersion);
		editor.apply();
	}

	/**
	 * The notification switches have no fields. Each is-method rereads the file, and apply updates
	 * the in-process preferences at once, so a change shows in the next read.
	 */
	public void setNotifyHomeToolbar(boolean enable)
	{
		SharedPreferences pref = KasConfigManager.application.getSharedPreferences("com_jalvebex_miroro_prefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(KEY_NOTIFY_HOME_TOOLBAR, enable);
		editor.apply();
	}

	public boolean isNotifyHomeToolbar()
	{
		SharedPreferences pref = KasConfigManager.application.getSharedPreferences
			    ("com_jalvebex_miroro_prefs", Context
			    .MODE_PRIVATE);
		return pref.getBoolean(KEY_NOTIFY_HOME_TOOLBAR, DEFAULT_NOTIFY_HOME_TOOLBAR);
	}

	public void setNotifyHomeFilter(boolean enable)
	{
		SharedPreferences pref = KasConfigManager.application.getSharedPreferences("com_jalvebex_miroro_prefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(KEY_NOTIFY_HOME_FILTER, enable);
		editor.apply();
	}

	public boolean isNotifyHomeFilter()
	{
		SharedPreferences pref = KasConfigManager.application.getSharedPreferences
			    ("com_jalvebex_miroro_prefs", Context
			    .MODE_PRIVATE);
		return pref.getBoolean(KEY_NOTIFY_HOME_FILTER, DEFAULT_NOTIFY_HOME_FILTER);
	}

	public void setNotifySubscribeList(boolean enable)
	{
		SharedPreferences pref = KasConfigManager.application.getSharedPreferences("com_jalvebex_miroro_prefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(KEY_NOTIFY_SUBSCRIBE_LIST, enable);
		editor.apply();
	}

	public boolean isNotifySubscribeList()
	{
		SharedPreferences pref = KasConfigManager.application.getSharedPreferences
			    ("com_jalvebex_miroro_prefs", Context
			    .MODE_PRIVATE);
		return pref.getBoolean(KEY_NOTIFY_SUBSCRIBE_LIST, DEFAULT_NOTIFY_SUBSCRIBE_LIST);
	}

	public void setNotifySubscribeLiveStart(boolean enable)
	{
		SharedPreferences pref = KasConfigManager.application.getSharedPreferences("com_jalvebex_miroro_prefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(KEY_NOTIFY_SUBSCRIBE_LIVE_START, enable);
		editor.apply();
	}

	public boolean isNotifySubscribeLiveStart()
	{
		SharedPreferences pref = KasConfigManager.application.getSharedPreferences
			    ("com_jalvebex_miroro_prefs", Context
			    .MODE_PRIVATE);
		return pref.getBoolean(KEY_NOTIFY_SUBSCRIBE_LIVE_START, DEFAULT_NOTIFY_SUBSCRIBE_LIVE_START);
	}

	/**
	 * Write-only flags for the game category screen, stored under gamecategoryedit and
	 * gamecategorydrag.
	 */
	public void setGameCategoryEdit(boolean edit)
	{
		SharedPreferences pref = KasConfigManager.application.getSharedPreferences
			    ("com_jalvebex_miroro_prefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean("gamecategoryedit", edit);
		editor.apply();
	}
	public void setGameCategoryDrag(boolean drag)
	{
		SharedPreferences pref = KasConfigManager.application.getSharedPreferences
			    ("com_jalvebex_miroro_prefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean("gamecategorydrag", drag);
		editor.apply();
	}
	/**
	 * ORs three of the four switches; the live-start switch is not read. For example, toolbar
	 * false, filter false and list true gives true. With all three false the result is false,
	 * whatever live-start holds.
	 */
	public boolean isAnyNotifyEnabled()
	{
		SharedPreferences pref = KasConfigManager.application
			    .getSharedPreferences("com_jalvebex_miroro_prefs", Context.MODE_PRIVATE);
		return  pref.getBoolean(KEY_NOTIFY_HOME_TOOLBAR, DEFAULT_NOTIFY_HOME_TOOLBAR)||
			    pref.getBoolean(KEY_NOTIFY_HOME_FILTER, DEFAULT_NOTIFY_HOME_FILTER)||
			    pref.getBoolean(KEY_NOTIFY_SUBSCRIBE_LIST, DEFAULT_NOTIFY_SUBSCRIBE_LIST);
	}

	/**
	 * Stages the clearing of every account field plus point and pocket_json on one editor, then
	 * commits it synchronously. Memory and file agree when this returns. setPassword(null) removes
	 * the password key outright.
	 */
	public void resetSettings()
	{
		SharedPreferences.Editor ed = newEditor();
		setNickName(null, ed);
		setUserName(null, ed);
		setPassword(null, ed);
		setUserId(null, ed);
		setHeadiconUrl(null, ed);
		setLoginType(0, ed);
		setPoint(null, ed);
		setPocketJson(null, ed);
		commitEditor(ed);
	}

	public void saveUserInfo(RoomInfo info)
	{
		// A null info returns with nothing changed.
		if(info == null)
		{
			return;
		}
		// All six writes share one editor and reach the file in one synchronous commit. The
		// fields, though, change one by one as each setter runs.
		SharedPreferences.Editor ed = newEditor();
		setNickName(info.anchorName, ed);
		setUserName(info.cover, ed);
		setPassword(info.category, ed);
		// String.valueOf never yields null or empty text, so after this call isLoggedIn returns
		// true.
		setUserId(String.valueOf(info.startTime), ed);
		setHeadiconUrl(info.avatar, ed);
		setLoginType(info.viewers, ed);
		commitEditor(ed);
	}

	/**
	 * Stores obj as Java serialization bytes encoded as Base64 text. obj and everything it
	 * references must be Serializable. Otherwise writeObject throws NotSerializableException,
	 * which is caught here and leaves the key unchanged.
	 */
	public void putObject(String key, Object obj)
	{
		final SharedPreferences prefs = KasConfigManager.application
			.getSharedPreferences("com_jalvebex_miroro_prefs", Context.MODE_PRIVATE);
		//先将序列化结果写到byte缓存中，其实就分配一个内存空间
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ObjectOutputStream os = null;
		try
		{
			os = new ObjectOutputStream(bos);
			// 将对象序列化写入byte缓存
			os.writeObject(obj);
			//将序列化的数据转为Base64保存
			String bytesToHexString = new String(Base64.encode(bos.toByteArray(), Base64.DEFAULT));
			//保存该Base64字符串
			SharedPreferences.Editor edit = prefs.edit();
			edit.putString(key, bytesToHexString);
			edit.apply();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if (bos != null)
					bos.close();
				if (os != null)
					os.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reverses putObject. The cast to T is unchecked, so a type mismatch appears as
	 * ClassCastException where the caller uses the result, not here. An absent key, an I/O error
	 * or an unknown class gives null.
	 */
	public <T> T getObject(String key)
	{
		final SharedPreferences prefs = KasConfigManager.application
			.getSharedPreferences("com_jalvebex_miroro_prefs", Context.MODE_PRIVATE);
		if (prefs.contains(key))
		{
			String string = prefs.getString(key, null);
			//将Base64数据转为数组，准备反序列化
			byte[] stringToBytes = Base64.decode(string, Base64.DEFAULT);
			ByteArrayInputStream bis = new ByteArrayInputStream(stringToBytes);
			ObjectInputStream is = null;
			try
			{
				is = new ObjectInputStream(bis);
				// 返回反序列化得到的对象
				T readObject = (T) is.readObject();
				// The finally block still runs before this value returns, so both streams are
				// closed on success as well.
				return readObject;
			}
			catch (StreamCorruptedException e)
			{
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			catch (ClassNotFoundException e)
			{
				e.printStackTrace();
			}
			finally
			{
				//所有异常返回null
				try
				{
					if (bis != null)
						bis.close();
					if (is != null)
						is.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	public boolean isInboxNeedScan()
	{
		SharedPreferences pref = KasConfigManager.application.getSharedPreferences("com_jalvebex_miroro_prefs", Context
			.MODE_PRIVATE);
		// Defaults to false when the flag has never been set.
		return pref.getBoolean("inbox_needscan", false);
	}

	public void setInboxNeedScan(boolean scan)
	{
		SharedPreferences pref = KasConfigManager.application.getSharedPreferences("com_jalvebex_miroro_prefs", Context
			.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean("inbox_needscan", scan);
		editor.apply();
	}

	public String getServerType()
	{
		SharedPreferences pref = KasConfigManager.application.getSharedPreferences("com_jalvebex_miroro_prefs", Context
			.MODE_PRIVATE);
		// Read from the file on each call, defaulting to "rc" when unset.
		return pref.getString("server_type", "rc");
	}

	public void setServerType(String serverType)
	{
		SharedPreferences pref = KasConfigManager.application.getSharedPreferences("com_jalvebex_miroro_prefs", Context
			.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("server_type", serverType);
		editor.apply();
	}
	/**
	 * Defaults to false until setNomoreWarning stores true.
	 */
	public boolean isNomoreWarning()
	{
		SharedPreferences pref = KasConfigManager.application.getSharedPreferences("com_jalvebex_miroro_prefs", Context
			.MODE_PRIVATE);
		return pref.getBoolean("nomore_warning", false);
	}

	public void setNomoreWarning(boolean nomore)
	{
		SharedPreferences pref = KasConfigManager.application.getSharedPreferences("com_jalvebex_miroro_prefs", Context
			.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean("nomore_warning", nomore);
		editor.apply();
	}

	public void setGuideVersion(Context context, int version)
	{
		// Memory and file change together, through the passed context.
		guideVersion = version;
		final SharedPreferences prefs = context
			.getSharedPreferences("com_jalvebex_miroro_prefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("guide_version", guideVersion);
		editor.apply();
	}

	public void setAppScan(Context context, boolean appScan)
	{
		// Memory and file change together, through the passed context.
		this.appScan = appScan;
		final SharedPreferences prefs = context
			.getSharedPreferences("com_jalvebex_miroro_prefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("appscan", this.appScan);
		editor.apply();
	}
	/**
	 * Stored as one opaque string. getGameCategorySort returns "" when none was saved.
	 */
	public void setGameCategorySort(String sort)
	{
		SharedPreferences pref = KasConfigManager.application.getSharedPreferences("com_jalvebex_miroro_prefs", Context
			.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("gamecategorysort", sort);
		editor.apply();
	}
	public String getGameCategorySort()
	{
		SharedPreferences pref = KasConfigManager.application.getSharedPreferences("com_jalvebex_miroro_prefs", Context
			.MODE_PRIVATE);
		return pref.getString("gamecategorysort", "");
	}

	/**
	 * Shorthand used by the later accessors. Like the inline calls above, it needs
	 * KasConfigManager.application to be set.
	 */
	private SharedPreferences prefs()
	{
		return KasConfigManager.application.getSharedPreferences("com_jalvebex_miroro_prefs", Context.MODE_PRIVATE);
	}

	/** The settings page's mini-player switch; on until the user turns it off. */
	public boolean isMiniPlayerEnabled()
	{
		return prefs().getBoolean("mini_player", true);
	}

	public void setMiniPlayerEnabled(boolean enabled)
	{
		// Each call opens its own editor and applies only this key.
		prefs().edit().putBoolean("mini_player", enabled).apply();
	}

	/** Whether stopped downloads resume by themselves at start. */
	public boolean isDownloadAutoResume()
	{
		// Read-only here, with false when the key has never been written.
		return prefs().getBoolean("download_auto_resume", false);
	}

	/** Set once the legacy download list has been restored. */
	public void setDownloadRestored(boolean restored)
	{
		prefs().edit().putBoolean("download_restored", restored).apply();
	}

	public boolean isFloatWarningDisabled()
	{
		return prefs().getBoolean("float_warning_disabled", false);
	}

	public void setFloatWarningDisabled(boolean disabled)
	{
		// Nothing is cached; isFloatWarningDisabled rereads the key.
		prefs().edit().putBoolean("float_warning_disabled", disabled).apply();
	}

	public void setMiPushRegId(Context context, String regId)
	{
		// Goes through prefs(), so the passed context plays no part in where the value is stored.
		prefs().edit().putString("mipush_regid", regId).apply();
	}

	public void saveAutograph(String autograph, SharedPreferences.Editor editor)
	{
		// Same editor convention as the account setters. With a caller's editor, the value waits
		// for that caller to commit.
		if (editor == null)
		{
			prefs().edit().putString("autograph", autograph).apply();
		}
		else
		{
			editor.putString("autograph", autograph);
		}
	}

	/** Youth mode: true while it is on. */
	public boolean getYungModelStatus()
	{
		return prefs().getBoolean("yung_model", false);
	}

	public void setYungModelStatus(boolean on)
	{
		// Only the flag is stored here. The password has its own key.
		prefs().edit().putBoolean("yung_model", on).apply();
	}

	/** The youth mode password set when it was turned on (MD5 of it). */
	public String getYungModelPassword()
	{
		return prefs().getString("yung_model_password", "");
	}

	public void setYungModelPassword(String password)
	{
		// Stored exactly as passed; nothing here hashes or checks the text.
		prefs().edit().putString("yung_model_password", password).apply();
	}

	/** A user is stored: the account has a user id. */
	public boolean isLoggedIn()
	{
		// Reads the in-memory userId, so it reflects setUserId at once. Null or empty text counts
		// as logged out.
		return !TextUtils.isEmpty(getUserId());
	}

	/** The next getInstance() reads the preferences file again. */
	public void release()
	{
		// Clears under the same lock that getInstance uses. Objects already obtained stay usable
		// with their in-memory values; only later getInstance calls get a freshly loaded one.
		synchronized (PrefsManager.class)
		{
			instance = null;
		}
	}

	public String getNobleCoin()
	{
		// Read straight from the file: text with default "0", and next to it an int state with
		// default 0.
		return prefs().getString("noble_coin", "0");
	}

	public int getNobleState()
	{
		return prefs().getInt("noble_state", 0);
	}
}
