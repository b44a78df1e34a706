/*
 * Shows the signed-in user's profile (nickname, gender, phone, real name, bank card and coin
 * balance) and lets the user change the nickname and gender. Loading goes from loadData or
 * onResume through loadUserInfo and requestUserInfo to NetworkApi.getUserInfo with the base
 * class's dataCallback; the reply reaches onDataLoaded, which parses it into currentUser and calls
 * bindUserInfo to fill the views. Nickname edits round-trip through Activity_Common and come back
 * in onActivityResult, and gender edits go through a lazily built dialog and updateSex.
 * currentUser is shared by every edit path, so it must be loaded before those handlers run.
 */
package com.jalvebex.miroro.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.constants.ParseResult;
import com.jalvebex.miroro.data.UserInfo;
import com.jalvebex.miroro.base.bus.events.MessageEvent;
import com.jalvebex.miroro.login.LoginManager;
import com.jalvebex.miroro.prefs.LoginHelper;
import com.jalvebex.miroro.prefs.Navigator;
import com.jalvebex.miroro.net.NetworkApi;
import com.jalvebex.miroro.network.RequestCallback;
import com.jalvebex.miroro.parser.ResponseParser;
import com.jalvebex.miroro.prefs.PrefsManager;
import com.jalvebex.miroro.toolkit.analytics.EventTracker;

import org.json.JSONException;
import org.json.JSONObject;

import com.jalvebex.miroro.utils.WeakHandler;
import tv.miroro.zues.bus.RxBusHelper;
import tv.miroro.zues.utils.DeviceUtils;
import tv.miroro.zues.utils.Logger;
import tv.miroro.zues.utils.StringUtils;
import com.jalvebex.miroro.widget.spanny.Spanny;

/**
 * Fragment-style screen built on View_Base, which supplies context, contentView, loadingView,
 * dataLoaded, dataCallback and the empty-state helpers used here; it handles its own row clicks
 * through onClick.
 */
public class View_UserInfo extends View_Base implements View.OnClickListener
{
    public static int defaultSize = 400;

    private ImageView levelImage;
    private TextView accountText;
    private TextView nicknameText;
    private TextView sexText;
    private TextView coinsText;
    private String extraText;

    private TextView phoneLeftText, phoneText, realNameLeftText, realNameText, cardLeftText, cardText;
    private View sexLayout;
    private TextView passwordModifyText; //修改密码／设置手机
    private int passwordState;// 为 0 时显示修改密码，否则显示设置手机

    private final int baseSize = 16;
    private String userId = null;
    private UserInfo currentUser = null;

    private ProgressDialog progressDialog = null;

