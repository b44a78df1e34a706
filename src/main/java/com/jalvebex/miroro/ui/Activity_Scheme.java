/*
 * Entry activity for external VIEW links. onCreate checks the intent action, the URI and one of
 * two accepted schemes, then switches on the URI host to open a room, list, H5 page, video,
 * profile, game zone, mic room, dynamic detail or download screen, or to run an authorization
 * flow. Bad parameters and unknown hosts finish the activity and bring the main launcher activity
 * forward. When a step needs login, a pending code is stored in KasConfigManager and the step
 * resumes from the event bus after login succeeds. The activity stays alive under the screen it
 * opened and finishes on its next resume.
 */
package com.jalvebex.miroro.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.jalvebex.miroro.MiroRoTV;
import com.jalvebex.miroro.R;
import com.jalvebex.miroro.base.bus.event.RefreshEvent;
import com.jalvebex.miroro.KasConfigManager;
import com.jalvebex.miroro.StoragePaths;
import com.jalvebex.miroro.constants.ActionParams;
import com.jalvebex.miroro.auth.LiveAuthManager;
import com.jalvebex.miroro.prefs.LoginHelper;
import com.jalvebex.miroro.prefs.Navigator;
import com.jalvebex.miroro.toolkit.analytics.EventTracker;

import java.net.URLDecoder;

import tv.miroro.record.auth.AuthCallback;
import tv.miroro.zues.bus.RxBusHelper;
import com.hwangjr.rxbus.annotation.Subscribe;
import tv.miroro.zues.utils.Logger;
import tv.miroro.zues.utils.NetworkUtils;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.utils.ToastUtils;

/**
 * 用于接收外部唤醒的scheme
 */
