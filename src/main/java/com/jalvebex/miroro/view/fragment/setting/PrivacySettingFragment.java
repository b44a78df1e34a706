package com.jalvebex.miroro.view.fragment.setting;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.constants.SettingItem;
import com.jalvebex.miroro.im.ChatManager;
import com.jalvebex.miroro.im.ImListener;
import com.jalvebex.miroro.prefs.LoginHelper;
import com.jalvebex.miroro.prefs.Navigator;
import com.jalvebex.miroro.view.adapter.OnItemClickListener;
import com.jalvebex.miroro.view.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.utils.ToastUtils;

/**
 * 隐私设置: the privacy choices the user's account keeps on the server, in the settings page's
 * rows: whether strangers' private messages are received (the IM chat config) and the IM blacklist.
 */
public class PrivacySettingFragment extends BaseFragment {
    private SettingAdapter adapter;
    private final List<SettingItem> settingItems = new ArrayList<>();
    private final SettingItem receive = new SettingItem();

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_app_setting, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new SettingAdapter(context, settingItems, new OnItemClickListener<SettingItem>() {
            @Override
            public void onItemClick(View v, SettingItem item) {
                if (item == receive) {
                    // The adapter has flipped the switch; the server keeps the new choice.
                    setReceive(item.switchState == 0);
                } else {
                    Navigator.openImBlackList(context);
                }
            }
        });
        recyclerView.setAdapter(adapter);
        return view;
    }

    @Override
    protected void populateItems() {
        receive.title.text = context.getString(R.string.im_settings_receive);
        receive.viewType = 2;
        settingItems.add(receive);

        SettingItem blacklist = new SettingItem();
        blacklist.title.text = context.getString(R.string.str_manage_blacklist);
        blacklist.detail.icon = ContextCompat.getDrawable(context, R.drawable.home_arrow_icon);
        settingItems.add(blacklist);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void loadData() {
        ChatManager.getInstance().getChatConfig(new ImListener() {
            @Override
            public void onLoaded() {
            }

            @Override
            public void onResult(Object data) {
                if (!isViewDestroyed() && data instanceof Boolean) {
                    showReceive((Boolean) data);
                }
            }

            @Override
            public void onError(int errorCode, String msg) {
            }
        });
    }

    private void setReceive(final boolean value) {
        ChatManager.getInstance().setMessageReceiveConfig(value, new ImListener() {
            @Override
            public void onLoaded() {
            }

            @Override
            public void onResult(Object data) {
            }

            @Override
            public void onError(int errorCode, String msg) {
                if (isViewDestroyed()) {
                    return;
                }
                showReceive(!value);
                if (ChatManager.isUnauthorized(errorCode)) {
                    LoginHelper.showLogin(context, null);
                } else {
                    ToastUtils.show(context, StringUtils.isEmpty(msg) ? context.getString(R.string.str_operate_fail) : msg);
                }
            }
        });
    }

    private void showReceive(boolean on) {
        receive.switchState = on ? 0 : 1;
        adapter.notifyItemChanged(settingItems.indexOf(receive));
    }
}
