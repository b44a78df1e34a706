/*
 * Phone-and-password login screen built as a fragment: newInstance packs the options into
 * arguments, onCreate unpacks them into fields, and createView builds the layout, wires the click
 * and text listeners and prefills the phone field. Submitting runs attemptLogin, which validates
 * the input, sets the inherited waitingLogin flag and hands the credentials to LoginManager; while
 * that flag is set, the login, find-password and register clicks are ignored. The flag and the
 * loading indicator are cleared again by bus events, either a LoginResultEvent with result 0 or a
 * DismissDialogEvent. The fragment receives these because it registers itself with RxBusHelper and
 * unregisters in onDestroyView.
 */
package com.jalvebex.miroro.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.login.LoginManager;
import com.jalvebex.miroro.network.RequestManager;
import com.jalvebex.miroro.model.event.message.DismissDialogEvent;
import com.jalvebex.miroro.event.bus.message.LoginResultEvent;
import com.jalvebex.miroro.toolkit.analytics.Analytics;
import com.jalvebex.miroro.prefs.LoginHelper;
import com.jalvebex.miroro.prefs.Navigator;
import com.jalvebex.miroro.prefs.PrefsManager;
import com.jalvebex.miroro.view.activity.login.RegistActivity;
import com.jalvebex.miroro.view.fragment.login.BaseLoginFragment;

import tv.miroro.zues.bus.RxBusHelper;
import com.hwangjr.rxbus.annotation.Subscribe;
import tv.miroro.zues.utils.Logger;
import tv.miroro.zues.utils.NetworkUtils;
import tv.miroro.zues.utils.NumberUtils;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.utils.ToastUtils;
import tv.miroro.zues.utils.systemBar.StatusBarUtils;
import tv.miroro.zues.widget.edittext.ClearEditText;
import tv.miroro.zues.widget.kpswitch.util.KeyboardUtil;
import tv.miroro.zues.widget.spanny.MyLinkMovementMethod;
import tv.miroro.zues.widget.spanny.MyClickableSpan;
import com.jalvebex.miroro.widget.spanny.Spanny;

/**
 * 登录页面
 */
public class View_UserLogin extends BaseLoginFragment
{
    /**
     * True when opened from the common start path; createView uses it to decide whether the title
     * bar is pushed below the status bar.
     */
    private boolean fromStart = false;
    /**
     * Phone number from the arguments; null when none was given, because newInstance stores it
     * only when it is non-empty.
     */
    private String phoneNum;
    /**
     * JSON from the arguments, passed unchanged as the last argument of loginWithCredentials; null
     * when absent.
     */
    private String jsonStr = null;
    private EditText userNameEdit = null;
    private ClearEditText passwordEdit = null;
    private LinearLayout logoLayout;
    /**
     * When true the image logo is shown, and its container is hidden again if it measures under
     * 65dp; when false the text logo is shown instead.
     */
    private boolean showLogo = false;

    /**
     * Same as the five-argument form with showLogo set to true.
     */
    public static View_UserLogin newInstance(String json, boolean isCommonStart, String phoneNum, boolean canGoBack)
    {
        return newInstance(json, isCommonStart, phoneNum, canGoBack, true);
    }

