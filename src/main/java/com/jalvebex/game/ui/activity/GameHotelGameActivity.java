/*
 * Hosts an H5 game in a GameView and loads it either from the remote start URL or from a locally
 * cached package. onCreate registers with the RxBus, builds the base views, wires the GameView's
 * JS bridge to this activity and then opens the game. Bus events then drive the loading overlay
 * and push voice volumes into the page. The web content's lifecycle follows the activity through
 * onResume and onPause, and onDestroy tears down the view before unregistering from the bus.
 */
package com.jalvebex.game.ui.activity;

import android.os.Bundle;
import android.view.View;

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
import com.jalvebex.game.ui.view.GameView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.miroro.zues.bus.RxBusHelper;
import com.hwangjr.rxbus.annotation.Subscribe;
import tv.miroro.zues.utils.Utils;

public class GameHotelGameActivity extends BaseGameActivity
{
	private GameView gameView;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with the unregister in onDestroy; the two @Subscribe handlers below only receive
		// events while this registration holds.
		RxBusHelper.register(this);
		setContentView(R.layout.activity_game);

		initView();
		gameView = (GameView) findViewById(R.id.web_game_view);
		// The bridge is wired before openQuitPage, because openQuitPage calls loadGame on this
		// view.
		gameView.setJsCallNative(this);
		openQuitPage();
	}

	/**
	 * 打开本大厅游戏
	 */
	private void openQuitPage()
	{
		// With no local package path the game loads straight from the start URL held by StatusMgr;
		// otherwise the package is fetched first and the download callback picks the URL.
		if (Utils.isEmpty(mGameBean.csghLocalUri))
		{
			//本地没有缓存
			String gameUrl = StatusMgr.getInstance().getGame().csghStartGameUrl;
			gameView.loadGame(mGameBean.csghGameId, mGameBean.csghLaunchMode, mGameBean.csghWebGameVersion, gameUrl);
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
					// Download callbacks can arrive after the user has left, so each one checks
					// isFinishing before touching views.
					if (!isFinishing() && (mTvProgress != null))
						mTvProgress.setText(mContext.getString(R.string.game_game_download_progress, progress));
				}

				@Override
				public void onSuccess()
				{
					if (!isFinishing())
					{
						ILog.i("GameCahceTask, GameHotelGame callback success, start load game");
						if (gameView != null)
						{
							// On success the game is loaded from the local package path, turned
							// into a file URL by GameCacheUtils.
							String gameUrl = GameCacheUtils.toFileUrl(mGameBean.csghLocalUri);
							ILog.i("GameCahceTask, GameHotelGame callback success, url=" + gameUrl);
							gameView.loadGame(mGameBean.csghGameId, mGameBean.csghLaunchMode, mGameBean.csghWebGameVersion, gameUrl);
						}
					}
				}

				@Override
				public void onFailure()
				{
					if (!isFinishing())
					{
						ILog.d(TAG + ", GameHotelGameActivity download h5 resources, failed");
						if (gameView != null)
						{
							// A failed download falls back to the same remote start URL as the
							// no-cache path, so the game still opens.
							String gameUrl = StatusMgr.getInstance().getGame().csghStartGameUrl;
							gameView.loadGame(mGameBean.csghGameId, mGameBean.csghLaunchMode, mGameBean.csghWebGameVersion, gameUrl);
						}
					}
				}
			};

			GameUpdateInfo gameUpdateInfo = new GameUpdateInfo();
			gameUpdateInfo.mPackageVersionCode = Utils.parseInt(mGameBean.csghPackageVersionCode);
			gameUpdateInfo.mPackageUrl = mGameBean.csghPackageUri;
			gameUpdateInfo.mLocalUrl = mGameBean.csghLocalUri;
			ILog.i("GameCahceTask, gameUpdateInfo.mPackageVersionCode=" + gameUpdateInfo.mPackageVersionCode + ",gameUpdateInfo.mPackageUrl=" + gameUpdateInfo.mPackageUrl + "gameUpdateInfo.mLocalUrl" + gameUpdateInfo.mLocalUrl);
			// The result comes back only through the callback above; nothing is loaded here until
			// it fires.
			GameDownloadMgr.getInstance().startDownload(gameUpdateInfo, callback);
		}
	}

	/*
     *游戏进度开始
     */
	@Subscribe
	public void onMessageEvent(GameH5Event gameEvent)
	{
		if (this.isFinishing())
			return;

		// Type 1 hides the loading overlay and stops the spinner. Type 2 writes its value, such as
		// 40, into the progress text through game_game_load_progress. Other types are ignored.
		if (gameEvent.type == 1)
		{
			if (mProgressLayout != null)
				mProgressLayout.setVisibility(View.GONE);
			if (mWaitProgress != null)
				mWaitProgress.stop();
		}
		else if (gameEvent.type == 2)
		{
			if (mTvProgress != null)
				mTvProgress.setText(mContext.getString(R.string.game_game_load_progress, gameEvent.value));
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// gameView is assigned in onCreate, so it is set before any resume or pause reaches these
		// calls.
		gameView.getWebService().onResume();
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		gameView.getWebService().onPause();
	}

	@Override
	protected void onDestroy()
	{
		if (gameView != null)
		{
			// The view is destroyed before the bus unregister, and the bus handlers above return
			// early once isFinishing is true.
			gameView.destroy();
		}

		RxBusHelper.unregister(this);
		super.onDestroy();
	}

	/**
	 * VolumeChangedEvent 声音变化
	 */
	@Subscribe
	public void onMessageEven(VolumeChangedEvent event)
	{
		if (this.isFinishing())
			return;

		// Each VolumeBean becomes an object in a volumeUpdate array; two speakers give
		// {"volumeUpdate":[{...},{...}]}. The JSON text is passed to the page's
		// onCSUserVolumeUpdate as a quoted string, and a null or empty volume array sends nothing.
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
				if (gameView != null)
				{
					gameView.loadUrl(String.format("javascript:onCSUserVolumeUpdate('%s')", stringValue));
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
		// The play button only dismisses the dialog and keeps the game running; quit dismisses it,
		// finishes this activity and then calls HttpMgr's quitPlayground.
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
