/*
 * Chat settings screen with one toggle for a message setting and a row for the blacklist. initView
 * reads the current value from ChatManager into toggleOn. Each toggle tap asks ChatManager to
 * store the opposite value, and toggleOn and the button change only after the call succeeds. The
 * blacklist row opens nothing itself; it posts an ImEvent of type 4 on the bus.
 */
package com.jalvebex.miroro.view.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.base.bus.BusProvider;
import com.jalvebex.miroro.base.bus.events.ImEvent;
import com.jalvebex.miroro.im.ChatManager;
import com.jalvebex.miroro.im.KasImCallback;
import com.jalvebex.miroro.utils.KasUtil;
import com.jalvebex.miroro.utils.T;
import com.jalvebex.miroro.view.base.BaseFragment;
import com.zcw.togglebutton.ToggleButton;

//聊天的设置界面
public class IMSettingsFragment extends BaseFragment implements View.OnClickListener, View.OnTouchListener {
    private ToggleButton toggleButton;
    /**
     * Last value reported or confirmed by ChatManager. toggleSetting flips this value, not
     * whatever the button shows.
     */
    private boolean toggleOn = true;

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.im_fragment_settings, container, false);
        toggleButton = (ToggleButton) v.findViewById(R.id.btn_toggle);
        toggleButton.setOnClickListener(this);
        v.findViewById(R.id.back_icon).setOnClickListener(this);
        v.findViewById(R.id.rl_im_blacklist).setOnClickListener(this);
        ((TextView) v.findViewById(R.id.tittle_name)).setText(R.string.im_settings_tittle);
        v.setOnTouchListener(this);
        return v;
    }

    @Override
    protected void initView() {
        // Shows on before the reply arrives. If reading fails, the button and toggleOn both stay
        // on.
        toggleButton.setToggleOn();
        ChatManager.getInstance().getMessageSetting(new KasImCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(Object value) {
                if (!isViewDestroyed()) {
                    // Values that are not a Boolean are ignored.
                    if (value instanceof Boolean) {
                        toggleOn = (Boolean) value;
                        updateToggle(toggleOn);
                    }
                }
            }

            @Override
            public void onFailure(int iError, String errorMsg) {

            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true consumes every touch that reaches the root view, so it does not pass on
        // to views behind this screen.
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_icon:
                goBack();
                break;
            case R.id.btn_toggle:
                toggleSetting();
                break;
            case R.id.rl_im_blacklist:
                ImEvent imEvent = new ImEvent();
                imEvent.type = 4;
                BusProvider.post(imEvent);
                break;
        }
    }

    private void toggleSetting() {
        // For example, toggleOn true sends false.
        final boolean settingValue = !toggleOn;
        ChatManager.getInstance().setMessageSetting(settingValue, new KasImCallback() {
            @Override
            public void onStart() {
                if (!isViewDestroyed()) {
                    showLoading(true);
                }
            }

            @Override
            public void onSuccess(Object value) {
                if (!isViewDestroyed()) {
                    showLoading(false);
                    // Updated only on success, so a failed request leaves toggleOn and the button
                    // as they were.
                    toggleOn = settingValue;
                    updateToggle(toggleOn);
                }
            }

            @Override
            public void onFailure(int iError, String errorMsg) {
                if (!isViewDestroyed()) {
                    showLoading(false);
                    // Errors that need a login start the login flow. Other errors show the server
                    // message, or a fallback string when that is empty.
                    if (ChatManager.isNeedLogin(iError)) {
                        KasUtil.startLogin(context, null);
                    } else {
                        if (KasUtil.isEmpty(errorMsg)) {
                            errorMsg = context.getString(R.string.change_tags_failture);
                        }
                        T.show(context, errorMsg);
                    }
                }
            }
        });
    }

    private void updateToggle(boolean on) {
        if (on) {
            toggleButton.setToggleOn();
        } else {
            toggleButton.setToggleOff();
        }
    }
}
