/*
 * Builds the app settings screen as a RecyclerView of SettingItem rows and routes each row tap to
 * a screen, dialog, update check or login. createContentView sets up the adapter and its click
 * dispatcher. populateItems then reads the stored preferences, fills the shared settingItems list
 * in display order and refreshes the adapter. That makes it depend on createContentView having set
 * adapter and arrowDrawable first. The quality and server-type dialogs are built lazily, reused
 * until onDestroy, and write their choices back to PrefsManager. The update check reports
 * completion through refreshView, which clears the progress message.
 */
package com.jalvebex.miroro.view.fragment.setting;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.jalvebex.miroro.KasConfigManager;
import com.jalvebex.miroro.StoragePaths;
import com.jalvebex.miroro.R;
import com.jalvebex.miroro.constants.SettingItem;
import com.jalvebex.miroro.login.LoginManager;
import com.jalvebex.miroro.network.RequestManager;
import com.jalvebex.miroro.prefs.LoginHelper;
import com.jalvebex.miroro.prefs.Navigator;
import com.jalvebex.miroro.prefs.PrefsManager;
import com.jalvebex.miroro.view.activity.SingleFragmentWithTitleActivity;
import com.jalvebex.miroro.view.base.BaseFragment;
import com.jalvebex.miroro.view.adapter.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;


import com.jalvebex.miroro.toolkit.update.UpdateManager;
import com.jalvebex.miroro.toolkit.update.UpdateNotifier;
import tv.miroro.zues.utils.Logger;
import tv.miroro.zues.utils.NetworkUtils;
import tv.miroro.zues.utils.ToastUtils;

/**
 * App系统设置页面
 */
public class SettingFragment extends BaseFragment implements UpdateManager.OnFinishCallback {
    /**
     * Notifier built on each update check and passed to the UpdateManager as its listener;
     * released in onDestroy.
     */
    private UpdateNotifier updateTask;
    private RecyclerView recyclerView;
    private SettingAdapter adapter;
    /**
     * Backing list shared with the adapter; rows are appended in display order, and the rate
     * dialog finds its row again with indexOf.
     */
    private List<SettingItem> settingItems = new ArrayList<>();

    private Drawable arrowDrawable;

