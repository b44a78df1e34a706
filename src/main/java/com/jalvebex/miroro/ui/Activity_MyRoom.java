/*
 * Shows a user's room page. It checks that the app is initialized and that a user id was passed,
 * shows a loading state, then requests room info over HTTP with that id and the passed data
 * string. On success the parsed Playlist becomes the PlayerState's play source and a
 * UserSpaceFragment is added once; later loads refresh it instead. On failure an empty state is
 * shown, with an icon chosen from its message. A bus message can trigger a reload, and one error
 * type turns the empty state into an unsubscribe button.
 */
package com.jalvebex.miroro.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvebex.miroro.MiroRoTVApp;
import com.jalvebex.miroro.R;
import com.jalvebex.miroro.base.bus.BusProvider;
import com.jalvebex.miroro.base.bus.events.MessageEvent;
import com.jalvebex.miroro.base.bus.events.RefreshSubscribeEvent;
import com.jalvebex.miroro.data.Playlist;
import com.jalvebex.miroro.constants.ParserRet;
import com.jalvebex.miroro.constants.RoomInfo;
import tv.miroro.zues.widget.kpswitch.util.KeyboardUtil;
import com.jalvebex.miroro.myhttp.MyHttpHandler;
import com.jalvebex.miroro.myhttp.MyHttpMgr;
import com.jalvebex.miroro.myhttp.Parser_Room;
import com.jalvebex.miroro.player.PlayerState;
import com.jalvebex.miroro.utils.SystemBarUtil;
import com.jalvebex.miroro.utils.AppUtils;
import com.jalvebex.miroro.utils.KasLog;
import com.jalvebex.miroro.utils.KasUtil;
import com.jalvebex.miroro.utils.T;
import com.jalvebex.miroro.view.fragment.user.UserSpaceFragment;
import com.jalvebex.miroro.widget.MyLoadingImageView;
import com.jalvebex.miroro.widget.photoview.PhotoViewPager;
import com.jalvebex.miroro.widget.timeline.PhotoGallery;
import com.squareup.otto.Subscribe;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.WindowFeature;
import org.json.JSONObject;

@EActivity
@WindowFeature({ Window.FEATURE_NO_TITLE })
public class Activity_MyRoom extends Activity_Base
{
	private RelativeLayout rootLayout;
	private FrameLayout fragmentContainer;
	private View overlayView;
	private ImageView backIcon;
	// Extra string copied into playerHelper.fromInfo, which is then sent with both the room
	// request and the unsubscribe request.
	@Extra
	String dataInfo;
	// Holds the loaded Playlist as its play source, which getRoomInfo reads; it is released and
	// set to null in onDestroy.
	private PlayerState playerHelper;
	private PhotoViewPager expandedImagePager;
	// Added to the fragment container on the first successful load; once non-null, later loads
	// call refreshData on it instead of adding another.
	private UserSpaceFragment userSpaceFragment = null;
	private LinearLayout titleLayout;
	// Required extra: an empty value finishes the page in onCreate. It is the id passed to
	// loadRoom and to the unsubscribe request.
	@Extra
	public String userId = null;

