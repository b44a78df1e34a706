/*
 * Builds a simpler login screen with no image guide. Its logo is hidden once the logo area
 * measures under 214 dp. An agreement line ends in an underlined link to a web page, and the login
 * and register views send their clicks to this fragment. Arguments from newInstance are read in
 * onCreate, using the same keys as LoginFragment. A DismissDialogEvent from the bus clears the
 * logging-in flag and hides the loading view, and onDestroyView unregisters and hides the
 * keyboard.
 */
package com.jalvebex.miroro.view.fragment.login;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.model.event.message.DismissDialogEvent;
import com.jalvebex.miroro.network.RequestManager;
import com.jalvebex.miroro.prefs.Navigator;

import tv.miroro.zues.bus.RxBusHelper;
import com.hwangjr.rxbus.annotation.Subscribe;
import tv.miroro.zues.utils.Logger;
import tv.miroro.zues.utils.NetworkUtils;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.widget.kpswitch.util.KeyboardUtil;
import tv.miroro.zues.widget.spanny.MyClickableSpan;
import com.jalvebex.miroro.widget.spanny.Spanny;
import tv.miroro.zues.widget.spanny.MyLinkMovementMethod;

/**
 * 登录初始页面
 */
public class LoginFragmentThree extends BaseLoginFragment {
    /**
     * Hosting activity, set in onCreate; createView, the pre-draw check and the link handler all
     * need it.
     */
    private Context context = null;
    private boolean isFromStart = false;//是否启动时用户没登录时的登录
    private String jsonStr = null;//跳转相关json数据

    /**
     * Same bundle keys and empty-string handling as LoginFragment.newInstance, so both screens can
     * be opened with the same arguments.
     */
    public static LoginFragmentThree newInstance(String json_str, boolean isFromStart, String phonenum, boolean canGoback) {
        LoginFragmentThree loginfrag = new LoginFragmentThree();
        Bundle args = new Bundle();
        args.putBoolean("isfromStart", isFromStart);
        args.putBoolean("canGoBack", canGoback);
        if (!StringUtils.isEmpty(json_str)) {
            args.putString("json_str", json_str);
        }
        if (!StringUtils.isEmpty(phonenum)) {
            args.putString("phonenum", phonenum);
        }
        loginfrag.setArguments(args);
        return loginfrag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this.getActivity();
        Bundle args = getArguments();
        if (args != null) {
            jsonStr = args.getString("json_str");
            isFromStart = args.getBoolean("isfromStart");
            canGoBack = args.getBoolean("canGoBack");
        }
        RxBusHelper.register(this);
    }


    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View vLogin = inflater.inflate(R.layout.fragment_login_three, container, false);


        final LinearLayout logoLayout = (LinearLayout) vLogin.findViewById(R.id.rl_logo);
        final ImageView ivLogo = (ImageView) vLogin.findViewById(R.id.iv_login_logo);
        // A view's height is only known after measuring, so the check waits for the first pre-draw
        // pass.
        logoLayout.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {

                    @Override
                    public boolean onPreDraw() {
                        // 移除
                        logoLayout.getViewTreeObserver().removeOnPreDrawListener(this);
                        // Removing the listener first makes the check run once rather than before
                        // every frame.
                        int h = logoLayout.getMeasuredHeight();
                        Logger.debug(tag, "height = " + h);
                        // If dp2px gives 642 for 214 dp and the area measures 600, the logo is set
                        // GONE; at 700 it stays visible.
                        if (h < NetworkUtils.dp2px(context, 214.0F)) {
                            ivLogo.setVisibility(View.GONE);
                        }
                        // Returning true lets this frame draw; the logo's GONE state takes effect
                        // on the next layout pass.
                        return true;
                    }
                });

        TextView tv_privecy = (TextView) vLogin.findViewById(R.id.tv_agreement);
        Spanny itb = new Spanny();
        ForegroundColorSpan star = new ForegroundColorSpan(ContextCompat.getColor(context, R.color.star_like));
        itb.appendSpan(context.getResources().getString(R.string.login_agree), star);

        itb.append(" ");
        // Start of the link text, after the prefix and the single space; the clickable span runs
        // from here to the end of the text.
        int length = itb.length();
        final String txt = context.getResources().getString(R.string.login_agreement);
        itb.append(txt);
        // Same link target as LoginFragment, coloured with topic_color instead.
        MyClickableSpan.ClickableData privecyUrl = new MyClickableSpan.ClickableData(txt, ContextCompat.getColor(context, R.color.topic_color), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = RequestManager.getUrl(14);
                Navigator.openH5(context, url, context.getResources().getString(R.string.login_agreement));
            }
        });
        MyClickableSpan cs2 = new MyClickableSpan(context, privecyUrl);
        cs2.setUnderline(true);
        itb.setSpan(cs2, length, itb.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        tv_privecy.setMovementMethod(MyLinkMovementMethod.getInstance());
        tv_privecy.setFocusable(false);
        tv_privecy.setText(itb);

        View vSina = vLogin.findViewById(R.id.sina_icon);
        vSina.setOnClickListener(this);
        View vQQ = vLogin.findViewById(R.id.qq_icon);
        vQQ.setOnClickListener(this);
        View vWechat = vLogin.findViewById(R.id.wechat_icon);
        vWechat.setOnClickListener(this);
        View vPhone = vLogin.findViewById(R.id.phone_icon);
        vPhone.setOnClickListener(this);
        View tvRegist = vLogin.findViewById(R.id.tv_regist);
        tvRegist.setOnClickListener(this);
        RxBusHelper.register(this);

        return vLogin;
    }


    @Override
    public void onDestroyView() {
        // Unregisters before teardown and hides the keyboard while the activity is still
        // reachable.
        RxBusHelper.unregister(this);
        KeyboardUtil.hideKeyboard(getActivity());
        super.onDestroyView();
    }

    @Subscribe
    public void onDismissDialog(DismissDialogEvent event) {
        // Clears the logging-in flag and hides the loading view when a dialog-dismiss event
        // arrives on the bus.
        loggingIn = false;
        showLoading(false);
    }

}
