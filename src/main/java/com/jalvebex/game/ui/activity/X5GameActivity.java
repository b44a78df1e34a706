/*
 * Runs an H5 game in one X5WebView held in a static field, so the same instance can outlive one
 * activity and be reattached by the next. onCreate attaches the view to the game container with
 * the MiroRoGameJS bridge, then takes the game URL either straight from StatusMgr or after a
 * package download. Each load goes through reportGameResult, which sends a feedback call, loads
 * the URL and arms a 15 second check. If the page has not reported entering the game by then, the
 * web view is rebuilt and the load retried, at most twice. Bus events update the loading overlay,
 * mark the game as entered and forward voice volumes to the page.
 */
package com.jalvebex.game.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;

import com.jalvebex.game.ILog;
import com.jalvebex.game.R;
import com.jalvebex.game.bean.GameUpdateInfo;
import com.jalvebex.game.bean.VolumeBean;
import com.jalvebex.game.event.GameH5Event;
import com.jalvebex.game.event.VolumeChangedEvent;
import com.jalvebex.game.mgr.HttpMgr;
import com.jalvebex.game.mgr.StatusMgr;
import com.jalvebex.game.toolkit.download.DownloadCallback;
import com.jalvebex.game.toolkit.download.GameDownloadMgr;
import com.jalvebex.game.toolkit.gamecache.GameCacheUtils;
import com.jalvebex.game.ui.dialog.GameCheckExitDialog;
import com.jalvebex.game.web.MiroRoGameJS;
import com.jalvebex.game.x5.X5WebView;

import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.miroro.zues.bus.RxBusHelper;
import tv.miroro.zues.toolkit.rx.RxExecutor;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.thread.EventThread;
import tv.miroro.zues.utils.Utils;

public class X5GameActivity extends BaseGameActivity
{
	/**
	 * Static, so every instance of this activity shares it; resetWebView replaces it, and
	 * onDestroy detaches it without clearing the field.
	 */
	private static X5WebView webView = null;
	/**
	 * Remaining automatic reloads, decremented only by the timer in reportGameResult.
	 */
	private int retryCount = 2;

	private RelativeLayout gameContainer = null;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		RxBusHelper.register(this);
		setContentView(R.layout.actvity_test_x5);

		gameContainer = (RelativeLayout) findViewById(R.id.web_game_relative);

		initView();

		// A view left by an earlier instance is reused; only when none exists is a new one built,
		// with the application context.
		if (webView == null)
			webView = new X5WebView(getApplicationContext(), null);
		initWebView();