    public static View_UserLogin newInstance(String json, boolean isCommonStart, String phoneNum, boolean canGoBack, boolean showLogo)
    {
        View_UserLogin login = new View_UserLogin();
        Bundle args = new Bundle();
        args.putBoolean("isfromStart", isCommonStart);
        args.putBoolean("canGoBack", canGoBack);
        args.putBoolean("showLogo", showLogo);
        // Empty strings are left out of the bundle, so onCreate reads null for them rather than an
        // empty value.
        if (!StringUtils.isEmpty(json))
        {
            args.putString("json_str", json);
        }
        if (!StringUtils.isEmpty(phoneNum))
        {
            args.putString("phonenum", phoneNum);
        }
        login.setArguments(args);
        return login;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null)
        {
            jsonStr = args.getString("json_str");
            fromStart = args.getBoolean("isfromStart");
            phoneNum = args.getString("phonenum");
            // canGoBack is not declared in this class; it is the inherited field that later
            // chooses between a visible back icon and an invisible one.
            canGoBack = args.getBoolean("canGoBack");
            showLogo = args.getBoolean("showLogo");
        }
        RxBusHelper.register(this);
        Logger.debug("View_UserLogin", "View_UserLogin onCreate");
    }

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        /**
         * 加载主框架
         */
        View layout = inflater.inflate(R.layout.fragment_login, container, false);
        View visitorButton = layout.findViewById(R.id.visitor_button);
        visitorButton.setOnClickListener(this);
        Logger.debug("View_UserLogin", "init() <-----");
        /**
         * 获得要进行渲染的窗口视图
         */
        View root = layout.getRootView();
        root.setOnClickListener(this);
        // The margin is added when fromStart is true or, failing that, on KitKat or newer; only an
        // older SDK with fromStart false skips it.
        boolean needChangeTitle = false;
        if (fromStart)
        {
            needChangeTitle = true;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            needChangeTitle = true;
        }
        visitorButton.setVisibility(View.GONE);
        if (needChangeTitle)
        {
            int bodySpace = StatusBarUtils.getStatusBarHeight(context);
            View rlTitle = layout.findViewById(R.id.rl_title);
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) rlTitle.getLayoutParams();
            // Moves the title bar down by the status bar height so it starts below the status bar.
            layoutParams.setMargins(0, bodySpace, 0, 0);
        }
        final ImageView loginLogo = (ImageView) layout.findViewById(R.id.iv_login_logo);
        final TextView tvLogoName = (TextView) layout.findViewById(R.id.tv_login_logo);
        logoLayout = (LinearLayout) layout.findViewById(R.id.ll_logo);
        if (showLogo)
        {
            loginLogo.setVisibility(View.VISIBLE);
            tvLogoName.setVisibility(View.GONE);
            // The container's size is only known after layout, so the height check waits for the
            // first pre-draw pass.
            logoLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener()
            {
                @Override
                public boolean onPreDraw()
                {
                    // The listener removes itself first, so the check runs once instead of before
                    // every frame.
                    logoLayout.getViewTreeObserver().removeOnPreDrawListener(this);
                    int height = logoLayout.getMeasuredHeight();
                    Logger.debug("View_UserLogin", "height = " + height);
                    // A container measured shorter than 65dp, converted to pixels for the current
                    // density, is hidden entirely; returning true lets this frame draw.
                    if (height < NetworkUtils.dp2px(context, 65f))
                    {
                        logoLayout.setVisibility(View.GONE);
                    }
                    return true;
                }
            });
        } else
        {
            loginLogo.setVisibility(View.GONE);
            tvLogoName.setVisibility(View.VISIBLE);
        }
        RelativeLayout titleBarLay = (RelativeLayout) layout.findViewById(R.id.rltitle);
        TextView titlebtnRight = (TextView) layout.findViewById(R.id.right_text);
        titlebtnRight.setVisibility(View.VISIBLE);
        titlebtnRight.setOnClickListener(this);
        View line = layout.findViewById(R.id.title_bottom_line);
        line.setVisibility(View.GONE);
        TextView title = (TextView) layout.findViewById(R.id.tittle_name);
        title.setVisibility(View.GONE);
        titleBarLay.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));
        ImageView backIcon = (ImageView) layout.findViewById(R.id.back_icon);
        // When back is not allowed the icon is INVISIBLE rather than GONE, so it still takes its
        // space in the title bar.
        if (canGoBack)
        {
            backIcon.setImageResource(R.drawable.title_view_white_back_n);
            backIcon.setVisibility(View.VISIBLE);
            backIcon.setOnClickListener(this);
        } else
        {
            backIcon.setVisibility(View.INVISIBLE);
        }
        userNameEdit = (EditText) layout.findViewById(R.id.user_name);
        userNameEdit.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Reformats the number as it is typed; the spaces this inserts are why later code
                // strips spaces before checking or sending the number.
                NumberUtils.formatPhoneInput(s, start, before, userNameEdit);
            }

            @Override
            public void afterTextChanged(Editable s)
            {

            }
        });
        passwordEdit = (ClearEditText) layout.findViewById(R.id.password);
        if (!StringUtils.isEmpty(phoneNum))
        {
            // Shows the argument phone with the cursor at its end and clears any password.
            showPhoneNumber(phoneNum);
        }
        passwordEdit.setClearDrawable(ContextCompat.getDrawable(context, R.drawable.ic_login_clear_pwd));
        // This runs after the argument phone is shown, so when the saved login type is 0 and a
        // saved user name exists, the saved name replaces that number.
        if (PrefsManager.getInstance().getLoginType() == 0)
        {
            String mobile = PrefsManager.getInstance().getUserName();
            if (!StringUtils.isEmpty(mobile))
            {
                String mobileFormat = NumberUtils.formatPhone(mobile);
                userNameEdit.setText(mobileFormat);
            }
        }
        final TextView loginBtn = (TextView) layout.findViewById(R.id.login_button);
        // The button starts disabled; only the password watcher below enables it, and that watcher
        // never looks at the user name field.
        loginBtn.setClickable(false);
        loginBtn.setEnabled(false);
        loginBtn.setOnClickListener(this);
        TextView btn_find_password = (TextView) layout.findViewById(R.id.tv_findpassword);
        btn_find_password.getPaint().setAntiAlias(true);
        btn_find_password.setOnClickListener(this);
        layout.findViewById(R.id.sina_icon).setOnClickListener(this);
        layout.findViewById(R.id.qq_icon).setOnClickListener(this);
        layout.findViewById(R.id.wechat_icon).setOnClickListener(this);
        passwordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                // 6 is the IME done action, so the keyboard's done key submits; returning false
                // still lets the editor do its default handling.
                if (6 == actionId)
                {
                    attemptLogin();
                }
                return false;
            }
        });
        passwordEdit.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // Whitespace-only input counts as empty here, so a password of three spaces leaves
                // the button disabled, although attemptLogin's own empty check does not trim.
                if (s.toString().trim().length() > 0)
                {
                    loginBtn.setBackgroundResource(R.drawable.login_btn_bg_selector);
                    loginBtn.setClickable(true);
                    loginBtn.setEnabled(true);
                    loginBtn.setTextColor(ContextCompat.getColor(context, R.color.white));
                } else
                {
                    loginBtn.setClickable(false);
                    loginBtn.setEnabled(false);
                    loginBtn.setTextColor(ContextCompat.getColor(context, R.color.transparent_60_white));
                    loginBtn.setBackgroundResource(R.drawable.login_button_bg_normal);
                }
            }
        });
        TextView tvAgreement = (TextView) layout.findViewById(R.id.tv_agreement);
        Spanny stringBuilder = new Spanny();
        stringBuilder.appendSpan(context.getResources().getString(R.string.login_agree), new ForegroundColorSpan(ContextCompat.getColor(context, R.color.white)));
        stringBuilder.append(" ");
        // The span start is taken after the prefix and the space, so only the agreement text
        // becomes clickable.
        int startIndex = stringBuilder.length();
        String agreement = context.getResources().getString(R.string.login_agreement);
        stringBuilder.append(agreement);
        MyClickableSpan.ClickableData span = new MyClickableSpan.ClickableData(agreement, ContextCompat.getColor(context, R.color.login_test_color), new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Opens the agreement page in the in-app web view, titled with the same agreement
                // string.
                String url = RequestManager.getWebUrl(14);
                Navigator.openH5(context, url, context.getResources().getString(R.string.login_agreement));
            }
        });
        MyClickableSpan clickableSpan = new MyClickableSpan(context, span);
        clickableSpan.setUnderline(true);
        // With INCLUSIVE_EXCLUSIVE, text inserted at the span's start joins the span, while text
        // added at its end does not.
        stringBuilder.setSpan(clickableSpan, startIndex, stringBuilder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        // The span only receives taps once this link movement method is set.
        tvAgreement.setMovementMethod(MyLinkMovementMethod.getInstance());
        tvAgreement.setFocusable(false);
        tvAgreement.setText(stringBuilder);
        RxBusHelper.register(this);
        Logger.debug("View_UserLogin", "init() ----->");
        return layout;
    }

    @Override
    public void onDestroyView()
    {
        // Unregisters from the bus when the view goes away and hides the keyboard, both before the
        // base class tears the view down.
        RxBusHelper.unregister(this);
        KeyboardUtil.hideKeyboard(getActivity());
        super.onDestroyView();
    }

    @Override
    @Subscribe
    public void onMessageEvent(LoginResultEvent event)
    {
        // The check skips the loading UI updates once the view has been destroyed.
        if (!isViewDestroyed())
        {
            int result = event.result;
            // Only result 0 clears the waiting state here; any other result leaves waitingLogin
            // and the loading indicator as they are.
            if (result == 0)
            {
                showLoading(false);
                waitingLogin = false;
            }
        }
    }

    /**
     * Needs createView to have run, because it writes into both edit fields; a null phone leaves
     * them untouched.
     */
    public void showPhoneNumber(String phone)
    {
        if (phone != null)
        {
            String pn = NumberUtils.formatPhone(phone);
            userNameEdit.setText(pn);
            userNameEdit.setSelection(pn.length());
            passwordEdit.setText("");
        }
    }

    /**
     * 登录检测
     */
    private void attemptLogin()
    {
        // -1 means no error, and app string resource ids are positive, so any id set below passes
        // the check. The checks run in order and the first failure wins, so a bad phone is
        // reported before an empty password or a missing network.
        int iResult = -1;
        String username = userNameEdit.getText().toString().trim();
        String inputText = passwordEdit.getText().toString();
        if (!isValidPhone(username))
        {
            iResult = R.string.um_username_info;
        } else if (StringUtils.isEmpty(inputText))
        {
            iResult = R.string.um_password_empty;
        } else if (!NetworkUtils.isNetworkAvailable())
        {
            iResult = R.string.s_no_wifi;
        }
        if (iResult >= 0)
        {
            ToastUtils.show(context, iResult);
            return;
        }
        KeyboardUtil.hideKeyboard(getActivity());
        // The flag is set before the call, so taps that arrive while the request is pending are
        // ignored in onClick.
        waitingLogin = true;
        Analytics.onEvent("14");
        // The user name is sent with its formatting spaces removed, while the password is sent
        // exactly as typed, untrimmed.
        LoginManager.getInstance().loginWithCredentials(userNameEdit.getText().toString().replaceAll(" ", "").trim(), passwordEdit.getText().toString(), context, jsonStr);
    }

    /**
     * 检测电话号码是否合法
     */
    private boolean isValidPhone(String userNameStr)
    {
        // Only the length after removing spaces is checked: 123 4567 8901 becomes 11 characters
        // and passes, while a 10-character entry fails.
        String phone = userNameStr.replaceAll(" ", "");
        if (phone.length() == 11)
        {
            return true;
        }
        return false;
    }

    @Subscribe
    public void onDismissDialog(DismissDialogEvent event)
    {
        // Clears the waiting state on every dismiss event, whatever the event holds.
        waitingLogin = false;
        showLoading(false);
    }

    @Override
    public void onClick(View v)
    {
        // While a login is pending, each action branch below only logs the tap and does nothing
        // else.
        switch (v.getId())
        {
            case R.id.tv_findpassword:
                if (waitingLogin)
                {
                    Logger.error("View_UserLogin", "mbWaitingQQLogin");
                } else
                {
                    if (!NetworkUtils.isNetworkAvailable())
                    {
                        ToastUtils.show(context, R.string.s_no_wifi);
                    } else
                    {
                        //在点击找回密码时传递过去已输入的手机号
                        Analytics.onEvent("18");
                        // The trimmed text, which may still contain formatting spaces, is handed
                        // to the find-password page.
                        String inputText = userNameEdit.getText().toString().trim();
                        Navigator.openFindPassword(context, inputText);
                    }
                }
                break;
            case R.id.login_button:
                if (waitingLogin)
                {
                    Logger.error("View_UserLogin", "mbWaitingQQLogin");
                } else
                {
                    attemptLogin();
                }
                break;
            case R.id.right_text:
                if (waitingLogin)
                {
                    Logger.error("View_UserLogin", "mbWaitingQQLogin");
                } else
                {
                    Intent registIntent = new Intent(getActivity(), RegistActivity.class);
                    String phone = userNameEdit.getText().toString().trim();
                    // The phone extra is added only when the field has text.
                    if (!StringUtils.isEmpty(phone))
                    {
                        registIntent.putExtra("phone", phone);
                    }
                    registIntent.setAction("toRegist");
                    // The activity is started from the hosting activity, so the result for request
                    // code 10006 goes to that activity's onActivityResult, not to this fragment.
                    getActivity().startActivityForResult(registIntent, 10006);
                    LoginHelper.applyTransition(getActivity(), true);
                }
                break;
            default:
                // Other ids, including the back icon, visitor button, social icons and root view
                // registered above, go to the base fragment's handling.
                super.onClick(v);
                break;
        }

    }

}
