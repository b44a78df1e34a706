/*
 * Shows an about screen for the current game. After inflating the layout and binding its views, it
 * asks the server for the game's info using the game id and launch mode held by StatusMgr. It
 * parses the response and fills in the icon, title, name, formatted version and description. The
 * back icon closes the screen.
 */
package com.jalvebex.game.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvebex.game.ILog;
import com.jalvebex.game.R;
import com.jalvebex.game.bean.AboutInfoBean;
import com.jalvebex.game.mgr.HttpMgr;
import com.jalvebex.game.mgr.StatusMgr;
import com.jalvebex.game.ui.base.BaseActivity;
import com.jalvebex.game.utils.CheckUtils;
import com.jalvebex.game.utils.ParseUtils;

import tv.miroro.zues.utils.AppUtils;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;

public class AboutGameActivity extends BaseActivity {
	private FrescoThumbnailView iconView;
	private TextView titleView;
	private TextView nameView;
	private TextView versionView;
	private ImageView backButton;
	private TextView descView;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aboutgame);
		AppUtils.setupActivityWindow(this);
		// Views are bound before the request so the response handler finds them set.
		initViews();
		requestAboutInfo();
	}

	private void initViews() {
		iconView = (FrescoThumbnailView)findViewById(R.id.gameabout_icon);
		titleView = (TextView)findViewById(R.id.game_tittle_name);
		nameView = (TextView)findViewById(R.id.gameabout_name);
		versionView = (TextView)findViewById(R.id.gameabout_version);
		descView = (TextView)findViewById(R.id.gameabout_desc);
		backButton = (ImageView)findViewById(R.id.game_back_icon);
		backButton.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void requestAboutInfo() {
		HttpMgr.getInstance().getSimpleInfo(new HttpMgr.HttpCallback() {
			@Override
			public void onResponse(String response) {
				// Empty responses and unparsable results return early, leaving the views
				// unchanged.
				if (CheckUtils.isEmpty((Object)response)) {
					return;
				}
				ILog.debug(response);
				AboutInfoBean infoBean = ParseUtils.parseAboutInfo(response);
				if (CheckUtils.isEmpty(infoBean)) {
					return;
				}
				// Views are not updated once the activity is finishing.
				if (!isFinishing()) {
					showAboutInfo(infoBean);
				}
			}
		}, StatusMgr.getInstance().getGame().csghGameId, StatusMgr.getInstance().getGame().csghLaunchMode);
	}

	private void showAboutInfo(AboutInfoBean bean) {
		iconView.loadImage(bean.icon, R.drawable.game_sdk_group);
		titleView.setText(bean.title);
		nameView.setText(bean.gameName);
		// The version is inserted into the game_aboutgame_version format string.
		String versionInfo = String.format(getString(R.string.game_aboutgame_version), bean.gameVersion);
		versionView.setText(versionInfo);
		descView.setText(bean.desc);
	}
}
