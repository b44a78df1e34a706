/*
 * Runs the settings screen: it builds a list of setting rows, shows them in a ListView through the
 * inner adapter, and sends each tap to an action chosen by the row's title string id. initView
 * sets the layout and then calls buildItems, which fills `items`, attaches the adapter and loads
 * the stored quality and server values. A quality choice is held only in the `quality` field until
 * the activity pauses while finishing, whereas a server choice is written to preferences at once
 * and the process exits. The update check registers this activity as UpdateManager's finish
 * callback, and onDestroy dismisses the dialogs and releases the update notifier.
 */
package com.jalvebex.miroro.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvebex.miroro.KasConfigManager;
import com.jalvebex.miroro.R;
import com.jalvebex.miroro.StoragePaths;
import com.jalvebex.miroro.login.LoginManager;
import com.jalvebex.miroro.parser.ApiClient;
import com.jalvebex.miroro.prefs.Navigator;
import com.jalvebex.miroro.prefs.PrefsManager;
import com.jalvebex.miroro.toolkit.update.UpdateManager;
import com.jalvebex.miroro.toolkit.update.UpdateNotifier;
import com.jalvebex.miroro.view.base.BaseActivity;
import com.zcw.togglebutton.ToggleButton;

import java.util.ArrayList;

import tv.miroro.zues.utils.DeviceUtils;
import tv.miroro.zues.utils.Logger;
import tv.miroro.zues.utils.ToastUtils;
import tv.miroro.zues.utils.ViewUtils;

/**
 * 设置界面
 * @see BaseActivity
 * 
 */
public class Activity_Settings extends BaseActivity implements UpdateManager.OnFinishCallback
{
	protected ListView settingList = null;
	protected BaseListAdapter adapter = null;
	/**
	 * Pending stream quality code; read from preferences in buildItems and written back by
	 * saveQualityIfChanged. The dialog and the row label recognise "biaoqing", "gaoqing" and
	 * "chaoqing".
	 */
	private String quality = null;
	/**
	 * Server type code read in buildItems; "http" and "https" get their own labels, and any other
	 * value is shown as "RC".
	 */
	private String server = null;
	private Dialog qualityDialog = null;
	private Dialog serverDialog = null;
	/**
	 * Captured once in buildItems; the adapter uses it to decide whether the last row is the
	 * logout button, and it is not refreshed afterwards.
	 */
	private boolean loggedIn;

	/**
	 * Each entry holds a title string id, an icon type and an alignment, and is added after the
	 * conditional rows. Full order: subnotify, hardware on API 16+, beta in debug builds, these
	 * six, then logout when logged in; for example API 16+, not debug and logged in gives 1+1+6+1
	 * = 9 rows.
	 */
	private static final Object[][] defaultItems =
	{
		{R.string.str_setting_wlan,					IconType.ICON_CHECKBOX,		Alignment.CENTER},
		{R.string.str_setting_qingxidu,				IconType.ICON_ARROW_TEXT,	Alignment.BOTTOM},
		{R.string.str_setting_about,				IconType.ICON_ARROW,		Alignment.CENTER},
		{R.string.str_setting_suggest,				IconType.ICON_ARROW,		Alignment.CENTER},
		{R.string.str_setting_score,				IconType.ICON_ARROW,		Alignment.CENTER},
		{R.string.str_setting_shengming,			IconType.ICON_ARROW,		Alignment.BOTTOM},
	};
	
	private ArrayList<SettingItem> items = null;
	/**
	 * Set true in onPause and false in onResume.
	 */
	private boolean paused = false;
	
	/**
	 * Chooses the right-hand widget in getView: ARROW shows the arrow text view empty, CHECKBOX
	 * hides it and shows a toggle, ARROW_TEXT fills it with the current value.
	 */
	private enum IconType
	{
		ICON_ARROW,
		ICON_CHECKBOX,
		ICON_ARROW_TEXT
	}

	/**
	 * BOTTOM makes the rl_top spacer full width with the setting spacing height and a visible
	 * divider; CENTER hides the divider and uses the default height, inset between the icon and
	 * the right area.
	 */
	private enum Alignment
	{
		CENTER,
		BOTTOM
	}

	private class SettingItem
	{
		int titleRes;
		IconType iconType;
		Alignment alignment;
	}
	