    private Dialog rateDialog;
    private Dialog betaDialog;
    /**
     * Stored video quality code ("biaoqing", "gaoqing" or "chaoqing"), loaded in populateItems and
     * replaced when a quality is picked in the rate dialog.
     */
    private String rateQuality = null;
    /**
     * Stored server type ("http", "https" or "rc"), loaded in populateItems and shown as the beta
     * row's detail text.
     */
    private String betaEnvironment = null;

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_app_setting, container, false);

        arrowDrawable = ContextCompat.getDrawable(context, R.drawable.home_arrow_icon);

        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // Rows are dispatched by comparing the title text with the same string resources used in
        // populateItems, so a title and its branch must come from one resource; the first matching
        // branch wins.
        adapter = new SettingAdapter(context, settingItems, new OnItemClickListener<SettingItem>() {
            @Override
            public void onItemClick(View v, SettingItem item) {
                // The type 1 row is the login entry added last in populateItems; it has no title
                // set, so it is handled before any title comparison.
                if (item.type == 1) {
                    onWifiItemClicked();
                } else {
                    if (item.title.text.equals(context.getString(R.string.str_setting_account_safe))) {
                        openAccountSafe();
                    } else if (item.title.text.equals(context.getString(R.string.str_settings_subnotify))) {
                        openSubNotify();
                    } else if (item.title.text.equals(context.getString(R.string.str_setting_privacy))) {
                        openPrivacy();
                    } else if (item.title.text.equals(context.getString(R.string.str_setting_beta))) {
                        toggleBetaDialog();
                    } else if (item.title.text.equals(context.getString(R.string.str_setting_qingxidu))) {
                        toggleRateDialog(item);
                    } else if (item.title.text.equals(context.getString(R.string.str_setting_about))) {
                        openAbout();
                    } else if (item.title.text.equals(context.getString(R.string.str_check_update))) {
                        checkUpdate();
                    } else if (item.title.text.equals(context.getString(R.string.str_setting_suggest))) {
                        openSuggest();
                    }
                }
            }
        });
        recyclerView.setAdapter(adapter);
        return view;
    }

    @Override
    protected void populateItems() {
        // Preferences are read before any row is built, because getRateLabel and the beta row read
        // these two fields.
        rateQuality = PrefsManager.getInstance().getChooseSource();
        betaEnvironment = PrefsManager.getInstance().getServerType();

        SettingItem accountSafe = new SettingItem();
        accountSafe.title.text = context.getString(R.string.str_setting_account_safe);
        accountSafe.detail.icon = arrowDrawable;
        // Arrow rows use viewType 0 and switch rows use viewType 2; the adapter decides how each
        // is drawn.
        accountSafe.viewType = 0;
        accountSafe.backgroundType = 1;
        settingItems.add(accountSafe);

        SettingItem subNotify = new SettingItem();
        subNotify.title.text = context.getString(R.string.str_settings_subnotify);
        subNotify.detail.icon = arrowDrawable;
        subNotify.viewType = 0;
        subNotify.backgroundType = 3;
        settingItems.add(subNotify);

        SettingItem wlan = new SettingItem();
        wlan.title.text = context.getString(R.string.str_setting_wlan);
        wlan.viewType = 2;
        wlan.backgroundType = 4;
        setWlanState(wlan);
        settingItems.add(wlan);

        // The server-type row is added only when Logger reports a debug build, so the beta dialog
        // can only be reached there.
        if (Logger.isDebug()) {
            SettingItem beta = new SettingItem();
            beta.title.text = context.getString(R.string.str_setting_beta);
            beta.detail.icon = arrowDrawable;
            beta.detail.text = betaEnvironment;
            beta.viewType = 0;
            beta.backgroundType = 4;
            settingItems.add(beta);
        }

        //硬件加速
        SettingItem hardware = new SettingItem();
        hardware.title.text = context.getString(R.string.str_setting_hardware);
        hardware.viewType = 2;
        hardware.backgroundType = 4;
        // Each set*State helper maps its boolean preference onto switchState, with 0 for enabled
        // and 1 for disabled.
        setHardwareState(hardware);
        settingItems.add(hardware);

        //悬浮窗
        SettingItem miniPlayer = new SettingItem();
        miniPlayer.title.text = context.getString(R.string.str_setting_miniplayer);
        miniPlayer.viewType = 2;
        miniPlayer.backgroundType = 4;
        setMiniPlayerState(miniPlayer);
        settingItems.add(miniPlayer);

        //视频自动播放
        SettingItem autoPlay = new SettingItem();
        autoPlay.title.text = context.getString(R.string.str_setting_autoplay);
        autoPlay.viewType = 2;
        autoPlay.backgroundType = 4;
        setAutoPlayState(autoPlay);
        settingItems.add(autoPlay);

        SettingItem rate = new SettingItem();
        rate.title.text = context.getString(R.string.str_setting_qingxidu);
        rate.viewType = 0;
        rate.detail.icon = arrowDrawable;
        // The detail shows the label of the stored quality; getRateLabel gives null for any other
        // code.
        rate.detail.text = getRateLabel();
        rate.backgroundType = 5;
        settingItems.add(rate);

        SettingItem about = new SettingItem();
        about.title.text = context.getString(R.string.str_setting_about);
        about.viewType = 0;
        about.detail.icon = arrowDrawable;
        about.backgroundType = 3;
        settingItems.add(about);

        SettingItem update = new SettingItem();
        update.title.text = context.getString(R.string.str_check_update);
        update.viewType = 0;
        update.detail.icon = arrowDrawable;
        // The detail text is the current version string formatted into a resource, using the
        // application object from KasConfigManager.
        update.detail.text = context.getString(R.string.current_versionname_text, NetworkUtils.getVersionName(KasConfigManager.application));
        update.backgroundType = 4;
        settingItems.add(update);

        //意见反馈
        SettingItem suggest = new SettingItem();
        suggest.title.text = context.getString(R.string.str_setting_suggest);
        suggest.viewType = 0;
        suggest.detail.icon = arrowDrawable;
        suggest.backgroundType = 5;
        settingItems.add(suggest);

        // The login row is appended last and only when LoginManager allows it; it gets no title or
        // viewType, only type 1.
        if (LoginManager.getInstance().shouldShowEntry()) {
            SettingItem wifi = new SettingItem();
            wifi.type = 1;
            settingItems.add(wifi);
        }
        // A full refresh is used because every row is added at once after the adapter was attached
        // empty.
        adapter.notifyDataSetChanged();
    }

    /**
     * Maps the quality code to its display label, e.g. "gaoqing" gives str_rate_high and
     * "chaoqing" gives str_rate_super; any other code returns null, which leaves the row's detail
     * text empty.
     */
    private String getRateLabel() {
        return rateQuality.equals("chaoqing") ? getString(R.string.str_rate_super) : rateQuality.equals("biaoqing") ? getString(R.string.str_rate_middle) : rateQuality.equals("gaoqing") ? getString(R.string.str_rate_high) : null;
    }

    /**
     * Opens the account-security page only after checkLogin passes, sending a JSON extra that
     * marks the source view as "41". The page is SingleFragmentWithTitleActivity with type 2.
     */
    private void openAccountSafe() {
        String extra = LoginHelper.buildJsonString("_fromView", "41");
        if (LoginHelper.checkLogin(context, extra)){
            Intent safe = new Intent(context, SingleFragmentWithTitleActivity.class);
            safe.putExtra("type", 2);
            startActivity(safe);
        }
    }

    /**
     * Same login gate and source extra as openAccountSafe, then hands page id 8 to Navigator.
     */
    private void openSubNotify() {
        String extra = LoginHelper.buildJsonString("_fromView", "41");
        if (LoginHelper.checkLogin(context, extra)){
            Navigator.openSingleFragment(context, 8);
        }
    }

    /**
     * Opens the privacy page (type 3) with no login check.
     */
    private void openPrivacy() {
        Intent privacy = new Intent(context, SingleFragmentWithTitleActivity.class);
        privacy.putExtra("type", 3);
        startActivity(privacy);
    }

    /**
     * The dialog is created on the first tap and kept afterwards, so later taps only show or
     * dismiss the same instance.
     */
    private void toggleBetaDialog() {
        if (betaDialog == null) {
            createBetaDialog();
        }
        if (betaDialog != null) {
            if (!betaDialog.isShowing()) {
                betaDialog.show();
            } else {
                betaDialog.dismiss();
            }
        }
    }

    /**
     * The row passed on the first tap is captured by the dialog's click handlers; later taps reuse
     * that dialog and ignore their argument.
     */
    private void toggleRateDialog(final SettingItem item) {
        if (rateDialog == null) {
            createRateDialog(item);
        }
        if (rateDialog != null) {
            if (!rateDialog.isShowing()) {
                rateDialog.show();
            } else {
                rateDialog.dismiss();
            }
        }
    }

    /**
     * Appends the installed version as a query parameter to the URL for key 15, e.g. version
     * "2.1.0" gives "<url>?version=2.1.0", and opens it in the in-app web view under the About
     * title.
     */
    private void openAbout() {
        String version = NetworkUtils.getVersionName(KasConfigManager.application);
        String aboutUrl = RequestManager.getUrl(15) + "?version=" + version;
        Navigator.openH5(context, aboutUrl, context.getString(R.string.str_setting_about));
    }

    /**
     * Each call builds a new UpdateManager, wires the new notifier as its listener and this
     * fragment as its finish callback, and registers it as the shared instance. The check itself
     * is started here only when KasConfigManager's offlineMode flag is set.
     */
    private void checkUpdate() {
        if (NetworkUtils.isNetworkAvailable()) {
            // Hidden again through refreshView once the manager reports back.
            showProgressMessage(true, R.string.check_update_userinfo_ing);
            UpdateManager client = UpdateManager.create(getActivity());
            updateTask = new UpdateNotifier(getActivity());
            client.setListener(updateTask);
            client.setFinishCallback(this);
            UpdateManager.setInstance(client);
            if (KasConfigManager.getInstance().offlineMode) {
                client.checkUpdate(false);
            }
        } else {
            // With no network, only a toast is shown and no progress message or manager is
            // created.
            ToastUtils.show(context, R.string.s_no_available_network);
        }
    }

    private void openSuggest() {
        Navigator.openFeedBack(context);
    }

    /**
     * Starts the login flow for the login row when a network is available; otherwise shows the
     * no-wifi toast.
     */
    private void onWifiItemClicked() {
        if (!NetworkUtils.isNetworkAvailable()) {
            ToastUtils.show(context, R.string.s_no_wifi);
        } else {
            LoginManager.getInstance().login(false, context, LoginHelper.buildJsonString("_fromView", "41"));
        }
    }

    /**
     * 是否保存了省流量的状态
     */
    private void setWlanState(SettingItem wlanItem) {
        // onlyWifi true maps to switchState 0, false to 1.
        if (PrefsManager.getInstance().onlyWifi) {
            wlanItem.switchState = 0;
        } else {
            wlanItem.switchState = 1;
        }
    }

    private void setHardwareState(SettingItem hardwareItem) {
        if (PrefsManager.getInstance().openHardware) {
            hardwareItem.switchState = 0;
        } else {
            hardwareItem.switchState = 1;
        }
    }

    private void setMiniPlayerState(SettingItem miniPlayerItem) {
        if (PrefsManager.getInstance().isMiniPlayerEnabled()) {
            miniPlayerItem.switchState = 0;
        } else {
            miniPlayerItem.switchState = 1;
        }

    }

    private void setAutoPlayState(SettingItem item) {
        // Same 0-for-on, 1-for-off mapping as the other switch helpers, written as a conditional.
        item.switchState = PrefsManager.getInstance().autoPlaySwitch ? 0 : 1;
    }

    /**
     * Builds the quality picker from the shared three-button radio layout; the button whose tag
     * equals rateQuality at creation starts checked.
     */
    private void createRateDialog(final SettingItem item) {
        if (rateDialog == null) {
            View contentView = LayoutInflater.from(context).inflate(R.layout.dlg_radio_list, null);
            RadioGroup list = contentView.findViewById(R.id.rg_defi);
            final RadioGroup finalList = list;
            // The group's tag records the quality at creation time; the handlers below check
            // buttons by id, not by this tag.
            list.setTag(rateQuality);
            if (rateQuality.equals("biaoqing")) {
                finalList.check(R.id.cb_sd);
            } else if (rateQuality.equals("gaoqing")) {
                finalList.check(R.id.cb_hd);
            } else if (rateQuality.equals("chaoqing")) {
                finalList.check(R.id.cb_shd);
            }

            View button = contentView.findViewById(R.id.cb_sd);
            button.setTag("biaoqing");
            button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The field is updated before getRateLabel so the row label reflects the new
                    // choice. Only that row is then redrawn, found by indexOf, and the choice is
                    // saved last.
                    rateQuality = (String) v.getTag();
                    item.detail.text = getRateLabel();
                    finalList.check(R.id.cb_sd);
                    rateDialog.dismiss();
                    adapter.notifyItemChanged(settingItems.indexOf(item));
                    PrefsManager.getInstance().setChooseSource(context, rateQuality);
                }
            });
            button = contentView.findViewById(R.id.cb_hd);
            button.setTag("gaoqing");
            button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    rateQuality = (String) v.getTag();
                    item.detail.text = getRateLabel();
                    finalList.check(R.id.cb_hd);
                    rateDialog.dismiss();
                    adapter.notifyItemChanged(settingItems.indexOf(item));
                    PrefsManager.getInstance().setChooseSource(context, rateQuality);
                }
            });
            button = contentView.findViewById(R.id.cb_shd);
            button.setTag("chaoqing");
            button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    rateQuality = (String) v.getTag();
                    item.detail.text = getRateLabel();
                    finalList.check(R.id.cb_shd);
                    rateDialog.dismiss();
                    adapter.notifyItemChanged(settingItems.indexOf(item));
                    PrefsManager.getInstance().setChooseSource(context, rateQuality);
                }
            });

            // The window is sized relative to the screen: width is screen width / 1.5 (1080 px
            // gives 720) and height is three list-item heights, one per radio button.
            rateDialog = new Dialog(context, R.style.alert_dialog);
            rateDialog.getWindow().setBackgroundDrawableResource(R.drawable.powindow_circle_bg);
            // Touching outside dismisses the dialog without changing the stored quality.
            rateDialog.setCanceledOnTouchOutside(true);
            int width = (int) (NetworkUtils.getScreenSize(context).x / 1.5);
            int height = getResources().getDimensionPixelSize(R.dimen.popwin_list_item_height) * 3;

            rateDialog.setContentView(contentView, new ViewGroup.LayoutParams(width, height));
        }
    }

    /**
     * Reuses the radio layout with its three buttons relabelled as server types; the starting
     * check follows betaEnvironment at creation.
     */
    private void createBetaDialog() {
        if (betaDialog == null) {
            View contentView = LayoutInflater.from(context).inflate(R.layout.dlg_radio_list, null);

            RadioButton http = contentView.findViewById(R.id.cb_sd);
            http.setText("Beta Http");
            RadioButton https = contentView.findViewById(R.id.cb_hd);
            https.setText("Beta Https");
            RadioButton rc = contentView.findViewById(R.id.cb_shd);
            rc.setText("RC");

            RadioGroup list = contentView.findViewById(R.id.rg_defi);
            final RadioGroup finalList = list;
            list.setTag(betaEnvironment);
            if (betaEnvironment.equals("http")) {
                finalList.check(R.id.cb_sd);
            } else if (betaEnvironment.equals("https")) {
                finalList.check(R.id.cb_hd);
            } else if (betaEnvironment.equals("rc")) {
                finalList.check(R.id.cb_shd);
            }

            View button = contentView.findViewById(R.id.cb_sd);
            button.setTag("http");
            button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Saves the chosen server type and ends the process at once with
                    // System.exit(0), so the dialog is not dismissed and no further code in this
                    // fragment runs.
                    betaEnvironment = (String) v.getTag();
                    PrefsManager.getInstance().setServerType(betaEnvironment);
                    System.exit(0);
                }
            });
            button = contentView.findViewById(R.id.cb_hd);
            button.setTag("https");
            button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    betaEnvironment = (String) v.getTag();
                    PrefsManager.getInstance().setServerType(betaEnvironment);
                    System.exit(0);
                }
            });
            button = contentView.findViewById(R.id.cb_shd);
            button.setTag("rc");
            button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    betaEnvironment = (String) v.getTag();
                    PrefsManager.getInstance().setServerType(betaEnvironment);
                    System.exit(0);
                }
            });

            betaDialog = new Dialog(context, R.style.alert_dialog);
            betaDialog.getWindow().setBackgroundDrawableResource(R.drawable.powindow_circle_bg);
            betaDialog.setCanceledOnTouchOutside(true);
            // Same sizing as the rate dialog: two thirds of the screen width and three item
            // heights tall.
            int width = (int) (NetworkUtils.getScreenSize(context).x / 1.5);
            int height = getResources().getDimensionPixelSize(R.dimen.popwin_list_item_height) * 3;

            betaDialog.setContentView(contentView, new ViewGroup.LayoutParams(width, height));
        }
    }

    /**
     * Called back through UpdateManager.OnFinishCallback after the update check, and hides the
     * progress message shown in checkUpdate.
     */
    @Override
    public void refreshView() {
        hideProgress(false);
    }

    /**
     * Dismisses and drops both cached dialogs and releases the update notifier before the base
     * class tears down. Nulling them means any later toggle would build fresh dialogs.
     */
    @Override
    public void onDestroy() {
        if (rateDialog != null) {
            rateDialog.dismiss();
            rateDialog = null;
        }
        if (betaDialog != null) {
            betaDialog.dismiss();
            betaDialog = null;
        }
        if (updateTask != null) {
            updateTask.release();
            updateTask = null;
        }
        super.onDestroy();
    }
}
