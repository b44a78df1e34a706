package com.jalvebex.miroro.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.prefs.Navigator;

/**
 * 页面状态占位：加载中、隐藏、网络错误、未知错误、需要登录、空数据。
 * 需要登录时点击去登录，其余状态点击重新加载。
 */
public class EmptyLoadingView extends RelativeLayout implements View.OnClickListener {
    public static final int LOAD = 1;
    public static final int HIDE = 2;
    public static final int NET_ERROR = 3;
    public static final int UNKNOWN_ERROR = 4;
    public static final int NEED_LOGIN = 5;
    public static final int EMPTY = 6;

    private ImageView emptyImage;
    private MyLoadingImageView loadingImage;
    private TextView descText;
    private TextView buttonText;
    private int state = UNKNOWN_ERROR;
    private OnClickListener reloadListener = null;
    private OnClickListener loginListener = null;

    public EmptyLoadingView(Context context) {
        this(context, null, 0);
    }

    public EmptyLoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EmptyLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.view_empty_loading, this, true);
        emptyImage = (ImageView) findViewById(R.id.iv_empty);
        loadingImage = (MyLoadingImageView) findViewById(R.id.iv_loading);
        descText = (TextView) findViewById(R.id.tv_desc);
        buttonText = (TextView) findViewById(R.id.tv_button);
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (state == NEED_LOGIN) {
            if (loginListener != null) {
                loginListener.onClick(v);
            } else {
                Navigator.openUserLogin(getContext(), null, true);
            }
        } else if (state != LOAD && reloadListener != null) {
            reloadListener.onClick(v);
        }
    }

    public void setReloadListener(OnClickListener listener) {
        this.reloadListener = listener;
    }

    public void setLoginListener(OnClickListener listener) {
        this.loginListener = listener;
    }

    public int getType() {
        return state;
    }

    public void showView(int index) {
        state = index;
        if (index == HIDE || index < LOAD || index > EMPTY) {
            setVisibility(View.GONE);
            return;
        }
        setVisibility(View.VISIBLE);
        loadingImage.setVisibility(index == LOAD ? View.VISIBLE : View.GONE);
        emptyImage.setVisibility(index == LOAD ? View.GONE : View.VISIBLE);
        descText.setVisibility(index == LOAD || index == NEED_LOGIN ? View.GONE : View.VISIBLE);
        buttonText.setVisibility(index == LOAD || index == EMPTY ? View.GONE : View.VISIBLE);
        switch (index) {
            case NET_ERROR:
                emptyImage.setImageResource(R.drawable.im_ic_pagestatus_net_error);
                descText.setText(R.string.im_pagestatus_net_error);
                buttonText.setText(R.string.im_pagestatus_action_refresh);
                break;
            case UNKNOWN_ERROR:
                emptyImage.setImageResource(R.drawable.im_ic_pagestatus_unknown_error);
                descText.setText(R.string.im_pagestatus_unknown);
                buttonText.setText(R.string.im_pagestatus_action_refresh);
                break;
            case NEED_LOGIN:
                emptyImage.setImageResource(R.drawable.im_ic_pagestatus_need_login);
                buttonText.setText(R.string.im_pagestatus_action_login);
                break;
            case EMPTY:
                emptyImage.setImageResource(R.drawable.im_ic_pagestatus_empty);
                descText.setText(R.string.im_pagestatus_empty);
                break;
            default:
                break;
        }
    }

    /**
     * 先显示状态，再用给定的文字覆盖；资源id不大于0时保持默认
     */
    public void showView(int index, int descRes, int buttonTextRes) {
        showView(index);
        if (descRes > 0) {
            descText.setVisibility(View.VISIBLE);
            descText.setText(descRes);
        }
        if (buttonTextRes > 0) {
            buttonText.setVisibility(View.VISIBLE);
            buttonText.setText(buttonTextRes);
        }
    }
}