	/**
	 * @see com.jalvebex.miroro.toolkit.update.UpdateManager.OnFinishCallback#refreshView()
	 */
	@Override
	public void refreshView()
	{
		// Called by UpdateManager when it finishes, which hides the loading indicator.
		showLoading(false);		
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The inherited context field is used below by the dialogs, toasts, adapter and navigation
		// calls.
		context = this;
	}

	@Override
	public void initView()
	{
		// The layout must be set before buildItems, because that method looks up R.id.setting_list
		// in it.
		setContentView(R.layout.home_settings_page);
		setTitle(R.string.str_settings_title);
		buildItems();
	}	

	/* (non-Javadoc)
	 * @see com.jalvebex.miroro.view.base.BaseActivity#onStartupDone()
	 */
	@Override
	public void onStartupDone()
	{
		
	}
	/* (non-Javadoc)
	 * @see com.jalvebex.miroro.view.base.BaseActivity#onPause()
	 */
	@Override
	public void onPause()
	{
		super.onPause();
		paused = true;
		// Quality is saved only when the screen is really closing, so sending it to the background
		// leaves the choice unsaved for now.
		if(isFinishing())
		{
			saveQualityIfChanged();	
		}
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		paused = false;
	}

	@Override
	public void onDestroy()
	{
		// The dialogs are tied to this activity's window, so they are dismissed before it is
		// destroyed.
		if (qualityDialog != null)
		{
			qualityDialog.dismiss();
			qualityDialog = null;
		}
		if (serverDialog != null)
		{
			serverDialog.dismiss();
			serverDialog = null;
		}
		settingList = null;
		adapter = null;
		quality = null;
		if(items != null)
		{
			items.clear();
			items = null;
		}
		// Releases the notifier created by checkUpdate, if a check was ever started.
		if (updateTask != null)
		{
			updateTask.release();
			updateTask = null;
		}
		super.onDestroy();
	}
	
