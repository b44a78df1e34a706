/*
 * Shows the private-message settings screen with a switch for receiving chat messages, a blacklist
 * row and a clear-history row. loadData asks ChatManager for the current receive setting and
 * copies it into imEnabled and the toggle. A toggle click asks ChatManager to store the opposite
 * value, and imEnabled and the toggle change only once that request succeeds. The blacklist row
 * posts an ImEvent on the Rx bus. Clearing history first asks for confirmation in a dialog, and
 * clearHistory runs only after it is confirmed.
 */
package com.jalvebex.miroro.view.fragment.im;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.base.bus.events.ImEvent;
import com.jalvebex.miroro.im.ChatManager;
import com.jalvebex.miroro.im.ImListener;
import com.jalvebex.miroro.prefs.LoginHelper;
import com.jalvebex.miroro.prefs.PrefsManager;
import com.jalvebex.miroro.view.base.BaseFragment;
import com.zcw.togglebutton.ToggleButton;

import tv.miroro.zues.bus.RxBusHelper;
import tv.miroro.zues.utils.DeviceUtils;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.utils.ToastUtils;
import cn.pedant.SweetAlert.SweetAlertDialog;

/**
 * 私信设置
 */
public class IMSettingsFragment extends BaseFragment implements View.OnClickListener, View.OnTouchListener
{
    private ToggleButton imToggle;
    /**
     * Last receive setting confirmed by ChatManager. It starts true to match the toggle being
     * switched on in loadData before the real value arrives, and toggleImEnabled derives the
     * requested value from it.
     */
    private boolean imEnabled = true;
    @Nullable
    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View root = inflater.inflate(R.layout.im_fragment_settings, container, false);
        imToggle = (ToggleButton) root.findViewById(R.id.btn_toggle);
        imToggle.setOnClickListener(this);
        root.findViewById(R.id.back_icon).setOnClickListener(this);
        root.findViewById(R.id.rl_im_blacklist).setOnClickListener(this);
        root.findViewById(R.id.rl_clear_history).setOnClickListener(this);
        ((TextView) root.findViewById(R.id.tittle_name)).setText(R.string.im_settings_tittle);
        // The root consumes its touches (see onTouch), so taps on empty areas of this fragment
        // don't reach views behind it.
        root.setOnTouchListener(this);
        return root;
    }

    @Override
    protected void loadData()
    {
        // The toggle shows on as a default until getChatConfig answers. On an error, which is
        // ignored, or on a non-Boolean result, it stays on and imEnabled stays true.
        imToggle.setToggleOn();
        ChatManager.getInstance().getChatConfig(new ImListener()
        {
            @Override
            public void onResult(Object data)
            {
                // The reply can arrive after the view is gone, so it is dropped then. Any result
                // other than a Boolean is ignored.
                if(!isViewDestroyed() && data instanceof Boolean)
                {
                    imEnabled = (Boolean) data;
                    updateToggle(imEnabled);
                }
            }

            @Override
            public void onLoaded() {

            }

            @Override
            public void onError(int errorCode, String msg) {

            }
        });
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent)
    {
        //拦截触摸事件
        return true;
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.back_icon:
                goBack();
                break;
            case R.id.btn_toggle:
                toggleImEnabled();
                break;
            case R.id.rl_im_blacklist:
                //打开黑名单设置页
                ImEvent imEvent = new ImEvent();
                // Nothing is opened here directly; showing the blacklist page is left to whichever
                // bus subscriber handles action 4.
                imEvent.action = 4;
                RxBusHelper.post2(imEvent);
                break;
            case R.id.rl_clear_history:
                //显示清除历史对话交互框
                SweetAlertDialog alertDialog = new SweetAlertDialog(context)
                        .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener()
                        {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog)
                            {
                                sweetAlertDialog.dismiss();
                            }
                        })
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener()
                        {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog)
                            {
                                sweetAlertDialog.dismissWithAnimation();
                                // Clearing runs only from the confirm button; the cancel button
                                // just dismisses the dialog.
                                clearHistory();
                            }
                        })
                        .setCancelText(context.getString(R.string.alert_dialog_cancel))
                        .setConfirmText(context.getString(R.string.alert_dialog_ok))
                        .setContentText(context.getString(R.string.im_settings_clear_history_hint));
                // The window is sized before show() to the screen width minus the horizontal
                // margin on both sides, with its height wrapping the content. For example, a 1080
                // px screen with a 40 px margin gives a 1000 px wide dialog.
                int screenWidth = DeviceUtils.getScreenSize(context).x;
                alertDialog.getWindow().setLayout(screenWidth - 2 * context.getResources().getDimensionPixelSize(R.dimen.alert_margin_h)
                        , ViewGroup.LayoutParams.WRAP_CONTENT);
                alertDialog.show();
                break;
            default:
                break;
        }
    }

    //修改接收聊天消息设置
    private void toggleImEnabled()
    {
        // The requested value is the opposite of the last confirmed value, not of what the toggle
        // currently shows. imEnabled changes only in onResult, so after an error it still holds
        // the old value.
        final boolean value = !imEnabled;
        ChatManager.getInstance().setMessageReceiveConfig(value, new ImListener()
        {
            @Override
            public void onLoaded()
            {
                if(!isViewDestroyed())
                {
                    setLoading(true);
                }
            }

            @Override
            public void onResult(Object data)
            {
                if(!isViewDestroyed())
                {
                    setLoading(false);
                    //操作成功
                    imEnabled = value;
                    // Sets the toggle from the confirmed value so it matches the stored setting.
                    updateToggle(imEnabled);
                }
            }

            @Override
            public void onError(int errorCode, String msg)
            {
                if(!isViewDestroyed())
                {
                    setLoading(false);
                    // An unauthorized error opens login instead of showing a toast. Other errors
                    // show the server message, or a local string when that message is empty.
                    if(ChatManager.isUnauthorized(errorCode))
                    {
                        LoginHelper.showLogin(context,null);
                    } else
                    {
                        if(StringUtils.isEmpty(msg))
                        {
                            msg = context.getString(R.string.change_tags_failture);
                        }
                        ToastUtils.show(context,msg);
                    }
                }
            }
        });
    }

    /**
     * Sets the toggle to a given state instead of flipping it, so calling it twice with the same
     * value leaves the toggle unchanged.
     */
    private void updateToggle(boolean imEnabled)
    {
        if(imEnabled)
        {
            imToggle.setToggleOn();
        }else
        {
            imToggle.setToggleOff();
        }
    }

    //清空所有对话
    private void clearHistory()
    {
        showProgressMessage(true,R.string.im_settings_clear_progress);
        // changeChatState takes no listener, so nothing is awaited. The success toast and
        // setLoading(false) run right after it returns.
        ChatManager.getInstance().changeChatState(PrefsManager.getInstance().getUserId(),false);
        ToastUtils.showRes(context,R.string.im_settings_clear_success);
        setLoading(false);
    }
}
