/*
 * Builds the private-message settings screen. Three fixed rows (friends, blacklist, clear history)
 * are bound when the view is inflated. Toggle rows are added to a dynamic container once the
 * presenter returns the server's settings map. Taps on the fixed rows and the back icon post
 * IMEvent objects on the Rx bus, while toggle changes go to the presenter's saveSetting with keys
 * 1 to 3. The presenter calls back into applySettings and setToggleState, so the toggle fields
 * stay null until the settings load. Clearing history first asks for confirmation in a dialog.
 */
package tv.miroro.athena.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.LinkedHashMap;

import tv.miroro.athena.ChatSessionManager;
import tv.miroro.athena.R;
import tv.miroro.athena.model.event.IMEvent;
import tv.miroro.athena.model.user.IMUserInfo;
import tv.miroro.athena.ui.base.IMBaseFragment;
import tv.miroro.im.core.ChatSessionCore;
import com.zcw.togglebutton.ToggleButton;
import tv.miroro.zues.bus.RxBusHelper;
import tv.miroro.zues.utils.AppUtils;
import tv.miroro.zues.utils.T;
import cn.pedant.SweetAlert.SweetAlertDialog;

/**
 * 私信设置页面
 */
public class IMSettingsFragment extends IMBaseFragment implements View.OnClickListener {
    /**
     * Created in onCreate, attached in initData and detached in onDestroyView; it holds the loaded
     * settings map that failed saves restore from.
     */
    private IMSettingsPresenter presenter;
    /**
     * Container that applySettings appends toggle rows to; assigned in initView.
     */
    private LinearLayout dynamicContent;
    /**
     * The three toggle fields stay null until applySettings adds their rows, for keys 3, 2 and 1
     * in that order; setToggleState skips a toggle that is still null.
     */
    private ToggleButton qqToggle;//qq消息免打扰itemView开关
    private ToggleButton strangerToggle;//陌生人消息免打扰开关
    private ToggleButton strangerUnreceivedToggle;//陌生人消息不接收开关

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once per fragment instance; the view is attached to it later in initData.
        presenter = new IMSettingsPresenter();
    }

    @Override
    protected View initView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.im_fragment_settings, container, false);
        TextView title = (TextView) contentView.findViewById(R.id.tittle_name);
        dynamicContent = (LinearLayout) contentView.findViewById(R.id.ll_dynamic_content);
        title.setText(R.string.im_settings_tittle);
        // These rows get only text, an icon and this fragment as click listener, because a null
        // listener makes bindToggleItem bind no toggle.
        setupFriendsItem(contentView);
        setupBlacklistItem(contentView);
        setupClearHistoryItem(contentView);

        //屏蔽下层contentview的touch事件
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });

        contentView.findViewById(R.id.back_icon).setOnClickListener(this);
        return contentView;
    }

    @Override
    protected void initData() {
        // Attach must come before loadSettings because the presenter's success callback calls
        // applySettings only while a view is attached.
        presenter.attachView(this);
        presenter.loadSettings();
    }

    @Override
    public void onDestroyView() {
        // Detaching before super means a callback that arrives after the view is gone finds
        // isViewAttached false and leaves the destroyed views alone.
        presenter.detachView();
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Each branch posts a new IMEvent on the Rx bus instead of navigating here; only jumpCode
        // or backCode is set, and whoever receives the event decides what to show.
        if (id == R.id.rl_blacklist) {//黑名单页面跳转
            IMEvent blackListSwitchEvent = new IMEvent();
            blackListSwitchEvent.jumpCode = 4;
            RxBusHelper.post(blackListSwitchEvent);
        } else if (id == R.id.rl_friends_msg) {//好友请求
            IMEvent friendsRequestEvent = new IMEvent();
            friendsRequestEvent.jumpCode = 5;
            RxBusHelper.post(friendsRequestEvent);
        } else if (id == R.id.back_icon) {//返回键
            IMEvent event = new IMEvent();
            event.backCode = 2;
            RxBusHelper.post(event);
        } else if (id == R.id.rl_clear_history) {//清除聊天记录
            SweetAlertDialog dialog = new SweetAlertDialog(context)
                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismiss();
                        }
                    })
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismissWithAnimation();
                            // Only the confirm button clears history; cancel just closes the
                            // dialog.
                            clearHistory();
                        }
                    })
                    .setCancelText(context.getString(R.string.im_cancel))
                    .setConfirmText(context.getString(R.string.im_confirm))
                    .setContentText(context.getString(R.string.im_settings_clear_history_hint));
            // Dialog width is the screen width less the horizontal margin on both sides, e.g. a
            // 1080 px screen with a 48 px margin gives 1080 - 96 = 984 px; the height wraps the
            // content.
            int width = AppUtils.getScreenSize(context).x
                    - 2 * context.getResources().getDimensionPixelSize(R.dimen.im_alert_margin_h);
            dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.show();
        }
    }

    /**
     * 配合设置更新toggle状态
     */
    public void setToggleState(int settingKey, String settingValue) {
        ToggleButton toggleView = null;
        // Keys map as 1 to the stranger-unreceived toggle, 2 to the stranger toggle and 3 to the
        // qq toggle; any other key leaves toggleView null and nothing changes.
        switch (settingKey) {
            case 1:
                toggleView = strangerUnreceivedToggle;
                break;
            case 2:
                toggleView = strangerToggle;
                break;
            case 3:
                toggleView = qqToggle;
                break;
        }
        // Only the exact string "1" turns a toggle on; "0", null or any other value turns it off,
        // e.g. (2, null) switches the stranger toggle off.
        boolean on = "1".equals(settingValue);
        if (toggleView != null) {
            if (on) {
                toggleView.setToggleOn();
            } else {
                toggleView.setToggleOff();
            }
        }
    }

    /**
     * 配置完成与服务端同步.
     *
     * @param settings 私信设置
     */
    public void applySettings(LinkedHashMap<Integer, String> settings) {
        // Keys are visited in the map's insertion order, so rows appear in the order the server
        // listed them; a key other than 1 to 3 adds no row and is ignored by setToggleState.
        for (Integer key : settings.keySet()) {
            if (key == 1) {//陌生人消息不接收
                addStrangerUnreceivedToggle(dynamicContent);
            } else if (key == 2) {//陌生人消息免打扰
                addStrangerToggle(dynamicContent);
            } else if (key == 3) {//qq消息免打扰
                addQqToggle(dynamicContent);
            }
            // The row must be added first because the toggle field is assigned only by the add
            // call.
            setToggleState(key, settings.get(key));
        }
    }

    /**
     * 添加qq消息免打扰设置
     */
    private void addQqToggle(ViewGroup container) {
        qqToggle = addToggleItem(container, R.id.im_rl_qq_undisturbed,
                R.string.im_settings_qq_undisturbed, R.drawable.im_setting_qq_group_icon,
                new ToggleButton.OnToggleChanged() {
                    @Override
                    public void onToggle(boolean on, ToggleButton toggleButton) {
                        // When no network is available only a toast is shown; saveSetting is still
                        // called with the new state.
                        if (!AppUtils.isNetworkAvailable()) {
                            T.show(context, R.string.im_s_no_available_network);
                        }
                        presenter.saveSetting(3, on);
                    }
                });
    }

    /**
     * 添加陌生人消息免打扰设置开关
     */
    private void addStrangerToggle(ViewGroup container) {
        // Same pattern as addQqToggle, saving under key 2.
        strangerToggle = addToggleItem(container, R.id.im_rl_stranger_undisturbed,
                R.string.im_settings_stranger_undisturbed, R.drawable.im_setting_stranger_undisturbed_icon,
                new ToggleButton.OnToggleChanged() {
                    @Override
                    public void onToggle(boolean on, ToggleButton toggleButton) {
                        if (!AppUtils.isNetworkAvailable()) {
                            T.show(context, R.string.im_s_no_available_network);
                        }
                        presenter.saveSetting(2, on);
                    }
                });
    }

    /**
     * 添加陌生人消息不接受
     */
    private void addStrangerUnreceivedToggle(ViewGroup container) {
        // Same pattern as addQqToggle, saving under key 1.
        strangerUnreceivedToggle = addToggleItem(container, R.id.im_rl_stranger_unreceived,
                R.string.im_settings_stranger_unreceived, R.drawable.im_setting_stranger_unreceived_icon,
                new ToggleButton.OnToggleChanged() {
                    @Override
                    public void onToggle(boolean on, ToggleButton toggleButton) {
                        if (!AppUtils.isNetworkAvailable()) {
                            T.show(context, R.string.im_s_no_available_network);
                        }
                        presenter.saveSetting(1, on);
                    }
                });
    }


    /**
     * Fixed row in the inflated layout; with a null listener the whole row becomes a click target
     * handled by onClick.
     */
    private void setupFriendsItem(View contentView) {
        bindToggleItem(contentView,
                R.id.rl_friends_msg,
                R.string.im_settings_friends_ignore,
                R.drawable.im_setting_friends_ignore_icon,
                null
        );
    }

    private void setupBlacklistItem(View contentView) {
        bindToggleItem(contentView,
                R.id.rl_blacklist,
                R.string.im_settings_blacklist,
                R.drawable.im_setting_blacklist_icon,
                null
        );
    }

    private void setupClearHistoryItem(View contentView) {
        bindToggleItem(contentView,
                R.id.rl_clear_history,
                R.string.im_settings_clear_history,
                R.drawable.im_setting_clear_history_icon,
                null
        );
    }

    /**
     * 添加一个 View 设置
     */
    private ToggleButton addToggleItem(ViewGroup container, int itemId, int titleRes, int iconRes, ToggleButton.OnToggleChanged listener) {
        // The new row gets a fixed id and is added to the container before binding; passing -1
        // makes bindToggleItem use this row itself instead of looking up a child.
        View itemView = LayoutInflater.from(context).inflate(R.layout.im_item_setting_toogle_type, container, false);
        itemView.setId(itemId);
        container.addView(itemView);
        return bindToggleItem(itemView, -1, titleRes, iconRes, listener);
    }

    /**
     * 绑定一个 View 设置
     */
    private ToggleButton bindToggleItem(View containerView, int itemId, int titleRes, int iconRes, ToggleButton.OnToggleChanged listener) {
        // An itemId of -1 means containerView is already the row; otherwise the row is looked up
        // inside it, and if it is not found nothing is bound and null is returned.
        View itemView = containerView;
        if (itemId != -1) {
            itemView = containerView.findViewById(itemId);
        }
        if (itemView != null) {
            // title
            TextView itemName = (TextView) itemView.findViewById(R.id.tv_item_name);
            if (itemName != null) {
                itemName.setText(context.getString(titleRes));
            }
            // icon
            ImageView itemIcon = (ImageView) itemView.findViewById(R.id.iv_icon);
            if (itemIcon != null) {
                itemIcon.setImageResource(iconRes);
            }
            // With no listener the row is routed to onClick and the method returns null; with a
            // listener the row's btn_toggle is forced off, given the listener and returned.
            if (listener == null) {
                itemView.setOnClickListener(this);
            } else if (itemView.findViewById(R.id.btn_toggle) != null) {
                // 滑动按钮
                //先获取对象的初始状态，不可在添加监听器之后
                final ToggleButton buton = (ToggleButton) itemView.findViewById(R.id.btn_toggle);
                if (buton != null) {
                    // Every new toggle starts off; applySettings then sets the real value through
                    // setToggleState.
                    buton.setToggleOff();
                    buton.setOnToggleChanged(listener);
                    return buton;
                }
            }
        }
        return null;
    }

    /**
     * 清除聊天记录
     */
    private void clearHistory() {
        // Progress is shown and hidden around the clearLocalData call; if no user info is
        // available nothing is cleared, but the success toast is still shown.
        showProgress(true, R.string.im_settings_clear_progress);
        IMUserInfo userInfo = ChatSessionCore.getUserInfo();
        if (userInfo != null) {
            ChatSessionManager.getInstance().clearLocalData(userInfo.uid, true);
        }
        T.show(context, R.string.im_settings_clear_success);
        showProgress(false);
    }
}
