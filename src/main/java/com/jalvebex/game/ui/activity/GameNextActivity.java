/*
 * Shows a secondary H5 page in a HotelView, loading the url passed in the intent and showing a
 * title bar only when a title extra is given. It tells the page when it closes, through
 * onCSGClosePage, and when it is shown again, through onCSGpageRefresh. It sets result code 77 on
 * close and on destroy.
 */
package com.jalvebex.game.ui.activity;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvebex.game.R;
import com.jalvebex.game.mgr.StatusMgr;
import com.jalvebex.game.ui.base.BaseActivity;
import com.jalvebex.game.ui.view.HotelView;

import org.json.JSONException;
import org.json.JSONObject;

import tv.miroro.zues.utils.AppUtils;
import tv.miroro.zues.utils.Utils;

public class GameNextActivity extends BaseActivity
{
	HotelView hotelView;
	private boolean skipNextRefresh = false;//第二次加载的时候，第一次不执行刷新

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		String url = getIntent().getStringExtra("url");
		String title = getIntent().getStringExtra("title");
		setContentView(R.layout.activity_game_next);

		RelativeLayout rltitle = (RelativeLayout) findViewById(R.id.rltitle);
		boolean hasTitle = !Utils.isEmpty(title);
		// Without a title the bar is hidden, and on Lollipop and later the layout also extends
		// under the status bar, so the page fills the screen.
		if (!hasTitle) //没有标题
		{
			if (rltitle != null) rltitle.setVisibility(View.GONE);
		}
		else
		{
			((TextView) findViewById(R.id.title_name)).setText(title);
			((ImageView) findViewById(R.id.back_icon)).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// The back icon notifies the page before finishing, as the hardware back key
					// does.
					closePage();
					GameNextActivity.this.finish();
				}
			});
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			Window window = getWindow();
			// The translucent flags are cleared so the window draws the bar background itself,
			// here in a transparent colour, with light-status-bar icons over the page.
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
							| WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			// 设置状态栏字体颜色
			int visibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
			if (!hasTitle)
			{
				visibility |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
			}
			window.getDecorView().setSystemUiVisibility(visibility);
			int flags = WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS;
			window.addFlags(flags);
			window.setStatusBarColor(Color.TRANSPARENT);
		}
		else
		{
			AppUtils.setTranslucentStatus(this);
		}

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		hotelView = (HotelView) findViewById(R.id.web_next_h5);
		hotelView.getWebService().getWebView().setLayerType(View.LAYER_TYPE_HARDWARE, null);
		hotelView.loadUrl(url);
		// Set after the first load, so the onResume that follows creation skips the refresh call
		// for a page that has just loaded.
		skipNextRefresh = true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// While StatusMgr reports playing, back is consumed and the page stays open; otherwise
			// the page is told it is closing and the default handling runs.
			if (StatusMgr.getInstance().isPlaying())
				return true;
			closePage();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 页面关闭提示
	 */
	private void closePage()
	{
		setResult(77);
		//调用h5已关闭
		JSONObject object = new JSONObject();
		try
		{
			// The page receives {"type":"2"} as a quoted string argument to onCSGClosePage.
			object.put("type", "2");
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		String format = String.format("javascript:onCSGClosePage('%s')", object.toString());
		hotelView.getWebService().loadUrl(format);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Every resume except the first after onCreate asks the page to refresh, for example on
		// returning from another activity.
		if (!skipNextRefresh)
			hotelView.getWebService().loadUrl("javascript:onCSGpageRefresh()");
		skipNextRefresh = false;

		if (hotelView.getWebService().getWebView() != null)
		{
			// Timers are resumed here, but onPause leaves them running.
			hotelView.getWebService().getWebView().resumeTimers();
			hotelView.getWebService().getWebView().onResume();
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		hotelView.destroy();
		hotelView = null;
		setResult(77);

	}
}