	/**
	 *	构造列表内容
	 */
	protected void buildItems()
	{
		// Rows are appended and never cleared here, so a second call on the same instance would
		// duplicate every row.
		if(items == null)
		{
			items = new ArrayList<SettingItem>();
		}
		SettingItem item = null;
		item = new SettingItem();
		item.titleRes = R.string.str_settings_subnotify;
		item.iconType = IconType.ICON_ARROW;
		item.alignment = Alignment.BOTTOM;
		items.add(item);
		if (StoragePaths.isApi16OrAbove)
		{
			item = new SettingItem();
			item.titleRes = R.string.str_setting_hardware;
			item.iconType = IconType.ICON_CHECKBOX;
			item.alignment = Alignment.CENTER;
			items.add(item);
		}
		if (Logger.isDebug())
		{
			item = new SettingItem();
			item.titleRes = R.string.str_setting_beta;
			item.iconType = IconType.ICON_ARROW_TEXT;
			item.alignment = Alignment.CENTER;
			items.add(item);
		}

		for (Object[] element : defaultItems)
		{
			item = new SettingItem();
			item.titleRes = (Integer) element[0];
			item.iconType = (IconType) element[1];
			item.alignment = (Alignment) element[2];
			items.add(item);
		}
		// The logout row must stay last, because the adapter treats the final position as the
		// logout button.
		loggedIn = LoginManager.getInstance().isLoggedIn();
		if (loggedIn)
		{
			item = new SettingItem();
			item.titleRes = R.string.exit_login;
			item.iconType = IconType.ICON_ARROW_TEXT;
			item.alignment = Alignment.BOTTOM;
			items.add(item);
		}
		
		settingList = (ListView) findViewById(R.id.setting_list);
		// Taps are routed by the row's title id rather than its position, so rows can be reordered
		// without touching handleItemClick.
		settingList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				handleItemClick(view, items.get(position).titleRes);
			}
		});

		//adapter
		adapter = new SettingAdapter(context);
		// The adapter's count is set once from the list size.
		adapter.setItemCount(items.size());
		settingList.setAdapter(adapter);
		// Both values are read before any dialog is built; the dialogs call equals on them, so
		// they must not be null by then.
		quality =  PrefsManager.getInstance().getChooseSource();
		server =  PrefsManager.getInstance().getServerType();
	}

	/**
	 * 处理列表项
	 * 
	 * @param view
	 * @param item
	 */
	private void handleItemClick(View view, int item)
	{
		// Matches the tapped row's title string id; ids with no case fall to default and do
		// nothing.
		switch (item)
		{
		case R.string.str_setting_qingxidu:
			toggleQualityDialog(view);
			break;
		case R.string.str_setting_wlan:
		case R.string.str_setting_hardware:
			((ToggleButton) view.findViewById(R.id.btn_toggle)).toggle();
			applySetting(item, null);
			break;
		case R.string.str_setting_suggest:
			openFeedback();				//意见反馈
			break;
		case R.string.str_setting_kefu:
			{
				String url = ApiClient.getUrl(16);
				Navigator.openH5(context, url, context.getResources().getString(R.string.str_setting_kefu));
			}
			break;
		case R.string.str_setting_shengming:
			{
				String url = ApiClient.getUrl(5);
				Navigator.openH5(context, url, context.getResources().getString(R.string.str_setting_shengming));
			}
			break;
		case R.string.str_setting_about:
			{
				String versionName = DeviceUtils.getVersionName(KasConfigManager.application);
				// Adds the app version as a query parameter, e.g. version name 2.1 gives the page
				// URL plus "?version=2.1".
				String url = ApiClient.getUrl(15)+"?version="+versionName;
				Navigator.openH5(context, url, context.getString(R.string.str_setting_about));
			}
			break;
		case R.string.str_setting_clean:
			clearCache();
			break;
		case R.string.str_setting_score:
			{
				Intent intent = new Intent(Intent.ACTION_VIEW); 
				intent.setData(Uri.parse("market://details?id="+context.getPackageName())); 
				// Opens the chooser only if some app can handle the market URI, since starting an
				// unresolvable intent would throw.
				if (intent.resolveActivity(context.getPackageManager()) != null) 
				{ 
				    startActivity(Intent.createChooser(intent, getText(R.string.str_setting_score)));
				}
			}
			break;
		case R.string.str_check_update:
			//更新版本应用
			checkUpdate();
			break;
		case R.string.exit_login:
			// Logout needs the network; without it only a toast is shown.
			if (!DeviceUtils.isNetworkAvailable())
			{
				ToastUtils.show(context, R.string.s_no_wifi);
			}
			else
			{
				LoginManager.getInstance().logout(this);
			}
			break;
		case R.string.str_setting_beta:
			toggleServerDialog(view);
			break;
		case R.string.str_settings_subnotify:
			openStatement();
			break;
		default:
				break;
		}
	}
	//更新
	private UpdateNotifier updateTask;
	private void checkUpdate()
	{
		// Without network only a toast is shown. With network it creates the manager, installs the
		// notifier as listener and this activity as finish callback, and publishes the manager as
		// the shared instance; the check itself starts only when offlineMode is true.
		if (DeviceUtils.isNetworkAvailable())
		{
			showProgress(true, R.string.check_update_userinfo_ing);
			UpdateManager updateManager = UpdateManager.create((Activity) this);
			// 后台检查升级并提示用户升级
			updateTask = new UpdateNotifier(this);
			updateManager.setListener(updateTask);
			updateManager.setFinishCallback(this);
			UpdateManager.setInstance(updateManager);
			if (KasConfigManager.getInstance().offlineMode)
			{
				updateManager.checkUpdate(false);
			}
		}
		else
		{
			ToastUtils.show(context, R.string.s_no_available_network);
		}
	}

	/**
	 * 打开设置—意见反馈
	 */
	private void openFeedback()
	{
    	Navigator.openFeedBack(context);
	}
	
	/**
	 * 清晰度
	 */
	private void saveQualityIfChanged()
	{
		// Null means nothing was loaded, so nothing is written; otherwise preferences are written
		// only if the value differs from the stored one.
		if (quality != null)
		{
			String oldQuality = PrefsManager.getInstance().getChooseSource();
			if (!quality.equals(oldQuality))
			{
				PrefsManager.getInstance().setChooseSource(context, quality);
			}
		}
	}

	/**
	 * 清晰度dialog显示或是不显示
	 * 
	 * @param view
	 */
	private void toggleQualityDialog(View view)
	{
		// Builds the dialog on first use, then each call alternates between showing and dismissing
		// it.
		if (qualityDialog == null)
		{
			buildQualityDialog();
		}
		if (qualityDialog != null)
		{
			if (!qualityDialog.isShowing())
			{
				qualityDialog.show();
			}
			else
			{
				qualityDialog.dismiss();
			}
		}
	}
	private void toggleServerDialog(View view)
	{
		if (serverDialog == null)
		{
			buildServerDialog();
		}
		if (serverDialog != null)
		{
			if (!serverDialog.isShowing())
			{
				serverDialog.show();
			}
			else
			{
				serverDialog.dismiss();
			}
		}
	}

	/**
	 * 初始化清晰度dialog
	 */
	private void buildQualityDialog()
	{
		if (qualityDialog == null)
		{
			final View dialogView = LayoutInflater.from(context).inflate(R.layout.dlg_radio_list, null);
			
			final RadioGroup radioGroup = (RadioGroup) dialogView.findViewById(R.id.rg_defi);
			radioGroup.setTag(quality);
			// Pre-checks the radio button for the current quality; an unknown code leaves none
			// checked, and a null quality would throw here.
			if (quality.equals("biaoqing"))
			{
				radioGroup.check(R.id.cb_sd);
			}
			else if (quality.equals("gaoqing"))
			{
				radioGroup.check(R.id.cb_hd);
			}
			else if (quality.equals("chaoqing"))
			{
				radioGroup.check(R.id.cb_shd);
			}

			View btn = dialogView.findViewById(R.id.cb_sd);
			btn.setTag("biaoqing");
			btn.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View arg0)
				{
					// Each button's tag holds its quality code; a click copies it into the field
					// without saving, closes the dialog and redraws the list so the row label
					// changes.
					quality = (String) arg0.getTag();
					radioGroup.check(R.id.cb_sd);
					qualityDialog.dismiss();
					adapter.notifyDataSetChanged();
				}
			});
			btn = dialogView.findViewById(R.id.cb_hd);
			btn.setTag("gaoqing");
			btn.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View arg0)
				{
					quality = (String) arg0.getTag();
					radioGroup.check(R.id.cb_hd);
					qualityDialog.dismiss();
					adapter.notifyDataSetChanged();
				}
			});
			btn = dialogView.findViewById(R.id.cb_shd);
			btn.setTag("chaoqing");
			btn.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View arg0)
				{
					quality = (String) arg0.getTag();
					radioGroup.check(R.id.cb_shd);
					qualityDialog.dismiss();
					adapter.notifyDataSetChanged();
				}
			});
			qualityDialog = new Dialog(context, R.style.alert_dialog);
			qualityDialog.getWindow().setBackgroundDrawableResource(R.drawable.powindow_circle_bg);
			qualityDialog.setCanceledOnTouchOutside(true);
			// Width is two thirds of the screen width, e.g. 1080 px gives 720 px; the height fits
			// exactly three list items.
			int width = (int) ((DeviceUtils.getScreenSize(context).x) / 1.5);
			int itemHeight = getResources().getDimensionPixelSize(R.dimen.popwin_list_item_height);
			qualityDialog.setContentView(dialogView, new ViewGroup.LayoutParams(width, itemHeight * 3));
		}
	}
	private void buildServerDialog()
	{
		if (serverDialog == null)
		{
			final View dialogView = LayoutInflater.from(context).inflate(R.layout.dlg_radio_list, null);
			((RadioButton) dialogView.findViewById(R.id.cb_sd)).setText("Beta Http");
			((RadioButton) dialogView.findViewById(R.id.cb_hd)).setText("Beta Https");
			((RadioButton) dialogView.findViewById(R.id.cb_shd)).setText("RC");
			final RadioGroup radioGroup = (RadioGroup) dialogView.findViewById(R.id.rg_defi);
			radioGroup.setTag(server);
			// Pre-checks the button for the current server; an unknown value leaves none checked.
			if (server.equals("http"))
			{
				radioGroup.check(R.id.cb_sd);
			}
			else if (server.equals("https"))
			{
				radioGroup.check(R.id.cb_hd);
			}
			else if (server.equals("rc"))
			{
				radioGroup.check(R.id.cb_shd);
			}

			View btn = dialogView.findViewById(R.id.cb_sd);
			btn.setTag("http");
			btn.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View arg0)
				{
					// The server choice is stored before System.exit(0), so it persists; the
					// process then ends straight away.
					server = (String) arg0.getTag();
					PrefsManager.getInstance().setServerType(server);
					radioGroup.check(R.id.cb_sd);
					ToastUtils.show(context, R.string.str_switch_server);
					serverDialog.dismiss();
					adapter.notifyDataSetChanged();
					System.exit(0);
				}
			});
			btn = dialogView.findViewById(R.id.cb_hd);
			btn.setTag("https");
			btn.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View arg0)
				{
					server = (String) arg0.getTag();
					PrefsManager.getInstance().setServerType(server);
					radioGroup.check(R.id.cb_hd);
					ToastUtils.show(context, R.string.str_switch_server);
					serverDialog.dismiss();
					adapter.notifyDataSetChanged();
					System.exit(0);
				}
			});
			btn = dialogView.findViewById(R.id.cb_shd);
			btn.setTag("rc");
			btn.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View arg0)
				{
					server = (String) arg0.getTag();
					PrefsManager.getInstance().setServerType(server);
					radioGroup.check(R.id.cb_shd);
					ToastUtils.show(context, R.string.str_switch_server);
					serverDialog.dismiss();
					adapter.notifyDataSetChanged();
					System.exit(0);
				}
			});
			serverDialog = new Dialog(context, R.style.alert_dialog);
			serverDialog.getWindow().setBackgroundDrawableResource(R.drawable.powindow_circle_bg);
			serverDialog.setCanceledOnTouchOutside(true);
			int width = (int) ((DeviceUtils.getScreenSize(context).x) / 1.5);
			int itemHeight = getResources().getDimensionPixelSize(R.dimen.popwin_list_item_height);
			serverDialog.setContentView(dialogView, new ViewGroup.LayoutParams(width, itemHeight * 3));
		}
	}

	private void clearCache()
	{
	}
	
	private void openStatement()
	{
    	Navigator.openSingleFragment(context, 8);
	}

	/**
	 * 其他选项设置使能
	 * 
	 * @param title
	 * @param extra
	 */
	private void applySetting(int title, String extra)
	{
		// Dispatches on the row's title id; extra is used only for the quality case, and other ids
		// do nothing.
		switch (title)
		{
		case R.string.str_setting_qingxidu:
			quality = extra;
			break;
		case R.string.str_setting_wlan:
			// Flips the Wi-Fi-only flag, copies the new value into analyticsEnabled and saves the
			// settings.
			PrefsManager.getInstance().onlyWifi = !PrefsManager.getInstance().onlyWifi;
			KasConfigManager.getInstance().analyticsEnabled = PrefsManager.getInstance().onlyWifi;
			PrefsManager.getInstance().saveSettings();
			break;
			case R.string.str_setting_hardware:
			// Stores the opposite of the current hardware flag through the preferences manager.
			PrefsManager.getInstance().setOpenHardware(context, !PrefsManager.getInstance().openHardware);
			break;
		default:
			break;
		}
	}
	/**
	 * Renders each row from `items`, with a separate view type for the logout button so recycled
	 * views never cross between the two layouts.
	 */
	private final class SettingAdapter extends BaseListAdapter
	{
		public SettingAdapter(Context context)
		{
			super(context);
		}
		private int visibleCount;
		private int viewTypeDefault = 0;
		private int viewTypeLogout = 1;
		 
		@Override
		public int getViewTypeCount() {
			// Two view types only when logged in, because only then is a logout row present.
			return loggedIn ? 2 : 1;
		}
		 
		@Override
		public int getItemViewType(int position) {
			if (loggedIn) {
				// When logged in, only the final position, where buildItems adds the logout row,
				// uses the logout layout.
				return (position == items.size() - 1) ? viewTypeLogout : viewTypeDefault;
			} else {
				return viewTypeDefault;
			}
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View view = null;
			if (loggedIn) {
				if (getItemViewType(position) == viewTypeLogout) {
					// 退出登录按钮
					view = convertView;
					if (view == null) {
						view = inflater.inflate(R.layout.layout_logout_button, null);
					}
				} else {
					// 其它列表项
					view = convertView;
					if (view == null) {
						view = inflater.inflate(R.layout.home_setting_childview, null);
					}
				}
			} else {
				// 其它列表项
				view = convertView;
				if (view == null) {
					view = inflater.inflate(R.layout.home_setting_childview, null);
				}
			}
			// visibleCount leaves out the logout row, so that row is only inflated and gets no
			// binding below.
			int EXIT_MENU_OFFSET = 1;
			if (loggedIn) {
				visibleCount = items.size() - EXIT_MENU_OFFSET;
			} else {
				visibleCount = items.size();
			}
			if (position < visibleCount)
			{
				SettingItem item = items.get(position);
				int h = getResources().getDimensionPixelOffset(R.dimen.subc_list_spac_v_setting);
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ViewUtils.findView(view, R.id.rl_top).getLayoutParams();

				ViewUtils.findView(view, R.id.rl_top).setBackgroundColor(getResources().getColor(R.color.subc_item_color));

				ViewUtils.findView(view, R.id.diliver).setVisibility(View.VISIBLE);

				// Picks the last regular row: getCount()-1 when logged out, getCount()-2 when
				// logged in. If getCount() is 9 with logout present, position 7 hides its divider
				// and gets a 1 px spacer.
				int EXIT_MENU_ITEM_COUNT = 1;
				if (loggedIn)
					EXIT_MENU_ITEM_COUNT ++;
				if (position == (getCount() - EXIT_MENU_ITEM_COUNT))
				{
					// 最后一个item需要一条线，视觉上与页面背景区分开,如果登录时最后一个item为注销，否则是最后一个item.
					ViewUtils.findView(view, R.id.diliver).setVisibility(View.GONE);
					lp.height = 1;
				}
				else if (item.alignment == Alignment.BOTTOM)
				{
					lp.height = h;
					lp.addRule(RelativeLayout.ALIGN_LEFT, 0);
					lp.addRule(RelativeLayout.ALIGN_RIGHT, 0);
				}
				else
				{
					ViewUtils.findView(view, R.id.diliver).setVisibility(View.GONE);
					lp.height = getResources().getDimensionPixelOffset(R.dimen.subc_list_spac_v_def);
					lp.addRule(RelativeLayout.ALIGN_LEFT, R.id.iv_icon);
					lp.addRule(RelativeLayout.ALIGN_RIGHT, R.id.rl_right);
				}
				((TextView) ViewUtils.findView(view, R.id.tv_text)).setText(getResources().getString(item.titleRes));
				TextView tvIcon = ((TextView) ViewUtils.findView(view, R.id.iv_arrow));
				// Recycled views keep the widget state of whatever row used them before, so the
				// text, visibility and toggle are reset before each bind.
				tvIcon.setVisibility(View.VISIBLE);
				tvIcon.setText("");
				ViewUtils.findView(view, R.id.btn_toggle).setVisibility(View.GONE);
				ToggleButton tb = null;
				if (item.iconType == IconType.ICON_CHECKBOX)
				{
					tvIcon.setVisibility(View.GONE);
					tb = ((ToggleButton) ViewUtils.findView(view, R.id.btn_toggle));
					bindToggle(tb, item.titleRes);
				}
				else if (item.iconType == IconType.ICON_ARROW_TEXT)
				{
					if (item.titleRes == R.string.str_setting_qingxidu)
					{
						tvIcon.setText(getQualityLabel());
					}
					else if (item.titleRes == R.string.str_setting_beta)
					{
						// Any server value other than "http" or "https" is labelled "RC".
						String serverName = "RC";
						if (server.equals("http"))
						{
							serverName = "Beta Http";
						}
						else if (server.equals("https"))
						{
							serverName = "Beta Https";
						}
						tvIcon.setText(serverName);
					}
				}
			}
			return view;
		}

		/**
		 * 清晰度对应字符串
		 * 
		 * @return
		 */
		private String getQualityLabel()
		{
			// Maps gaoqing to high, biaoqing to middle and chaoqing to super; any other code gives
			// null, which leaves the label empty.
			String result = null;
			if (quality.equals("gaoqing"))
			{
				result = getString(R.string.str_rate_high);
			}
			else if (quality.equals("biaoqing"))
			{
				result = getString(R.string.str_rate_middle);
			}
			else if (quality.equals("chaoqing"))
			{
				result = getString(R.string.str_rate_super);
			}
			return result;
		}

		/**
		 * hook checkbox click
		 * 
		 * @param tb
		 * @param title
		 */
		private void bindToggle(ToggleButton tb, int title)
		{
			// Shows the toggle in the stored state for its setting; an unlisted title shows it
			// off.
			boolean bContain = false;
			tb.setVisibility(View.VISIBLE);
			switch (title)
			{
			case R.string.str_setting_wlan:
				bContain = PrefsManager.getInstance().onlyWifi;
				break;
			case R.string.str_setting_hardware :
				bContain = PrefsManager.getInstance().openHardware;
				break;
			default:
				break;
			}
			if (bContain)
			{
				tb.setToggleOn();
			}
			else
			{
				tb.setToggleOff();
			}
			// The title id travels in the tag so the shared listener knows which setting to
			// change.
			tb.setTag(Integer.valueOf(title));
			tb.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					((ToggleButton) v).toggle();
					applySetting((Integer) v.getTag(), null);
				}
			});
		}
	}

}