		openQuitPage();
	}

	/**
	 * 打开本大厅游戏
	 */
	private void openQuitPage()
	{
		// With no local package path the start URL is loaded at once; otherwise the download
		// callback picks the URL.
		if (Utils.isEmpty(mGameBean.csghLocalUri))
		{
			//本地没有缓存
			if (mTvProgress != null)
				mTvProgress.setText(mContext.getString(R.string.game_game_start_load));
			if (webView != null)
			{
				String gameUrl = StatusMgr.getInstance().getGame().csghStartGameUrl;
				reportGameResult(gameUrl);
			}
		}
		else
		{
			//本地有缓存,需要下载
			DownloadCallback callback = new DownloadCallback()
			{
				@Override
				public void onStart()
				{
				}

				@Override
				public void onProgress(int progress)
				{
					if (!X5GameActivity.this.isFinishing() && (mTvProgress != null))
						mTvProgress.setText(mContext.getString(R.string.game_game_download_progress, progress));
				}

				@Override
				public void onSuccess()
				{
					if (!X5GameActivity.this.isFinishing())
					{
						ILog.i("GameCahceTask, X5 callback success, start load game");
						if (mTvProgress != null)
							mTvProgress.setText(mContext.getString(R.string.game_game_start_load));
						if (webView != null)
						{
							// The downloaded package is opened from its local path as a file URL.
							String gameUrl = GameCacheUtils.toFileUrl(mGameBean.csghLocalUri);
							reportGameResult(gameUrl);
						}
					}
				}

				@Override
				public void onFailure()
				{
					if (!X5GameActivity.this.isFinishing())
					{
						if (mTvProgress != null)
							mTvProgress.setText(mContext.getString(R.string.game_game_start_load));
						if (webView != null)
						{
							// A failed download falls back to the remote start URL, so the game
							// still loads.
							String gameUrl = StatusMgr.getInstance().getGame().csghStartGameUrl;
							reportGameResult(gameUrl);
						}
					}
				}
			};

			GameUpdateInfo gameUpdateInfo = new GameUpdateInfo();
			gameUpdateInfo.mPackageVersionCode = Utils.parseInt(mGameBean.csghPackageVersionCode);
			gameUpdateInfo.mPackageUrl = mGameBean.csghPackageUri;
			gameUpdateInfo.mLocalUrl = mGameBean.csghLocalUri;
			ILog.i("GameCahceTask, gameUpdateInfo.mPackageVersionCode=" + gameUpdateInfo.mPackageVersionCode + ",gameUpdateInfo.mPackageUrl=" + gameUpdateInfo.mPackageUrl + "gameUpdateInfo.mLocalUrl" + gameUpdateInfo.mLocalUrl);
			GameDownloadMgr.getInstance().startDownload(gameUpdateInfo, callback);
		}
	}

	private void reportGameResult(final String gameUrl)
	{
		// If a load is already in flight, it is stopped and its pending 15 second check is
		// cancelled, so only the newest load can trigger a retry.
		if (mIsAdded)
		{
			webView.stopLoading();
			if (mDisposable != null)
			{
				mDisposable.dispose();
				mDisposable = null;
			}
			mIsAdded = false;
		}

		ILog.i("initX5Game gameUrl=" + gameUrl);
		// Feedback is sent on every call, retries included, with game and user fields read from
		// StatusMgr at the time of the call.
		HttpMgr.getInstance().sendFeedback("gameId", StatusMgr.getInstance().getGame().csghGameId, "type", 14,
				"gameMode", StatusMgr.getInstance().getGame().csghLaunchMode, "_xappkey", StatusMgr.getInstance().getGame().csghXappkey, "accessToken", StatusMgr.getInstance().getUser().accessToken, "_xappVersion", "10601",
				"csGroupId", StatusMgr.getInstance().getUser().csGroupId, "isRestored", StatusMgr.getInstance().getGame().csghIsRestored, "_gameRoomId", StatusMgr.getInstance().getUser().gameRoomId, "_gameLevel", StatusMgr.getInstance().getGame().csghGameLevel);

		webView.loadUrl(gameUrl);
		// A view just rebuilt by resetWebView has not had onResume called, so it is resumed here
		// only while the activity is in the foreground.
		if (webView != null && mIsResumed)
		{
			webView.onResume();
			webView.resumeTimers();
		}
		mIsAdded = true;
		// Fires once on the main thread after 15 seconds. With retryCount at 2, a game that never
		// enters is loaded three times: the first load, then two retries leaving the count at 1
		// and then 0, after which the check does nothing.
		mDisposable = RxExecutor.postDelayed(null, EventThread.MAIN_THREAD, 15L, TimeUnit.SECONDS, new Runnable()
		{
			@Override
			public void run()
			{
				if (X5GameActivity.this.isFinishing())
				{
					return;
				}
				// mEnterGame is set by a type 1 GameH5Event; once it is true, the check stops
				// retrying.
				if (!mEnterGame && retryCount > 0)
				{
					//未进入游戏,要去重试
					resetWebView();
					reportGameResult(gameUrl);
					retryCount--;
				}
			}
		});
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if (webView != null)
		{
			webView.onResume();
			webView.resumeTimers();

		}
		mIsResumed = true;
	}

	@Override
	protected void onPause()
	{
		// Cleared before super.onPause, so a load started from now on leaves a rebuilt view paused
		// until the next onResume.
		mIsResumed = false;
		super.onPause();
		if (webView != null)
		{
			webView.onPause();
			webView.pauseTimers();
		}
	}

	@Override
	protected void onDestroy()
	{
		if (webView != null)
		{
			// The shared view is removed from this activity's layout and emptied with a tiny HTML
			// page, and the bridge bound to this activity is removed, so a later instance can
			// reattach the same view.
			ViewParent parent = webView.getParent();
			if (parent != null)
			{
				((ViewGroup) parent).removeView(webView);
			}
			webView.loadData("<a></a>", "text/html", "utf-8");
			webView.removeJavascriptInterface("MiroRoGameJS");
		}
		RxBusHelper.unregister(this);
		super.onDestroy();
	}

	private void initWebView()
	{
		if (webView != null)
		{
			// A view can have only one parent, so it is detached from any earlier container first.
			ViewParent parent = webView.getParent();
			if (parent != null)
			{
				ILog.i("onCreate should not here");
				((ViewGroup) parent).removeView(webView);
			}
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			if (gameContainer != null)
			{
				// Index 0 places the web view behind the container's other children.
				gameContainer.addView(webView, 0, layoutParams);
			}
		}
		// A new bridge is built on each call, bound to this activity and the current view. webView
		// must be non-null here, and both callers ensure that it is.
		MiroRoGameJS miroRoGameJS = new MiroRoGameJS(this, webView);
		miroRoGameJS.setJsCallNative(this);
		webView.addJavascriptInterface(miroRoGameJS, "MiroRoGameJS");
	}

	private void resetWebView()
	{
		ILog.i("resetX5WebView");
		// The old view loses its page, JavaScript, history, bridge and child views and is dropped;
		// a fresh one replaces the static field and initWebView attaches it.
		if (webView != null)
		{
			ViewParent parent = webView.getParent();
			if (parent != null)
			{
				((ViewGroup) parent).removeView(webView);
			}
			webView.loadData("<a></a>", "text/html", "utf-8");
			webView.stopLoading();
			webView.getSettings().setJavaScriptEnabled(false);
			webView.clearHistory();
			webView.clearView();
			webView.removeJavascriptInterface("MiroRoGameJS");
			webView.removeAllViews();
			webView = null;
		}
		webView = new X5WebView(getApplicationContext(), null);
		initWebView();
	}

	/*
	*游戏进度开始
	 */
	@Subscribe
	public void onMessageEvent(GameH5Event gameEvent)
	{
		if (this.isFinishing())
			return;

		// Type 1 also sets mEnterGame, which stops the retry check in reportGameResult. Type 2
		// shows a load percentage such as 40.
		if (gameEvent.type == 1)
		{
			if (mProgressLayout != null)
				mProgressLayout.setVisibility(View.GONE);
			if (mWaitProgress != null)
				mWaitProgress.stop();
			mEnterGame = true;
		}
		else if (gameEvent.type == 2)
		{
			if (mTvProgress != null)
				mTvProgress.setText(mContext.getString(R.string.game_game_load_progress, gameEvent.value));
		}
	}

	/**
	 * VolumeChangedEvent 声音变化
	 */
	@Subscribe
	public void onMessageEven(VolumeChangedEvent event)
	{
		if (this.isFinishing())
			return;

		// Builds {"volumeUpdate":[...]} with one object per VolumeBean and passes it to the page
		// as a quoted string; null or empty arrays send nothing.
		if (event.getVolumes() != null && event.getVolumes().length > 0)
		{
			JSONObject value = new JSONObject();
			try
			{
				VolumeBean[] volumeBeen = event.getVolumes();
				JSONArray array = new JSONArray();
				for (VolumeBean bean : volumeBeen)
				{
					JSONObject volumeObject = new JSONObject();
					ILog.d("openUid " + bean.openUid);
					volumeObject.put("openUid", bean.openUid);
					volumeObject.put("self", bean.self);
					volumeObject.put("volume", bean.volume);
					array.put(volumeObject);
				}
				value.put("volumeUpdate", array);
				String stringValue = value.toString();
				ILog.d("string value " + value.toString());
				if (webView != null)
				{
					webView.loadUrl(String.format("javascript:onCSUserVolumeUpdate('%s')", stringValue));
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void normalQuit()
	{
		// Play only dismisses the dialog; quit dismisses it, finishes this activity and then calls
		// HttpMgr's quitPlayground.
		new GameCheckExitDialog(mContext).setOnPlayClickListener(new GameCheckExitDialog.OnExitClickListener()
		{
			@Override
			public void onExit(GameCheckExitDialog dialog)
			{
				dialog.dismiss();
			}
		}).setOnQuitClickListener(new GameCheckExitDialog.OnExitClickListener()
		{
			@Override
			public void onExit(GameCheckExitDialog dialog)
			{
				dialog.dismiss();
				finish();
				HttpMgr.getInstance().quitPlayground();
			}
		}).show();
	}
}