public class Activity_Scheme extends Activity
{
	/**
	 * The first onResume follows onCreate and is skipped; a later one means the user came back
	 * from the opened screen, so the activity finishes.
	 */
	private boolean firstResume = true;
	//强制授权
	private boolean forceAuth = false;
	/**
	 * When false, finishing on resume does not relaunch the main activity; the auth flows and the
	 * refresh-only H5 case clear it.
	 */
	private boolean finishOnResume = true;
	/**
	 * The same object as this, used inside the group authorization callbacks.
	 */
	private Context activity;
	private String groupId;
	/**
	 * Mic room arguments are kept here while login is pending and are read back in onMessageEvent
	 * for pending code 1.
	 */
	private String pendingMicRoomId;
	private String pendingKey;
	private String pendingFromSource;
	private String pendingSs;
	/**
	 * The base of the reply URI for the live authorization result, built in onCreate from schemeTo
	 * plus a host suffix.
	 */
	private String schemeTarget;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		Logger.info("Activity_Scheme","onCreate <-----");
		super.onCreate(savedInstanceState);
		activity = this;
		Intent intent = getIntent();
		// A null intent, a missing action or any action other than VIEW falls through to the final
		// else and only finishes.
		if(intent != null && intent.getAction()!= null && intent.getAction().compareTo("android.intent.action.VIEW")==0)
		{
			Uri uri = intent.getData();
			if(uri == null)
			{
				Logger.error("Activity_Scheme","uri is null!");
				finish();
			}
			else
			{
				Logger.info("Activity_Scheme","intent.getData="+uri.toString());
				String scheme = uri.getScheme();
				// Unsupported or missing schemes finish without opening the main screen, unlike
				// bad parameters further down.
				if(scheme == null || (!scheme.equals("chushoutv") && !scheme.equals("chushourec")))
				{
					Logger.error("Activity_Scheme","not support scheme :"+scheme);
					finish();
				}
				else
				{
					String type = uri.getHost();
					if(StringUtils.isEmpty(type))
					{
						Logger.error("Activity_Scheme","type is empty");
						finish();
					}
					else
					{
						// Login state is loaded and the bus subscription is made only for accepted
						// links, before any branch can start a login that reports back through
						// onMessageEvent.
						LoginHelper.init();
						RxBusHelper.register(this);
						Logger.debug("Activity_Scheme","scheme type="+type);
						if(type.equals("play") || type.equals("room"))//相当于进入房间
						{
							// A missing roomId exits to the main screen; the return also skips the
							// closing log line.
							String targetKey = uri.getQueryParameter("roomId");
							String ss = uri.getQueryParameter("_s");
							if(StringUtils.isEmpty(targetKey))
							{
								Logger.error("Activity_Scheme","invalid param roomid="+targetKey);
								exitToMain();
								return;
							}
							// _fromView is read from the intent extras rather than the URI, and it
							// falls back to "9" when absent or empty.
							String fromView = intent.getStringExtra("_fromView");
							if (StringUtils.isEmpty(fromView)) {
								fromView = "9";
							}
							ActionParams ap = new ActionParams();
							ap.targetKey = targetKey;
							ap.type = "1";
							LoginHelper.openAction(this, ap, LoginHelper.buildJson("_fromView", fromView
									,"_schemeSource",ss));
						}
						else if(type.equals("main"))
						{
							finish();
							launchMainActivity();
						}
						else if(type.equals("gamezone"))
						{
							String gameId = uri.getQueryParameter("gameId");
							if(StringUtils.isEmpty(gameId))
							{
								Logger.error("Activity_Scheme","invalid param gameId="+gameId);
								exitToMain();
								return;
							}
							Navigator.openGameZone(this, gameId);
						}
						else if(type.equals("list"))
						{
							String targetKey = uri.getQueryParameter("targetKey");
							String title = uri.getQueryParameter("title");
							if(StringUtils.isEmpty(targetKey))
							{
								Logger.error("Activity_Scheme","invalid param targetKey="+targetKey);
								exitToMain();
								return;
							}
							ActionParams ap = new ActionParams();
							ap.targetKey = targetKey;
							ap.type = "2";
							ap.title = title;
							LoginHelper.openAction(this, ap, LoginHelper.buildJson("_fromView", "9"));
						}
						else if(type.equals("h5"))
						{
							String url = uri.getQueryParameter("url");
							String title = uri.getQueryParameter("h5NormalTitle");
							if(StringUtils.isEmpty(url))
							{
								Logger.error("Activity_Scheme","invalid param url="+url);
								exitToMain();
								return;
							}
							else
							{
								Logger.debug("Activity_Scheme","url:"+url);
								Logger.debug("Activity_Scheme","h5NormalTitle:"+title);
								Navigator.openH5(this, url, title);
							}
						}
						else if(type.equals("refreshH5"))
						{
							//获取url
							String encodedReferer = uri.getQueryParameter("encodedReferer");
							String url = encodedReferer == null ? null : URLDecoder.decode(encodedReferer);
							//获取title
							String title = uri.getQueryParameter("title");
							if(StringUtils.isEmpty(url))
							{
								Logger.error("Activity_Scheme","invalid param url="+url);
								exitToMain();
								return;
							}
							else
							{
								//有bizCode时只发消息刷新，不再打开页面
								if(url.contains("bizCode") && Activity_H5.instanceCount > 0){
									RxBusHelper.post(new RefreshEvent(6, null));
									firstResume = false;
									finishOnResume = false;
								}else{
									// Set explicitly so that returning from the opened page also
									// relaunches the main screen.
									finishOnResume = true;
									Navigator.openH5(this, url, title);
								}
							}
						}else if(type.equals("download")){
							Navigator.openDownload(this);
						}
						else if(type.equals("playvideo"))
						{
							String videoId = uri.getQueryParameter("videoId");
							String ss = uri.getQueryParameter("_s");
							if(StringUtils.isEmpty(videoId))
							{
								Logger.error("Activity_Scheme","invalid param videoid="+videoId);
								exitToMain();
								return;
							}
							String fromView = intent.getStringExtra("_fromView");
							if (StringUtils.isEmpty(fromView)) {
								fromView = "9";
							}
							ActionParams ap = new ActionParams();
							ap.targetKey = videoId;
							ap.type = "3";
							LoginHelper.openAction(this, ap, LoginHelper.buildJson("_fromView", fromView
								,"_schemeSource",ss
								,"_viewType","3"));//3是录播
						}
						else if(type.equals("userprofile"))
						{
							String uid = uri.getQueryParameter("uid");
							if(StringUtils.isEmpty(uid))
							{
								Logger.error("Activity_Scheme","invalid param uid="+uid);
								exitToMain();
								return;
							}
							ActionParams ap = new ActionParams();
							ap.targetKey = uid;
							ap.type = "5";
							LoginHelper.openAction(this, ap, LoginHelper.buildJson("_fromView", "9"));
						}
						else if(type.equals("micRoom"))//语音房间
						{
							String micRoomId = uri.getQueryParameter("micRoomId");
							String key = uri.getQueryParameter("key");
							// This branch reads its source from _ss, while the room and video
							// branches read _s.
							String ss = uri.getQueryParameter("_ss");
							String fromSource = uri.getQueryParameter("_fromSource");
							if(StringUtils.isEmpty(micRoomId))
							{
								exitToMain();
								return;
							}
							boolean isLogined = LoginHelper.checkLogin(this, null);
							if(isLogined)
							{
								Navigator.openMicRoom(this, micRoomId,key,ss,fromSource);
							}
							else
							{
								// Without login, the arguments are stored and code 1 is recorded,
								// and onMessageEvent opens the room once login succeeds.
								pendingMicRoomId = micRoomId;
								pendingKey = key;
								pendingSs = ss;
								pendingFromSource = fromSource;
								KasConfigManager.getInstance().pendingLoginAction = 1;
							}
						} else if (type.equals("dynamicDetail")) {//跳转动态详情
							String timelineId = uri.getQueryParameter("timelineId");
							if(StringUtils.isEmpty(timelineId))
							{
								Logger.error("Activity_Scheme","invalid param timelineId="+timelineId);
								exitToMain();
								return;
							}
							ActionParams ap = new ActionParams();
							ap.type= "8";
							ap.targetKey = timelineId;
							LoginHelper.openAction(this, ap, LoginHelper.buildJson("_fromView", "9"));
						} else if (type.equals("recReqQAuthLive") ||
								type.equals("recReqQAuthRoom")) {//授权直播、开直播
							String authForce = uri.getQueryParameter("forceAuth");
							schemeTarget = uri.getQueryParameter("schemeTo");
							// An empty schemeTo, or one with a different prefix, is replaced by
							// the bare prefix before the host suffix is added. For example, a
							// missing schemeTo with recReqQAuthRoom gives that prefix followed by
							// tvRespQAuthRoom.
							if (TextUtils.isEmpty(schemeTarget) || !schemeTarget.startsWith("chushoutvrec://")) {
								schemeTarget = "chushoutvrec://";
							}
							if (type.equals("recReqQAuthLive")) {
								schemeTarget = schemeTarget + "tvRespQAuthLive";
							} else if(type.equals("recReqQAuthRoom")){
								schemeTarget = schemeTarget + "tvRespQAuthRoom";
							}
							// forceAuth defaults to true, and only a non-empty parameter changes
							// it. Boolean.parseBoolean gives true only for "true" in any case, so
							// "yes" gives false.
							forceAuth = true;
							if (!TextUtils.isEmpty(authForce)) {
								forceAuth = Boolean.parseBoolean(authForce);
							}
							// Cleared because the authorization callbacks send their own reply and
							// finish the activity; a plain return here must not relaunch the main
							// screen.
							finishOnResume = false;
							// If login is needed, code 2 makes onMessageEvent start the live
							// authorization afterwards.
							if (LoginHelper.checkLogin(this, LoginHelper.buildJsonString("_fromView", "9"))) {
								startLiveAuth();
							} else {
								KasConfigManager.getInstance().pendingLoginAction = 2;
							}
						}
						else if (type.equals("qqgroup")) {//qq群
							groupId = uri.getQueryParameter("groupId");
							if(StringUtils.isEmpty(groupId))
							{
								Logger.error("Activity_Scheme","invalid groupId");
								exitToMain();
								return;
							}
							// After login, code 3 resumes startQqGroupAuth using the groupId kept
							// in the field.
							boolean isLogined = LoginHelper.checkLogin(this, LoginHelper.buildJsonString("_fromView", "9"));
							if(isLogined)
							{
								startQqGroupAuth();
							}
							else
							{
								KasConfigManager.getInstance().pendingLoginAction = 3;
							}

						} else if (type.equals("qqauthPush")) {//授权qq的push
							boolean isLogined = LoginHelper.checkLogin(this, LoginHelper.buildJsonString("_fromView", "9"));
							if(isLogined)
							{
								LiveAuthManager.getInstance().authorizePush(this, null);
							}
							else
							{
								// When login completes, code 4 is handled by posting a bus event
								// instead of calling authorizePush.
								KasConfigManager.getInstance().pendingLoginAction = 4;
							}

						}else
						{
							// An unknown host sends the user to the main screen rather than
							// leaving a blank activity.
							Logger.error("Activity_Scheme","not support type ="+type);
							exitToMain();
						}
						Logger.info("Activity_Scheme","onCreate ----->");
					}
				}
			}
		}
		else
		{
			Logger.error("Activity_Scheme","intent is null!");
			finish();
		}
	}
	/**
	 * Used for every bad parameter and unknown host once a scheme has been accepted; it finishes
	 * and then brings the main activity forward.
	 */
	private void exitToMain()
	{
		finish();
		launchMainActivity();
	}
	@Override
	protected void onResume()
	{
		Logger.debug("Activity_Scheme","onResume mbFirst="+firstResume);
		super.onResume();
		EventTracker.onResume(this);
		if(firstResume)
			firstResume = false;
		else
		{
			// Second and later resumes always finish; finishOnResume only decides whether the main
			// screen is started as well.
			finish();
			if(finishOnResume)
				launchMainActivity();
		}
	}

	@Override
	protected void onDestroy() {
		Logger.error("Activity_Scheme", "onDestroy");
		// Balances the registration made in onCreate so that bus events stop reaching a destroyed
		// activity.
		RxBusHelper.unregister(this);
		super.onDestroy();
	}

	@Override
	protected void onPause()
	{
		Logger.debug("Activity_Scheme","onPause");
		super.onPause();
		EventTracker.onPause(this);
	}
	private void launchMainActivity()
	{
		Intent i = new Intent();
		i.setAction(Intent.ACTION_MAIN);
		i.addCategory(Intent.CATEGORY_LAUNCHER);
		i.setComponent(new ComponentName(this,MiroRoTV.class));
		// The launcher action and category, together with these flags, start the main activity in
		// a new task if needed and clear activities above an instance that is already running.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(i);
	}

	//登录成功后继续执行因未登录而挂起的操作
	@Subscribe
	public void onMessageEvent(RefreshEvent event) {
		// Only type 0 events whose data is Boolean true go on. Each pending code is reset to -1
		// before its action runs, so a repeated event does not run the action twice.
		if (isFinishing())return;
		if (event.type != 0)return;
		if (event.data instanceof Boolean && ((Boolean) event.data)){
			if(KasConfigManager.getInstance().pendingLoginAction == 1)
			{
				KasConfigManager.getInstance().pendingLoginAction = -1;
				Navigator.openMicRoom(this, pendingMicRoomId,pendingKey,pendingSs,pendingFromSource);
			} else if(KasConfigManager.getInstance().pendingLoginAction == 2)
			{
				KasConfigManager.getInstance().pendingLoginAction = -1;
				startLiveAuth();
			}
			else if(KasConfigManager.getInstance().pendingLoginAction == 3)
			{
				KasConfigManager.getInstance().pendingLoginAction = -1;
				startQqGroupAuth();
			}
			else if(KasConfigManager.getInstance().pendingLoginAction == 4)
			{
				KasConfigManager.getInstance().pendingLoginAction = -1;
				RxBusHelper.post(new RefreshEvent(44, null));
			}
		}

	}

	private void startLiveAuth() {
		// Both outcomes reply by starting a VIEW intent on schemeTarget and then finish. If no app
		// can handle the reply URI, nothing is started but the activity still finishes.
		LiveAuthManager.getInstance().authorizeLive(this, forceAuth, new AuthCallback() {
			@Override
			public void onSuccess(boolean isCache, String uid, String token, String expireTime, String name, String icon) {
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				if (TextUtils.isEmpty(schemeTarget)) {
					schemeTarget = "chushoutvrec://recReqQAuthLive";
				}
				// state=1 marks the success reply and onFailure sends state=2. The uid, token,
				// expiry, nickname and avatar are URI-encoded, while isCache is written as true or
				// false.
				intent.setData(Uri.parse(schemeTarget + "?isCache=" + isCache	+ "&state=1&uid="
						+ Uri.encode(uid) + "&token=" + Uri.encode(token) + "&secret=" + "&expireTime=" + Uri.encode(expireTime)
						+ "&nickname=" + Uri.encode(name) + "&avatar=" + Uri.encode(icon)));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				if (NetworkUtils.canHandleIntent(Activity_Scheme.this, intent)) {
					Activity_Scheme.this.startActivity(intent);
				}
				Activity_Scheme.this.finish();
			}
			@Override
			public void onFailure(String error) {
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				if (TextUtils.isEmpty(schemeTarget)) {
					schemeTarget = "chushoutvrec://recReqQAuthLive";
				}
				intent.setData(Uri.parse(schemeTarget + "?state=2&error=" + error));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				if (NetworkUtils.canHandleIntent(Activity_Scheme.this, intent)) {
					Activity_Scheme.this.startActivity(intent);
				}
				Activity_Scheme.this.finish();
			}
		});
	}

	private void startQqGroupAuth() {
		// Authorizes without forcing. Success opens the group chat for the groupId from the link
		// and failure shows a toast; neither path finishes the activity, which is left to
		// onResume.
		LiveAuthManager.getInstance().authorizeQq(this, false, new AuthCallback() {
			@Override
			public void onSuccess(boolean isCache, String uid, String token, String expireTime, String name, String icon) {
				Navigator.startGroupChat(activity, groupId, null, null);
			}
			@Override
			public void onFailure(String error) {
				ToastUtils.show(activity, R.string.STR_UPDATE_SNSFAIL);
			}
		});
	}


}
