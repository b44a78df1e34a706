/*
 * Hosts one of several screens as a fragment under a shared title bar and back icon. initData
 * parses the JSON string passed in the intent extra "mParameter", takes the screen mode from
 * modeKey, then showFragment sets the title and adds the fragment for that mode, handing it values
 * read from valueKey or flagKey. For the push-subscription mode the activity keeps the public
 * fields pushEnabled and pushStates, which outside code can write while the page is open.
 * onDestroy then saves the push preference when it changed and submits the collected states.
 */
package com.jalvebex.miroro.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.network.RequestManager;
import com.jalvebex.miroro.prefs.PrefsManager;
import com.jalvebex.miroro.prefs.LoginHelper;
import com.jalvebex.miroro.view.base.BaseActivity;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import com.jalvebex.miroro.msgpush.MiPushUtil;
import tv.miroro.zues.utils.Logger;
import tv.miroro.zues.utils.StringUtils;

/**
 * 通用界面容器类，通过intent传递参数，根据模式显示对应的fragment界面
 */
public class Activity_Common extends BaseActivity {

	@Override
	public void initView() {
		setContentView(R.layout.activity_fragment_withtittle);
		titleView = (TextView) findViewById(R.id.tittle_name);
		backIcon = (ImageView) findViewById(R.id.back_icon);
	}

	/**
	 * 添加页面单独说明，每次添加新页面，都在此处进行添加 通过指定不同模式的方式添加不同的页面
	 */
	public static String modeNickname = "1";

	/**
	 * 订阅推送设置界面
	 */
	public static String modeNotify = "4";
	/**
	 * @modeUserInfo 用户信息设置界面
	 */
	public static String modeUserInfo = "5";
	/**
	 * @modeFavorite 喜好设置，第一次登录启动
	 */
	public static String modeFavorite = "6";
	/**
	 * 上传封面界面
	 */
	public static String modeUpload = "7";
	/**
	 * 修改密码界面
	 */

	public static String modePassword = "8";
	/**
	 * Raw JSON text taken from the intent. It is kept only so it can be parsed in initData.
	 */
	public String parameter; // 参数
	/**
	 * Stays null when the extra is missing, empty or not valid JSON, and in that case showFragment
	 * adds nothing.
	 */
	private String mode = null;// 处理模式key值
	public static String modeKey = "param1";// 获取模式传入键值的模式
	public static String valueKey = "param2";// 获取传入参数值的键
	public static String flagKey = "param3";// 获取传入标记值的模式

	/**
	 * Parsed form of parameter. showFragment reads the per-mode values from it under valueKey and
	 * flagKey.
	 */
	private JSONObject params = null;
	TextView titleView;
	ImageView backIcon;

	@Override
	public void initData() {
		// optString returns "" for a missing key. A JSON object without modeKey therefore gives
		// mode "", which matches no branch: the back icon is still wired, and an empty transaction
		// is committed.
		parameter = getIntent().getStringExtra("mParameter");
		if (!StringUtils.isEmpty(parameter)) {
			try {
				params = new JSONObject(parameter);
				mode = params.optString(modeKey);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		showFragment();
	}

	@Override
	protected void onDestroy() {
		Logger.debug(logTag, "onDestroy()<---");
		// Only the push-subscription mode has work to do on close. The stored preference and the
		// push registration are touched only when pushEnabled differs from the saved value.
		if (mode != null) {
			if (mode.equals(modeNotify)) {// 发布推送状态
				if (pushEnabled != PrefsManager.getInstance().isSubscribeNotify()) {
					PrefsManager.getInstance().setSubscribeNotify(context, pushEnabled);
					MiPushUtil.registerMiPush(pushEnabled);
				}
				// The map of push states is serialized as one JSON object and sent with a null
				// callback, so the outcome of the request is not observed here.
				String states = new JSONObject(pushStates).toString();
				RequestManager.getInstance().submitPushSettings(null, states);
				if (pushStates != null) {
					pushStates.clear();
					pushStates = null;
				}
			}
		}
		params = null;
		super.onDestroy();
		Logger.debug(logTag, "onDestroy()--->");
	}

	/**
	 * 开启Fragment，针对模式开启对应的不同的fragment界面
	 */
	protected void showFragment() {
		// With no mode, the title bar stays as laid out and no fragment is added.
		if (mode != null) {
			backIcon.setVisibility(View.VISIBLE);
			backIcon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Leaving through the back icon always reports RESULT_CANCELED. A fragment
					// that wants RESULT_OK has to set it itself before finishing.
					setResult(RESULT_CANCELED);
					finish();
				}
			});
			FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
			// For each mode, the value is read with optString or optBoolean. A missing key gives
			// "" or false rather than an exception.
			if (mode.equals(modeNickname)) {// 修改昵称
				titleView.setText(R.string.str_modify_nickname);
				String name = null;
				if (params != null) {
					name = params.optString(valueKey);
				}
				View_ModifyNickname userInfo = View_ModifyNickname.newInstance(name);
				fragmentTransaction.add(R.id.fl_fragment, userInfo);
			} else if (mode.equals(modeNotify)) {// 订阅推送
				titleView.setText(R.string.str_settings_subnotify);
				// A fresh map is made each time this page is shown. onDestroy relies on it being
				// non-null when the mode is modeNotify.
				pushStates = new HashMap<String, Boolean>();
				Fragment fragment = new View_PushList();
				fragmentTransaction.add(R.id.fl_fragment, fragment);
			} else  if (mode.equals(modeUserInfo)) {// 用户信息修改页面
				titleView.setText(R.string.user_info);
				String uid = "";
				boolean checked = false;
				if (params != null) {
					uid = params.optString(valueKey);
					checked = params.optBoolean(flagKey);
				}
				View_UserInfo userInfo = View_UserInfo.newInstance(uid, checked);
				fragmentTransaction.add(R.id.fl_fragment, userInfo);
			} else  if (mode.equals(modeFavorite)) {// 喜好设置
				// No title is set here because View_FavoriteSet sets titleView on this activity
				// itself.
				Fragment fragment = new View_FavoriteSet();
				fragmentTransaction.add(R.id.fl_fragment, fragment);
			} else  if (mode.equals(modeUpload)) {// 上传封面
				titleView.setText(R.string.str_upload);
				String type = "";
				if (params != null) {
					type = params.optString(valueKey);
				}
				View_Upload userInfo = new View_Upload();
				Bundle args = new Bundle();
				args.putString("uploadParam", type);
				userInfo.setArguments(args);
				fragmentTransaction.add(R.id.fl_fragment, userInfo);
			} else  if (mode.equals(modePassword)) {// 修改密码
				titleView.setText(R.string.Modify_Password);
				Fragment fragment = new View_ModifyPassword();
				fragmentTransaction.add(R.id.fl_fragment, fragment);
			}
			// commitAllowingStateLoss does not throw if the activity state has already been saved.
			// The addition may then be lost if the activity is restored.
			fragmentTransaction.commitAllowingStateLoss();
		}
	}

	/**
	 * 是否开启推送
	 */
	public boolean pushEnabled = true;

	/**
	 * Push setting keyed by name, filled while the subscription page is open. It is cleared and
	 * nulled once onDestroy has submitted it.
	 */
	public HashMap<String, Boolean> pushStates;
}