	/*--------主页没有数据时现实样式---------------*/
	protected ImageView emptyImage = null;
	protected TextView emptyText = null;
	protected MyLoadingImageView loadingImage = null;
	protected View emptyView = null;
	// Set when an unsubscribe request starts and cleared on success or failure, so repeated taps
	// on the unsubscribe text send one request at a time.
	private boolean subscribing = false;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// When the app's global state is not ready, for example after the process was restarted in
		// the background, the page closes instead of loading.
		if (!MiroRoTVApp.mbInited)
		{
			KasLog.debug(tag, "killed in background!!!!!!");
			finish();
		}
		else
		{
			// Order matters: showLoading toggles views, so initViews must run after the layout is
			// set and before showLoading.
			BusProvider.register(this);
			super.setContentView(R.layout.activity_fragment_video);
			initViews();
			showLoading();
			if (KasUtil.isEmpty(userId))
			{
				KasLog.debug(tag, "invalid param mUserid=" + userId);
				finish();
			}
			else
			{
				// playerHelper must exist before loadRoom, which reads playerHelper.fromInfo when
				// building the request.
				if (playerHelper == null)
				{
					playerHelper = new PlayerState();
				}
				playerHelper.fromInfo = dataInfo;
				loadRoom(userId);
			}
		}
	}

	public void initViews()
	{
		rootLayout = (RelativeLayout) findViewById(R.id.rlRoot);
		// The empty view's icon, text and spinner, and the title bar's back icon, are found under
		// their parents. showLoading and showEmptyState rely on all of them being set.
		fragmentContainer = (FrameLayout) rootLayout.findViewById(R.id.fl_fragment);
		emptyView = rootLayout.findViewById(R.id.rl_empty);
		emptyImage = (ImageView) emptyView.findViewById(R.id.iv_empty);
		emptyText = (TextView) emptyView.findViewById(R.id.tv_empty);
		titleLayout = (LinearLayout) rootLayout.findViewById(R.id.rl_title);
		backIcon = (ImageView) titleLayout.findViewById(R.id.back_icon);
		backIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});
		loadingImage = (MyLoadingImageView) emptyView.findViewById(R.id.iv_loading);
		expandedImagePager = (PhotoViewPager) findViewById(R.id.expanded_image);
	}

	@Override
	protected void onDestroy()
	{
		KasLog.info(tag, "onDestroy");
		if (playerHelper != null)
		{
			// The player state is released before it is dropped; view references are cleared
			// afterwards and super.onDestroy runs last.
			playerHelper.release();
			playerHelper = null;
		}
		BusProvider.unregister(this);
		userSpaceFragment = null;
		userId = null;
		emptyImage = null;
		emptyText = null;
		loadingImage = null;
		emptyView = null;
		rootLayout = null;
		fragmentContainer = null;
		backIcon = null;
		titleLayout = null;
		overlayView = null;
		super.onDestroy();
	}

	@Subscribe
	public void onMessageEvent(MessageEvent event)
	{
		// Events that arrive while the page is closing are dropped. Only type 54 is handled, by
		// reloading the room for the same user id; every other type is ignored.
		if (isFinishing())
		{
			return;
		}
		switch (event.type)
		{
			case 54:{
				loadRoom(userId);
				break;
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		// Stays false if dispatch throws, because the exception is swallowed and the touch is then
		// reported as unhandled.
		boolean bRet = false;
		try
		{
			if (ev.getAction() == MotionEvent.ACTION_DOWN)
			{
				View v = getCurrentFocus();
				if (shouldHideKeyboard(ev, v))
				{
					KeyboardUtil.hideKeyboard(this);
				}
			}
			bRet = super.dispatchTouchEvent(ev);
		}
		catch (Exception e)
		{
		}
		return bRet;
	}

	public PlayerState getPlayerState()
	{
		return playerHelper;
	}

	/**
	 * The room this page shows (its id and title) once it is loaded; null before.
	 */
	public RoomInfo getRoomInfo()
	{
		if (playerHelper == null || playerHelper.getPlaySource() == null || playerHelper.getPlaySource().info == null)
		{
			return null;
		}
		RoomInfo room = new RoomInfo();
		room.roomId = playerHelper.getPlaySource().info.roomId;
		room.title = playerHelper.getPlaySource().info.title;
		return room;
	}

	/**
	 * This page plays nothing, so there is no playback to pause.
	 */
	public void pausePlayback()
	{
	}

	// Only the vertical span is tested, in window coordinates. Example: for an EditText with top
	// 200 and height 80, a touch with y strictly between 200 and 280 keeps the keyboard, while y
	// of 200 or 300 hides it. A touch beside the field at the same height also keeps it.
	private boolean shouldHideKeyboard(MotionEvent event, View v)
	{
		if (v != null && (v instanceof EditText))
		{
			int[] l = {0, 0};
			v.getLocationInWindow(l);
			int top = l[1], bottom = top + v.getHeight();
			return !(event.getY() > top && event.getY() < bottom);
		}
		// No EditText has focus, so the keyboard can be hidden.
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back first closes a visible overlay and consumes the key. Only when there is no visible
		// overlay does the photo pager get a chance.
		if (keyCode == KeyEvent.KEYCODE_BACK && overlayView != null
				&& overlayView.getVisibility() == View.VISIBLE)
		{
			overlayView.setVisibility(View.GONE);
			return true;
		}
		else if (keyCode == KeyEvent.KEYCODE_BACK && (expandedImagePager != null) && (expandedImagePager.isShown()))
		{
			// The pager closes the photo shown by either adapter (a tap on the current photo).
			if (expandedImagePager.handleBack())
			{
				return true;
			}
		}
		// Reached when the pager declines the key or no back case applies.
		return super.onKeyDown(keyCode, event);
	}

	private void loadRoom(final String roomId)
	{
		// Without a network no request is sent. The no-network text also makes showEmptyState pick
		// the no-wifi icon.
		if (AppUtils.isNetworkAvailable())
		{
			MyHttpMgr.getInstance().getRoomInfo(new MyHttpHandler()
			{
				@Override
				public void onStart()
				{
				}

				@Override
				public void onSuccess(String method, JSONObject result)
				{
					// Callbacks can arrive after the page has started closing; results are ignored
					// then.
					if (!isFinishing())
					{
						ParserRet objRet = Parser_Room.parseRoomInfo(roomId, result, false);
						// Code 0 with data: the playlist becomes the play source, the fragment is
						// added once or refreshed, then the content replaces the loading view.
						// commitAllowingStateLoss lets the add go through even after the state was
						// saved.
						if (objRet.code == 0
								&& objRet.data != null)
						{
							Playlist fullRoomInfo = (Playlist) objRet.data;
							if (playerHelper != null)
							{
								playerHelper.setPlaySource(fullRoomInfo);
							}
							if (userSpaceFragment == null)
							{
								userSpaceFragment = new UserSpaceFragment();
								FragmentManager fragmentManager = Activity_MyRoom.this.getSupportFragmentManager();
								FragmentTransaction transaction = fragmentManager.beginTransaction();
								transaction.add(R.id.fl_fragment, userSpaceFragment);
								transaction.commitAllowingStateLoss();
							}
							else
							{
								userSpaceFragment.refreshData();
							}
							showContent();
						}
						else if (objRet.code == 401)
						{
							// Code 401 clears the play source, shows the error and starts the
							// relogin flow with the server's message.
							if (playerHelper != null)
							{
								playerHelper.setPlaySource((Playlist) null);
							}
							showErrorMessage(objRet.message, objRet.code);
							KasUtil.relogin(Activity_MyRoom.this, objRet.message);
						}
						else
						{
							// Any other code clears the play source, so getRoomInfo returns null,
							// then shows the server's message or the generic text.
							if (playerHelper != null)
							{
								playerHelper.setPlaySource((Playlist) null);
							}
							showErrorMessage(objRet.message, objRet.code);
						}
					}
				}

				@Override
				public void onFailure(int statusCode, String content)
				{
					if (!isFinishing())
					{
						// Transport failure carries no server message, so showErrorMessage falls
						// back to the load-failed text, with type -1.
						if (playerHelper != null)
						{
							playerHelper.setPlaySource((Playlist) null);
						}
						showErrorMessage(null, -1);
					}
				}
			}, roomId, playerHelper.fromInfo);
		}
		else
		{
			showEmptyState(getString(R.string.s_no_available_network), -1);
		}
	}
	private void showErrorMessage(String errInfo, int errNo)
	{
		// A null or empty message is replaced by the generic load-failed text before the empty
		// state is shown.
		errInfo = (KasUtil.isEmpty(errInfo)?getString(R.string.str_load_data_failed):errInfo);
		showEmptyState(errInfo, errNo);
	}
	public void showContent()
	{
		// The title bar with its back icon shows only while loading or in the empty state; loaded
		// content hides it.
		fragmentContainer.setVisibility(View.VISIBLE);
		emptyView.setVisibility(View.GONE);
		titleLayout.setVisibility(View.GONE);
	}
	/**
	 * 显示正在加载
	 */
	protected void showLoading()
	{
		fragmentContainer.setVisibility(View.GONE);
		titleLayout.setVisibility(View.VISIBLE);
		emptyView.setVisibility(View.VISIBLE);
		// The spinner replaces the icon. The loading text is set but kept hidden.
		if (loadingImage != null)
		{
			emptyImage.setVisibility(View.GONE);
			loadingImage.setVisibility(View.VISIBLE);
			emptyText.setText(getString(R.string.str_dialog_loading_content));
			emptyText.setVisibility(View.GONE);
		}
	}
	
	protected void showEmptyState(String strNotice, int type)
	{
		fragmentContainer.setVisibility(View.GONE);
		titleLayout.setVisibility(View.VISIBLE);
		emptyView.setVisibility(View.VISIBLE);
		if (loadingImage != null)
		{
			// The icon is picked by comparing the text with known string resources: no-network
			// gives the no-wifi icon, the no-data group the no-video icon, the login group the
			// login icon, and anything else the unknown icon. Example: showErrorMessage(null, -1)
			// passes the load-failed text, which matches none of them and gets the unknown icon.
			if (strNotice == null)
			{
				strNotice = getString(R.string.str_nodata);
			}
			if(strNotice != null)
			{
				emptyText.setText(strNotice);
				if(strNotice.equals(getString(R.string.s_no_available_network)) )
				{
					emptyImage.setImageResource(R.drawable.no_wifi_busy_icon);
				}
				else if(strNotice.equals(getString(R.string.str_nodata)) || 
						strNotice.equals(getString(R.string.str_nohistory)) ||
						strNotice.equals(getString(R.string.str_nolive)) || 
						strNotice.equals(getString(R.string.str_nosubscribe)))
				{
					emptyImage.setClickable(true);
					emptyImage.setImageResource(R.drawable.no_video_icon);
				}
				else if(strNotice.equals(getString(R.string.str_inbox_login_notify)) ||
						strNotice.equals(getString(R.string.push_login)) ||
						strNotice.equals(getString(R.string.str_login_timeout)))
				{
					emptyImage.setImageResource(R.drawable.no_login_icon);
					emptyImage.setClickable(true);
				}
				else
				{
					emptyImage.setImageResource(R.drawable.unknow_icon);
					emptyImage.setClickable(true);
				}
			}
			// Type 4001 overrides the icon and turns the text into an unsubscribe button. On
			// success it posts a RefreshSubscribeEvent and closes the page; on failure it shows a
			// toast.
			if(type == 4001)
			{
				emptyImage.setImageResource(R.drawable.no_room_icon);
				emptyImage.setClickable(false);
				emptyText.setVisibility(View.VISIBLE);
				emptyText.setText(getString(R.string.str_dissubscribe_btn));
				emptyText.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if(!subscribing)
						{
							final String dataInfo = playerHelper.fromInfo;
							MyHttpMgr.getInstance().unsubscribe(new MyHttpHandler() {
								@Override
								public void onStart() {
									subscribing = true;
								}
								@Override
								public void onSuccess(String method, JSONObject result) {
									subscribing = false;
									if (!isFinishing()) {
										BusProvider.postAsync(new RefreshSubscribeEvent());
										finish();
									}
								}
								@Override
								public void onFailure(int statusCode, String content) {
									subscribing = false;
									if (!isFinishing()) {
										T.show(Activity_MyRoom.this, R.string.subscribe_failed);
									}
								}
							}, null, userId, dataInfo);
						}
					}
				});
			}
			else
			{
				// For every other type the text is hidden, so only the icon is visible.
				emptyText.setVisibility(View.GONE);
			}
			emptyImage.setVisibility(View.VISIBLE);
			loadingImage.setVisibility(View.GONE);
		}
	}
	@Override
	protected int getStatusBarHeight()
	{
		// Initializes SystemBarUtil for this activity and returns the fixed value 1.
		SystemBarUtil.init(this);
		return 1;
	}
}