    /**
     * 处理等待提示框的显示与隐藏
     */
    private WeakHandler uiHandler = new WeakHandler(new Handler.Callback()
    {
        public boolean handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 1:// 显示更新进度的提示
                    if (null == progressDialog)
                    {
                        progressDialog = new ProgressDialog(context);
                        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        progressDialog.setMessage(context.getText(R.string.update_userinfo_ing));
                        progressDialog.setCancelable(true);
                    }
                    if (!progressDialog.isShowing())
                    {
                        progressDialog.show();
                    }
                    break;
                case 2://隐藏提示
                    if (null != progressDialog && progressDialog.isShowing())
                        progressDialog.dismiss();
                    break;
                case 3:
                    //隐藏提示
                    if (null != progressDialog && progressDialog.isShowing())
                        progressDialog.dismiss();
                default:
                    break;
            }
            return false;
        }
    });

    /**
     * The bundle keys "uid" and "isEditGender" must match the ones read back in onCreate; with
     * isEditGender true the gender dialog opens by itself after the first successful bind.
     */
    public static View_UserInfo newInstance(String uid, boolean isEditGender)
    {
        View_UserInfo info = new View_UserInfo();
        Bundle bundle = new Bundle();
        bundle.putString("uid", uid);
        bundle.putBoolean("isEditGender", isEditGender);
        info.setArguments(bundle);
        return info;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // context is cached here because the dialogs, drawables and strings below all use it
        // instead of calling getActivity each time.
        context = getActivity();
        Bundle bd = getArguments();
        if (bd != null)
        {
            userId = bd.getString("uid");
            isEditGender = bd.getBoolean("isEditGender");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.userinfo_main_layout,
                container, false);
        initViews(view);
        return view;
    }

    @Override
    protected void showLoadingState()
    {
        // Hides the profile content while the spinner shows; onDataLoaded reverses both
        // visibilities on success.
        contentView.findViewById(R.id.ScrollView).setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        requestUserInfo();
    }

    @Override
    protected void onRequestFailed(int errId, String errMsg)
    {
        // An empty server message falls back to the generic "network busy" string, the same rule
        // onDataLoaded uses for its error branches.
        showEmptyState(StringUtils.isEmpty(errMsg) ? getString(R.string.s_network_busy) : errMsg);
    }

    @Override
    protected void onDataLoaded(JSONObject json)
    {
        // Parse result codes choose the branch: 0 binds the user, 401 shows the message and starts
        // a new login through LoginHelper.reLogin, and any other code only shows the empty state.
        ParseResult info = ResponseParser.parseUserInfo(json, false);
        if (info.code == 0)
        {
            // 解析用户信息
            currentUser = (UserInfo) info.data;
            // The spinner is hidden and the ScrollView shown before binding, so the filled fields
            // become visible together.
            loadingView.setVisibility(View.GONE);
            contentView.findViewById(R.id.ScrollView).setVisibility(View.VISIBLE);
            bindUserInfo(currentUser);
        }
        else if (info.code == 401)
        {
            String strContent = info.message;
            showEmptyState(StringUtils.isEmpty(strContent) ? getString(R.string.s_network_busy)
                    : strContent);
            LoginHelper.reLogin(context, info.message);
        }
        else
        {
            String strContent = info.message;
            showEmptyState(StringUtils.isEmpty(strContent) ? getString(R.string.s_network_busy)
                    : strContent);
        }
    }

    protected void onNoData()
    {
    }

    @Override
    protected void loadData()
    {
        // Passes true so an explicit load always fetches again, even after dataLoaded has been
        // set.
        loadUserInfo(true);
    }

    @Override
    public void release()
    {
        // Drops view and data references after currentUser has released its own contents, so later
        // callbacks must not touch these fields.
        userId = null;
        if (currentUser != null)
        {
            currentUser.release();
            currentUser = null;
        }
        levelImage = null;
        accountText = null;
        nicknameText = null;
        sexText = null;
        coinsText = null;

        phoneLeftText = null;
        phoneText = null;
        extraText = null;
        realNameLeftText = null;
        realNameText = null;
        cardLeftText = null;
        cardText = null;
        passwordModifyText = null;
        // Dialogs are dismissed before their references are dropped, so no window stays attached
        // to the context after release.
        if (progressDialog != null && progressDialog.isShowing())
        {
            progressDialog.dismiss();
        }
        progressDialog = null;
        if (sexDialog != null && sexDialog.isShowing())
        {
            sexDialog.dismiss();
        }
        sexDialog = null;

    }

    @Override
    public void initViews(View rootView0)
    {
        Logger.debug(logTag, "init() <-----");
        // contentView is assigned before super.initViews so the base class sees the inflated root
        // when it sets up its loading and empty views.
        contentView = rootView0;
        super.initViews(contentView);

        levelImage = (ImageView) contentView.findViewById(R.id.user_level);
        // The level badge starts hidden, and nothing in this class shows it again.
        levelImage.setVisibility(View.GONE);
        accountText = (TextView) contentView.findViewById(R.id.user_account);
        sexText = (TextView) contentView.findViewById(R.id.user_sex);
        nicknameText = (TextView) contentView.findViewById(R.id.user_nickname);
        coinsText = (TextView) contentView.findViewById(R.id.user_chushoubi);
        phoneLeftText = (TextView) contentView.findViewById(R.id.user_phone_left);
        phoneText = (TextView) contentView.findViewById(R.id.user_phone_right);
        realNameLeftText = (TextView) contentView.findViewById(R.id.user_realname_left);
        realNameText = (TextView) contentView.findViewById(R.id.user_realname_right);
        cardLeftText = (TextView) contentView.findViewById(R.id.user_card_left);
        cardText = (TextView) contentView.findViewById(R.id.user_card_right);
        passwordModifyText = (TextView) contentView.findViewById(R.id.password_modify_tv);

        // Each clickable row routes to onClick below; its switch on the view id picks the action.
        contentView.findViewById(R.id.user_nickname_layout).setOnClickListener(this);
        contentView.findViewById(R.id.user_recharge_layout).setOnClickListener(this);
        contentView.findViewById(R.id.user_phone_layout).setOnClickListener(this);
        contentView.findViewById(R.id.user_realname_layout).setOnClickListener(this);
        contentView.findViewById(R.id.user_card_layout).setOnClickListener(this);
        contentView.findViewById(R.id.password_modify_layout).setOnClickListener(this);

        // A login type of 0 gets the "modify password" label, and any other value gets "set
        // phone"; the same passwordState picks the title of the web page opened in onClick.
        passwordState = PrefsManager.getInstance().getLoginType();
        if (passwordState == 0)
        {
            passwordModifyText.setText(R.string.Modify_Password);
        }
        else
        {
            passwordModifyText.setText(R.string.Setting_Phone);
        }

        sexLayout = contentView.findViewById(R.id.user_sex_layout);
        sexLayout.setOnClickListener(this);
        Logger.debug(logTag, "init() ----->");
    }

    /**
     * With isRefreshView false, a fetch happens only while dataLoaded is still false. dataLoaded
     * is set true even when there is no network and only the empty state was shown, so a later
     * onResume does not fetch again; only loadData with true does.
     */
    public void loadUserInfo(boolean isRefreshView)
    {
        //如果有网络就从服务器加载信息,否则在界面上提示错误
        if (!dataLoaded || isRefreshView)
        {
            if (DeviceUtils.isNetworkAvailable())
            {
                requestUserInfo();
            }
            else
            {
                showEmptyState(getString(R.string.s_no_available_network));
            }
        }
        dataLoaded = true;

    }

    @Override
    public void onResume()
    {
        super.onResume();
        // false means only the first resume triggers a fetch; later resumes keep what is already
        // bound.
        loadUserInfo(false);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Dismisses the gender dialog so its window does not outlive the fragment; release does
        // the same when it runs.
        if (sexDialog != null)
        {
            sexDialog.dismiss();
            sexDialog = null;
        }
    }

    private void requestUserInfo()
    {
        // Without a user id there is nothing to ask for, so the hosting activity is closed after a
        // toast instead of showing an empty screen.
        if (TextUtils.isEmpty(userId))
        {
            Logger.error(logTag, "invalid userid to getUserInfo");
            Toast.makeText(getActivity(),R.string.get_user_info_falied,Toast.LENGTH_SHORT).show();
            getActivity().finish();
            return;
        }
        // The reply goes to the base class's dataCallback, which ends in onDataLoaded or
        // onRequestFailed.
        NetworkApi.getInstance().getUserInfo(dataCallback, userId);
    }

    /**
     * 设置左侧和右侧图标
     * @param textView 需要设置图标的控件
     * @param resIdLeft 需要设在左边的图标
     * @param resIdRight 需要设置右边的图标
     */
    public void setCompoundIcons(TextView textView, int resIdLeft, int resIdRight)
    {
        // A resource id of 0 means no drawable on that side. For example,
        // setCompoundIcons(phoneText, 0, R.drawable.home_arrow_icon) leaves the left side empty
        // and puts the arrow on the right, at the drawables' intrinsic sizes.
        textView.setCompoundDrawablesWithIntrinsicBounds(resIdLeft == 0 ? null : ContextCompat.getDrawable(context, resIdLeft), null, resIdRight == 0 ? null : ContextCompat.getDrawable(context, resIdRight), null);
    }

    private void bindUserInfo(UserInfo userInfo)
    {
        if (userInfo.nickname != null)
        {
            nicknameText.setText(userInfo.nickname);
        }
        else
        {
            nicknameText.setText("");
        }

        if (userInfo.gender != null)
        {
            // Only the exact strings "male" and "female" get a label and an icon; any other value,
            // or null, just clears the text.
            if (userInfo.gender.equals("male"))
            {
                sexText.setText(R.string.male);
                setCompoundIcons(sexText, R.drawable.user_man_big, R.drawable.home_arrow_icon);
            }
            else if (userInfo.gender.equals("female"))
            {
                sexText.setText(R.string.female);
                setCompoundIcons(sexText, R.drawable.user_female_big, R.drawable.home_arrow_icon);
            }
            else
            {
                sexText.setText("");
            }
        }
        else
        {
            sexText.setText("");
        }

        // 需要编辑性别时自动弹出性别选择框
        if (isEditGender)
        {
            // performClick goes through onClick to toggleSexDialog, so the dialog opens as if
            // tapped. The flag is cleared only when the layout exists, so the automatic popup
            // happens once per instance.
            if (sexLayout != null)
            {
                sexLayout.performClick();
                isEditGender = false;
            }
        }

        // A phone counts as bound only at exactly 11 characters; then it gets the coloured icon
        // and the authentication badge. Any other length is shown as empty with the gray icon and
        // an arrow that invites binding.
        if (!TextUtils.isEmpty(userInfo.phone) && userInfo.phone.length() == 11)
        {
            phoneText.setText(userInfo.phone);
            setCompoundIcons(phoneLeftText, R.drawable.userinfo_phone, 0);
            setCompoundIcons(phoneText, 0, R.drawable.userinfo_authentication);
        }
        else
        {
            phoneText.setText("");
            setCompoundIcons(phoneLeftText, R.drawable.userinfo_phone_gray, 0);
            setCompoundIcons(phoneText, 0, R.drawable.home_arrow_icon);
        }

        // Any non-empty real name counts as verified; there is no length rule here as there is for
        // phone and card.
        if (!TextUtils.isEmpty(userInfo.realName))
        {
            realNameText.setText(userInfo.realName);
            setCompoundIcons(realNameLeftText, R.drawable.userinfo_realname, 0);
            setCompoundIcons(realNameText, 0, R.drawable.userinfo_authentication);
        }
        else
        {
            realNameText.setText("");
            setCompoundIcons(realNameLeftText, R.drawable.userinfo_realname_gray, 0);
            setCompoundIcons(realNameText, 0, R.drawable.home_arrow_icon);
        }

        // A card needs at least 16 characters to be shown as bound, so a 15-character value gets
        // the gray, unbound look.
        if (!TextUtils.isEmpty(userInfo.bankCard) && userInfo.bankCard.length() >= 16)
        {
            cardText.setText(userInfo.bankCard);
            setCompoundIcons(cardLeftText, R.drawable.userinfo_bankcard, 0);
            setCompoundIcons(cardText, 0, R.drawable.userinfo_authentication);
        }
        else
        {
            cardText.setText("");
            setCompoundIcons(cardLeftText, R.drawable.userinfo_bankcard_gray, 0);
            setCompoundIcons(cardText, 0, R.drawable.home_arrow_icon);
        }

        // 绑定楚豆
        bindMiroroCoins(userInfo); //楚豆
    }

    /**
     * The amount comes from the value stored by PrefsManager.getPoint, not from the userInfo
     * parameter. It is styled with the yellow text appearance and followed by the plain currency
     * label; for example, "120" becomes a yellow "120" followed by that label.
     */
    private void bindMiroroCoins(UserInfo userInfo)
    {
        String miroroCoins = PrefsManager.getInstance().getPoint();
        Spanny spn = new Spanny();

        if (miroroCoins != null && miroroCoins.length() > 0)
        {
            spn.appendSpan(miroroCoins, new TextAppearanceSpan(context, R.style.littlebig_yellow_normal));
        }
        else
        {
            // With no stored value, a padded " 0 " is shown in the same yellow style, so the row
            // never shows only the label.
            spn.appendSpan(" 0 " , new TextAppearanceSpan(context, R.style.littlebig_yellow_normal));
        }
        spn.append(context.getString(R.string.chushoumoney));//楚豆

        coinsText.setText(spn);
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        switch (id)
        {
            case R.id.user_nickname_layout:
            { // update the user's nickname
                // Activity_Common takes its mode and starting value as a JSON string in the
                // "mParameter" extra; this needs currentUser to be loaded already.
                JSONObject jo = new JSONObject();
                try
                {
                    jo.put(Activity_Common.modeKey, Activity_Common.modeNickname);
                    jo.put(Activity_Common.valueKey, currentUser.nickname);
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
                Intent intentNickname = new Intent(getActivity(), Activity_Common.class);
                intentNickname.putExtra("mParameter", jo.toString());
                // Request code 10002 has to match the check in onActivityResult, which reads the
                // new nickname back from the "user_name" extra.
                startActivityForResult(intentNickname, 10002);
                LoginHelper.applyTransition(this.activity, true);
            }
            break;
            case R.id.user_sex_layout: // update the user's sex
            {
                toggleSexDialog();
            }
            break;
            case R.id.password_modify_layout:
            {
                // The numeric argument picks the web page NetworkApi serves for this row; the
                // password and phone-binding rows both use the label that passwordState chose in
                // initViews.
                String url = NetworkApi.getWebUrl(19);
                String title;
                if (passwordState == 0)
                {
                    title = context.getString(R.string.Modify_Password);
                }
                else
                {
                    title = context.getString(R.string.Setting_Phone);
                }
                Navigator.openH5(context, url, title);
            }
            break;
            case R.id.user_recharge_layout: // recharge the user's account
            {
                String url = NetworkApi.getWebUrl(4);
                JSONObject jo = new JSONObject();
                try
                {
                    // The "_fromView" value "14" is appended to the URL and also reported to
                    // EventTracker below, so the page and the analytics record the same source.
                    jo.put("_fromView", "14");
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
                url = LoginHelper.appendParams(url, jo.toString());
                Navigator.openH5(context, url, getString(R.string.str_ownmoney_title));
                EventTracker.reportRecharge(context, "14", true);
            }
            break;
            case R.id.user_phone_layout:
            { // show the user's phone
                String url = NetworkApi.getWebUrl(6);
                Navigator.openH5(context, url, getString(R.string.user_phone));
            }
            break;
            case R.id.user_realname_layout:
            { // show the user's realname
                String url = NetworkApi.getWebUrl(29);
                Navigator.openH5(context, url, getString(R.string.user_realname));
            }
            break;
            case R.id.user_card_layout:
            { // show the user's bankcard
                String url = NetworkApi.getWebUrl(8);
                Navigator.openH5(context, url, getString(R.string.user_card));
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // All three conditions must hold, so a cancelled edit or another request code leaves both
        // the label and currentUser unchanged.
        if (resultCode == Activity.RESULT_OK && requestCode == 10002 && data != null)
        {
            String nickname = data.getStringExtra("user_name");
            nicknameText.setText(nickname);
            // currentUser is kept in step with the label so that the next nickname edit starts
            // from the new value.
            currentUser.nickname = nickname;
        }
    }

    //++++++++++++++++更改性别PopWindwow+++++++++++++++
    /**
     * 男女性别选择
     */
    private Dialog sexDialog = null;
    /**
     * The group and both buttons are built once in createSexDialog and reused each time the dialog
     * opens.
     */
    private RadioGroup sexGroup = null; // 选择框
    private RadioButton maleButton = null;//男
    private RadioButton femaleButton = null;//女
    private boolean isEditGender = false; //是否进入编辑状态, 如果要编辑性别为真

    /**
     * 显示或隐藏性别选择框
     */
    private void toggleSexDialog()
    {
        // The dialog is built lazily on first use. Before each show its checked state is rebuilt
        // from currentUser.gender, so a selection changed by a failed update does not carry over;
        // anything other than "female" (including null) selects male.
        if (sexDialog == null)
        {
            createSexDialog();
        }
        if (sexDialog != null)
        {
            if (!sexDialog.isShowing())
            {
                if ("female".equals(currentUser.gender))
                {
                    checkFemale(sexGroup, maleButton, femaleButton);
                }
                else
                {
                    checkMale(sexGroup, maleButton, femaleButton);
                }
                sexDialog.show();
            }
            else
            {
                sexDialog.dismiss();
            }
        }
    }

    /**
     * cb_shd is the male button and cb_sd the female one. The selected button gets the tick
     * drawable on its right and the other keeps only its gender icon.
     */
    private void checkMale(RadioGroup sexGroup, RadioButton maleButton, RadioButton femaleButton)
    {
        sexGroup.check(R.id.cb_shd);

        maleButton.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context,
                R.drawable.user_man_big), null, ContextCompat.getDrawable(context,
                R.drawable.dlg_sex_tick), null);

        femaleButton.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context,
                R.drawable.user_female_big), null, null, null);
    }

    private void checkFemale(RadioGroup sexGroup, RadioButton maleButton, RadioButton femaleButton)
    {
        sexGroup.check(R.id.cb_sd);

        maleButton.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context,
                R.drawable.user_man_big), null, null, null);

        femaleButton.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context,
                R.drawable.user_female_big), null, ContextCompat.getDrawable(context,
                R.drawable.dlg_sex_tick), null);
    }

    private void createSexDialog()
    {
        if (sexDialog == null)
        {
            // The shared radio-list layout has a third option and a divider; both are hidden below
            // so only the two gender choices remain.
            View view = LayoutInflater.from(context).inflate(R.layout.dlg_radio_list, null);
            sexGroup = (RadioGroup) view.findViewById(R.id.rg_defi);
            maleButton = (RadioButton) view.findViewById(R.id.cb_shd);
            femaleButton = (RadioButton) view.findViewById(R.id.cb_sd);

            //设置left drawable padding
            maleButton.setCompoundDrawablePadding(context.getResources().getDimensionPixelSize(R.dimen.info_drawable_padding12));
            femaleButton.setCompoundDrawablePadding(context.getResources().getDimensionPixelSize(R.dimen.info_drawable_padding12));

            if ("female".equals(currentUser.gender))
            {
                checkFemale(sexGroup, maleButton, femaleButton);
            }
            else
            {
                checkMale(sexGroup, maleButton, femaleButton);
            }
            //男
            maleButton.setText(context.getString(R.string.male));
            // Each button's tag is the gender string sent to the server and compared with
            // currentUser.gender, so the tags must stay "male" and "female".
            maleButton.setTag("male");
            maleButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    String gender = (String) v.getTag();
                    // Picking the gender already saved only closes the dialog, so no request is
                    // sent for a change that is not a change.
                    if (gender.equals(currentUser.gender))
                    {
                    //跟原来性别相同，不对操作
                        sexDialog.dismiss();
                        return;
                    }
                    // With a network, the tick moves at once and the update is sent; on failure
                    // updateSex moves the radio check back. Without a network only a toast shows.
                    // The dialog is closed in every case.
                    if (DeviceUtils.isNetworkAvailable())
                    {
                        //修改性别选框
                        checkMale(sexGroup, maleButton, femaleButton);
                        //提交修改
                        updateSex(gender, sexGroup);
                    }
                    else
                    {
                        Toast.makeText(context, R.string.s_no_available_network,
                                Toast.LENGTH_SHORT).show();
                    }
                    sexDialog.dismiss();
                }
            });
            view.findViewById(R.id.cb_hd).setVisibility(View.GONE);
            view.findViewById(R.id.line).setVisibility(View.GONE);
            //女
            femaleButton.setText(context.getString(R.string.female));
            femaleButton.setTag("female");
            femaleButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    String gender = (String) v.getTag();
                    // Mirror of the male handler, with checkFemale and the "female" tag.
                    if (gender.equals(currentUser.gender))
                    {
                    //跟原来性别相同，不对操作
                        sexDialog.dismiss();
                        return;
                    }
                    if (DeviceUtils.isNetworkAvailable())
                    {
                        //修改性别选框
                        checkFemale(sexGroup, maleButton, femaleButton);
                        //提交修改
                        updateSex(gender, sexGroup);
                    }
                    else
                    {
                        Toast.makeText(context, R.string.s_no_available_network,
                                Toast.LENGTH_SHORT).show();
                    }
                    sexDialog.dismiss();
                }
            });

            sexDialog = new Dialog(context, R.style.alert_dialog);
            sexDialog.getWindow().setBackgroundDrawableResource(R.drawable.powindow_circle_bg);
            sexDialog.setCanceledOnTouchOutside(true);
            // The width is two thirds of the screen width (for example 1080 / 1.5 = 720 pixels),
            // and the height is two list rows, one for each visible option.
            int l = (int) (DeviceUtils.getScreenSize(context).x / 1.5);
            int h = context.getResources().getDimensionPixelSize(R.dimen.popwin_list_item_height) * 2;
            sexDialog.setContentView(view, new ViewGroup.LayoutParams(l, h));
        }
    }

    /**
     * The three callbacks each return early through isActivityGone, so no dialog or view is
     * touched once the screen is gone. onStart shows the spinner, and onSuccess and onFailure hide
     * it before showing results.
     */
    private void updateSex(final String sex, final RadioGroup sexGroup)
    {
        NetworkApi.getInstance().updateGender(new RequestCallback()
        {
            @Override
            public void onStart()
            {
                if (isActivityGone())
                {
                    return;
                }
                //显示等待窗口
                if (null == progressDialog)
                {
                    progressDialog = new ProgressDialog(context);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    progressDialog.setMessage(context.getText(R.string.update_userinfo_ing));
                    progressDialog.setCancelable(true);
                }
                if (!progressDialog.isShowing())
                {
                    progressDialog.show();
                }
            }

            @Override
            public void onSuccess(String url, JSONObject json)
            {
                if (isActivityGone())
                {
                    return;
                }
                // 隐藏提示
                if (null != progressDialog && progressDialog.isShowing())
                    progressDialog.dismiss();
                // Success needs both code 0 and a parsed user. Then the new gender is written to
                // the LoginManager user (when one exists), to currentUser and to preferences, and
                // is posted on the bus as MessageEvent type 4 for other screens.
                ParseResult info = ResponseParser.parseUser(json);
                int err = info.code;
                String msg = info.message;
                if (err == 0)
                {
                    UserInfo user = (UserInfo) info.data;
                    if (user != null)
                    {
                        if (LoginManager.getInstance().getUser() != null)
                        {
                            LoginManager.getInstance().getUser().gender = user.gender;
                        }
                        currentUser.gender = user.gender;
                        PrefsManager.getInstance().setGender(currentUser.gender, null);
                        RxBusHelper.post(new MessageEvent(4, user.gender));
                        // Any gender other than "female" is shown as male here, the same default
                        // the dialog uses.
                        if (user.gender.equals("female"))
                        {
                            setCompoundIcons(sexText, R.drawable.user_female_big, R.drawable.home_arrow_icon);
                            sexText.setText(context.getString(R.string.female));
                        }
                        else
                        {
                            sexText.setText(context.getString(R.string.male));
                            setCompoundIcons(sexText, R.drawable.user_man_big, R.drawable.home_arrow_icon);
                        }
                    }
                    else
                    {
                        // Reverting checks the opposite button: a failed "female" request checks
                        // cb_shd (male), and a failed "male" request checks cb_sd. Only the radio
                        // state changes; the tick drawables are redrawn the next time
                        // toggleSexDialog shows the dialog.
                        if (sex.equals("female"))
                        {
                            sexGroup.check(R.id.cb_shd);
                        }
                        else
                        {
                            sexGroup.check(R.id.cb_sd);
                        }
                        msg = StringUtils.isEmpty(msg) ? context.getString(R.string.update_userinfo_failed) : msg;
                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                    }
                }
                else
                {
                    if (sex.equals("female"))
                    {
                        sexGroup.check(R.id.cb_shd);
                    }
                    else
                    {
                        sexGroup.check(R.id.cb_sd);
                    }
                    msg = StringUtils.isEmpty(msg) ? context.getString(R.string.update_userinfo_failed) : msg;
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int errcode, String msg)
            {
                if (isActivityGone())
                {
                    return;
                }
                // A transport failure reverts the radio check the same way as a server-side
                // failure, then falls back to the generic failure text when msg is empty.
                if (sex.equals("female"))
                {
                    sexGroup.check(R.id.cb_shd);
                }
                else
                {
                    sexGroup.check(R.id.cb_sd);
                }
                //隐藏提示
                if (null != progressDialog && progressDialog.isShowing())
                    progressDialog.dismiss();
                msg = StringUtils.isEmpty(msg) ? context.getString(R.string.update_userinfo_failed) : msg;
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        }, sex);
    }

    //----------------更改性别PopWindwow---------------
}
