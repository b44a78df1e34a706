/*
 * A panel laid over the video player that lists mic room fans: a dim full-size backdrop
 * (kaHuaView) behind a right-aligned panel (micPersonView) holding counts, an ask button and a
 * fans fragment. init builds everything once, guarded by inited, and release undoes it so init can
 * build again. refresh pushes new counts and lists only while shown. show and dismiss slide the
 * panel in and out, and onAnimationEnd hides the whole view after a dismiss. The ask button either
 * joins the room, where gameActionType 2 starts a QQ flow that chains the player callback,
 * authorizeQq, qqGroupHandler and loadQqAuthPage, or sends an apply request.
 */
package com.jalvebex.miroro.player.ui;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.constants.FanItem;
import com.jalvebex.miroro.constants.MicStatus;
import com.jalvebex.miroro.myhttp.MyHttpHandler;
import com.jalvebex.miroro.myhttp.MyHttpMgr;
import com.jalvebex.miroro.player.VideoPlayer;
import com.jalvebex.miroro.usermanager.QQAuthManager;
import com.jalvebex.miroro.view.fragment.selfmanage.FansFragment;

import java.util.ArrayList;

import org.json.JSONObject;

import tv.miroro.nike.CSFeedbackMgr;
import tv.miroro.record.bridge.QQAuthCallback;
import tv.miroro.record.common.bean.ImMicNavItem;
import tv.miroro.record.common.bean.MicRoomQQGroupVo;
import tv.miroro.record.common.bean.QQProfileVo;
import tv.miroro.record.common.widget.simple.SimpleCallback;
import tv.miroro.record.http.DefaultHttpHandler;
import tv.miroro.record.http.activity.web.WrapWebView;
import tv.miroro.record.http.activity.web.WrapWebViewClient;
import tv.miroro.record.microom.MicRoomForTvApi;
import tv.miroro.zues.utils.AppUtils;
import tv.miroro.zues.utils.Utils;

public class ViewMicPerson extends RelativeLayout implements View.OnClickListener, Animation.AnimationListener {

    private TextView playText;
    private TextView numberText;
    private TextView askButton;
    private Context context;
    private Fragment fansFragment;
    private View micPersonView;
    /**
     * Set by init and cleared by release; while true, another init call only overwrites roomId and
     * context and builds nothing.
     */
    private boolean inited = false;
    private String roomId;
    /**
     * Logical visibility flag: show sets it true and dismiss sets it false at once, even while the
     * exit animation still runs; isShown returns it.
     */
    private boolean shown = false;
    private View kaHuaView;
    /**
     * Holds only a room id that is neither empty nor "0"; init and refresh set it, but nothing
     * here clears it, so a later status without an id keeps the old one.
     */
    private String micRoomId;
    private boolean interactive = false;
    /**
     * Time in ms of the latest apply request; release resets it to 0.
     */
    private long lastAskTime;

    /**
     * The constructors only call super; the child views come later from init, so those fields stay
     * null until then.
     */
    public ViewMicPerson(Context context) {
        super(context);
    }

    public ViewMicPerson(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ViewMicPerson(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ViewMicPerson(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * The first call inflates both layouts, styles the header, adds the backdrop and the panel,
     * and commits the fans fragment. context must be a FragmentActivity because it is cast for the
     * fragment transaction. livePersonInfo must not be null.
     */
    public void init(Context context, int videoWidth, String loginUid, String roomId, ArrayList<FanItem> list,
                     MicStatus livePersonInfo, String hostId, boolean interactive) {
        this.roomId = roomId;
        this.context = context;
        if (!inited) {
            inited = true;
            // The null checks reuse an already inflated view; release nulls both, so an init after
            // release inflates fresh ones.
            if (kaHuaView == null) {
                kaHuaView = LayoutInflater.from(context).inflate(R.layout.pao_guide_view, null, false);
            }
            if (micPersonView == null) {
                micPersonView = LayoutInflater.from(context).inflate(R.layout.view_mic_person, null, false);
            }
            // Drops any children left from before a release, so re-adding the backdrop and the
            // panel does not stack duplicates.
            removeAllViews();

            RelativeLayout titleRl = (RelativeLayout) micPersonView.findViewById(R.id.mic_title);
            playText = (TextView) micPersonView.findViewById(R.id.mic_txt);
            numberText = (TextView) micPersonView.findViewById(R.id.mic_number);
            askButton = (TextView) micPersonView.findViewById(R.id.tv_mic_ask);
            askButton.setOnClickListener(this);
            // An empty or "0" room id counts as no room; micRoomId and gameActionType then keep
            // their earlier values, which are null and 0 on the first init.
            if (!Utils.isEmpty(livePersonInfo.micRoomId) && !livePersonInfo.micRoomId.equals("0")) {
                micRoomId = livePersonInfo.micRoomId;
                gameActionType = livePersonInfo.micGameActionType;
            }
            // interactive has to be set before updateAskButton, because updateAskStyle reads it to
            // choose the label.
            this.interactive = interactive;
            updateAskButton(list, hostId, livePersonInfo, loginUid);
            RelativeLayout.LayoutParams titleLayoutParams = (LayoutParams) titleRl.getLayoutParams();
            // Overrides the inflated layout: a 50dp header with no background.
            titleLayoutParams.height = AppUtils.dp2px(context, 50);
            titleRl.setLayoutParams(titleLayoutParams);
            titleRl.setBackgroundResource(0);

            playText.setTextSize(14);
            // The together label gets onlineCount alone, while the number label below gets
            // onlineCount and capacity, both through format patterns from string resources.
            playText.setText(String.format(this.context.getString(R.string.mic_play_together), livePersonInfo.onlineCount));
            playText.setTextColor(context.getResources().getColor(R.color.login_miroro));
            playText.setCompoundDrawablePadding(AppUtils.dp2px(context, 5));

            RelativeLayout.LayoutParams txtLayoutParams = (LayoutParams) playText.getLayoutParams();
            txtLayoutParams.setMargins(AppUtils.dp2px(context, 15), 0, 0, 0);
            playText.setLayoutParams(txtLayoutParams);

            numberText.setText(String.format(context.getString(R.string.mic_number2), livePersonInfo.onlineCount, livePersonInfo.capacity));
            numberText.setTextSize(12);
            numberText.setTextColor(context.getResources().getColor(R.color.kas_littlegray));
            numberText.setCompoundDrawables(null, null, null, null);

            RelativeLayout.LayoutParams numberLayoutParams = (LayoutParams) numberText.getLayoutParams();
            numberLayoutParams.setMargins(0, 0, AppUtils.dp2px(context, 13), 0);
            numberText.setLayoutParams(numberLayoutParams);

            // The fragment instance is kept so refresh can push new lists to it and release can
            // remove it.
            fansFragment = FansFragment.a(roomId, hostId, list);

            // The panel is videoWidth pixels wide and full height, pinned to the right edge; the
            // backdrop fills the whole view and is added first so it stays underneath.
            RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(videoWidth, ViewGroup.LayoutParams.MATCH_PARENT);
            relativeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            kaHuaView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the backdrop closes the panel, but only while shown.
                    if (isShown()) {
                        dismiss();
                    }
                }
            });
            kaHuaView.setBackgroundColor(Color.argb(600, 150, 150, 150));
            RelativeLayout.LayoutParams relativeParams2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // This view itself is set to fill its parent.
            setLayoutParams(relativeParams2);
            addView(kaHuaView, relativeParams2);
            addView(micPersonView, relativeParams);

            // commitAllowingStateLoss lets the add go through even after the activity has saved
            // its state; the fragment then goes into the view with id fragment_container.
            FragmentTransaction fsTransaction = ((FragmentActivity) context).getSupportFragmentManager().beginTransaction();
            fsTransaction.add(R.id.fragment_container, fansFragment);
            fsTransaction.commitAllowingStateLoss();
        }
    }

    /**
     * 显示按钮
     */
    private void updateAskButton(ArrayList<FanItem> list, String hostId, MicStatus livePersonInfo,
                                 String loginUid) {
        // The button shows only when the fan list and hostId are non-empty, the status allows
        // applying, and the viewer is not the host, so hostId equal to loginUid hides it.
        // askButton must exist, so init has to run first.
        if (!Utils.isEmpty(list) && !Utils.isEmpty(hostId) && livePersonInfo.micCanApply && !hostId.equals(loginUid)) {
            askButton.setVisibility(View.VISIBLE);
            updateAskStyle(livePersonInfo.micGameActionType);
        } else {
            askButton.setVisibility(View.GONE);
        }
    }

    /**
     * 设置按钮样式
     */
    private void updateAskStyle(int type) {
        // In interactive mode, type picks the label and background: 1, 2 and 3 each get their own,
        // and any other value hides the button again right after updateAskButton made it visible.
        // Outside interactive mode type is ignored.
        if (interactive) {
            switch (type) {
                case 1:
                    askButton.setText(context.getString(R.string.mic_into_miroro));
                    askButton.setBackgroundResource(R.drawable.btn_mic_ask);
                    break;
                case 2:
                    askButton.setText(context.getString(R.string.mic_into_qq));
                    askButton.setBackgroundResource(R.drawable.btn_mic_qq);
                    break;
                case 3:
                    askButton.setText(context.getString(R.string.mic_into_open));
                    askButton.setBackgroundResource(R.drawable.btn_mic_into);
                    break;
                default:
                    askButton.setVisibility(View.GONE);
                    break;
            }
        } else {
            askButton.setText(context.getString(R.string.mic_ask_samll));
            askButton.setBackgroundResource(R.drawable.btn_mic_ask);
        }
    }

    /**
     * gameActionType is updated here and in init, only when the room id is usable. Views change only
     * while shown, so a hidden panel keeps its old counts until a later refresh while shown. The
     * null checks allow a refresh before init.
     */
    public void refresh(ArrayList<FanItem> list, MicStatus livePersonInfo, String loginUid, boolean interactive, String hostId) {
        if (!Utils.isEmpty(livePersonInfo.micRoomId) && !livePersonInfo.micRoomId.equals("0")) {
            micRoomId = livePersonInfo.micRoomId;
            gameActionType = livePersonInfo.micGameActionType;
        }
        this.interactive = interactive;
        // While hidden, only the room id, gameActionType and interactive change; views wait for a
        // refresh that arrives while shown.
        if (shown) {
            if(numberText !=null)
                numberText.setText(String.format(context.getString(R.string.mic_number2), livePersonInfo.onlineCount, livePersonInfo.capacity));
            if(playText !=null)
                playText.setText(String.format(context.getString(R.string.mic_play_together), livePersonInfo.onlineCount));
            // isAdded is false until the committed transaction has run, so an early refresh skips
            // the list update.
            if (fansFragment != null && fansFragment.isAdded())
                ((FansFragment) fansFragment).a(list);
            // updateAskButton uses askButton with no null check, so this path expects init to have
            // run.
            updateAskButton(list, hostId, livePersonInfo, loginUid);
        }
    }

    /**
     * The backdrop hides at once, but the view itself is set GONE only in onAnimationEnd, after
     * the panel has slid out. Before init, micPersonView is null, nothing animates and the
     * visibility stays as it was.
     */
    public void dismiss() {
        shown = false;
        Animation anim = AnimationUtils.loadAnimation(context, R.anim.commonres_activity_exit_right);
        anim.setAnimationListener(this);
        if (micPersonView != null) {
            micPersonView.startAnimation(anim);
            if (kaHuaView != null) {
                kaHuaView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The panel slides in while the backdrop fades from alpha 0 to 1 over 440 ms; the backdrop
     * becomes VISIBLE when the fade starts, because dismiss left it GONE.
     */
    public void show() {
        setVisibility(View.VISIBLE);
        shown = true;
        Animation anim = AnimationUtils.loadAnimation(context, R.anim.commonres_activity_enter_right);
        if (micPersonView != null) {
            micPersonView.startAnimation(anim);
            if (kaHuaView != null) {
                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(kaHuaView, "alpha", 0.0F, 1.0F).setDuration(440);
                objectAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                        kaHuaView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });
                objectAnimator.start();
            }
        }
    }

    /**
     * Reports the shown flag rather than whether the view and its ancestors are visible; the
     * backdrop listener and onClick rely on this meaning.
     */
    @Override
    public boolean isShown() {
        return shown;
    }

    public boolean isInited() {
        return inited;
    }

    /**
     * Interactive mode joins a room. With no room id, or when MicRoomForTvApi.a() returns false,
     * only a toast appears. Otherwise gameActionType 2 starts the QQ flow, 1 calls
     * MicRoomForTvApi.h(), and any other value, including 0, opens the room by its parsed id; the
     * panel then closes. Non-interactive mode sends an apply request.
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.tv_mic_ask:
                if (interactive) {
                    if (Utils.isEmpty(micRoomId) || !MicRoomForTvApi.a()) {
                        tv.miroro.zues.utils.T.show(context,R.string.mic_ask_out);
                    } else {
                        if (gameActionType == 2) {
                            openMicRoomFromPlayer();
                        } else if (gameActionType == 1) {
                            MicRoomForTvApi.h();
                        } else {
                            MicRoomForTvApi.a((long) Utils.parseInt(micRoomId), (ImMicNavItem) null);
                        }
                        if (isShown()) {
                            dismiss();
                        }
                    }
                } else {
                    requestMicAsk();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 从播放器页打开
     */
    private void openMicRoomFromPlayer() {
        // Does nothing unless context is a VideoPlayer. The callback code chooses the next step:
        // code a carries a URL in objects[0] to load, b or c starts QQ authorization, and d
        // carries a QQProfileVo that is sent on with qqGroupHandler. Any other code is ignored.
        if (context instanceof VideoPlayer)
            MicRoomForTvApi.a(((VideoPlayer) context), new SimpleCallback() {
                @Override
                public void onCallback(Object o, int component, Object... objects) {
                    handleCallback((VideoPlayer) o, component, objects);
                }

                public void handleCallback(VideoPlayer player, int code, Object... objects) {
                    if (code == MicRoomForTvApi.a) {
                        String url = (String) objects[0];
                        loadQqAuthPage(url);
                    } else if (code == MicRoomForTvApi.b || code == MicRoomForTvApi.c) {
                        authorizeQq();
                    } else if (code == MicRoomForTvApi.d) {
                        QQProfileVo qqProfileVo = (QQProfileVo) objects[0];
                        MicRoomForTvApi.a(qqProfileVo, qqGroupHandler);
                    }
                }
            });
    }

    /**
     * micGameActionType from the last status with a usable room id; it stays 0 until then.
     */
    private int gameActionType;
    /**
     * Created on the first non-empty URL and reused afterwards; release does not clear it.
     */
    private WrapWebView webView;
    private void loadQqAuthPage(String url) {
        // An empty or null URL is ignored. While a page loads, MicRoomForTvApi.a gets the opening
        // text, and MicRoomForTvApi.i() runs when it finishes. The WebView is not added to any
        // layout here.
        if (!TextUtils.isEmpty(url)) {
            if (webView == null) {
                webView = new WrapWebView(context);
                webView.setWebViewClient(new WrapWebViewClient() {
                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        super.onPageStarted(view, url, favicon);
                        MicRoomForTvApi.a(context.getString(R.string.microom_detail_open_qq_ing));
                    }

                    @Override
                    public void onPageFinished(WebView webView, String s) {
                        super.onPageFinished(webView, s);
                        MicRoomForTvApi.i();
                    }
                });
            }
            webView.loadUrl(url);
        }
    }

    private void authorizeQq() {
        // On success this shows a toast and passes the QQ result as query parameters of a URI with
        // state=1, together with qqGroupHandler. Only nickname and avatar URL go through
        // Uri.encode; the other values are appended as they are. On failure a fixed toast appears
        // and errorMsg is not shown.
        QQAuthManager.a().b(context, true, new QQAuthCallback() {
            @Override
            public void a(boolean isCache, String openId, String accessToken, String expireTime, String nickName, String avatarUrl) {
                tv.miroro.zues.utils.T.show(context, R.string.QQ_AUTH_SUCCESS);
                MicRoomForTvApi.a(Uri.parse("chushoutvrec://recReqQAuthLive?isCache=" + isCache + "&state=1" +
                        "&uid=" + openId + "&token=" + accessToken + "&secret=" + "" + "&expireTime=" + expireTime + "&nickname=" + Uri.encode(nickName) + "&avatar=" + Uri.encode(avatarUrl)), qqGroupHandler);
            }

            @Override
            public void a(String errorMsg) {
                tv.miroro.zues.utils.T.show(context, R.string.STR_UPDATE_SNSFAIL);
            }

        });
    }

    /**
     * Shared by the profile path and the authorization path. A returned group loads its f value
     * through loadQqAuthPage, and an error shows the server message as a toast; both cases call
     * super first.
     */
    private DefaultHttpHandler<MicRoomQQGroupVo> qqGroupHandler = new DefaultHttpHandler<MicRoomQQGroupVo>() {
        @Override
        public void a(MicRoomQQGroupVo qqGroupVO) {
            super.a(qqGroupVO);
            loadQqAuthPage(qqGroupVO.f);
        }

        @Override
        public void a(int code, String msg) {
            super.a(code, msg);
            tv.miroro.zues.utils.T.show(context, msg);
        }
    };

    @Override
    public void onAnimationStart(Animation animation) {

    }

    /**
     * This listener is set only on the exit animation from dismiss. The shown check keeps a show
     * that came before the slide-out finished from being undone.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        if (!shown) {
            setVisibility(View.GONE);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    /**
     * The fragment is removed only while context is still an activity. After that, context and the
     * views are dropped and inited is cleared, so the next init inflates and adds everything
     * again. show and the toasts need that new init, because they use context.
     */
    public void release() {
        if (fansFragment != null && context instanceof FragmentActivity) {
            ((FragmentActivity) context).getSupportFragmentManager().beginTransaction().remove(fansFragment).commitAllowingStateLoss();
        }
        context = null;
        shown = false;
        inited = false;
        fansFragment = null;
        micPersonView = null;
        kaHuaView = null;
        lastAskTime = 0;
    }

    /**
     * 观众申请联动
     */
    private void requestMicAsk() {
        // When MicRoomForTvApi.a() is true, only a toast appears. Otherwise the request goes out
        // for micRoomId, which is still null if no status ever had a usable room id.
        if (MicRoomForTvApi.a()) {
            tv.miroro.zues.utils.T.show(context,R.string.mic_ask_oked);
        } else {
            lastAskTime = System.currentTimeMillis();
            CSFeedbackMgr.getInstance().trackEvent("40");
            // The button is disabled in onStart and enabled again on success and on failure, so it
            // sends at most one request at a time.
            MyHttpMgr.getInstance().applyMic(micRoomId, null, new MyHttpHandler() {
                @Override
                public void onStart() {
                    askButton.setEnabled(false);
                }

                @Override
                public void onSuccess(String s, JSONObject jsonObject) {
                    askButton.setEnabled(true);
                    // A missing code reads as -1 and counts as a failure, because only 0 is
                    // success. In both branches a non-empty server message replaces the default
                    // toast.
                    int code = jsonObject.optInt("code", -1);
                    String message = jsonObject.optString("message");
                    if (code == 0) {
                        CSFeedbackMgr.getInstance().trackEvent("15");
                        if (Utils.isEmpty(message)) {
                            tv.miroro.zues.utils.T.show(context,R.string.mic_ask_ok);
                        } else{
                            tv.miroro.zues.utils.T.show(context,message);
                        }
                    } else {
                        if (Utils.isEmpty(message)) {
                            tv.miroro.zues.utils.T.show(context,R.string.mic_ask_failed);
                        } else {
                            tv.miroro.zues.utils.T.show(context,message);
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, String error_msg) {
                    askButton.setEnabled(true);
                    tv.miroro.zues.utils.T.show(context,R.string.mic_ask_failed);
                    // Every failure shows the same toast; statusCode only chooses which event id
                    // is tracked, with 8 for any code not listed, for example 500.
                    if (statusCode== 801){
                        CSFeedbackMgr.getInstance().trackEvent("15");
                    }else if (statusCode== 800){
                        CSFeedbackMgr.getInstance().trackEvent("18");
                    }else if (statusCode== 601){
                        CSFeedbackMgr.getInstance().trackEvent("16");
                    }else if (statusCode== 401){
                        CSFeedbackMgr.getInstance().trackEvent("17");
                    }else {
                        CSFeedbackMgr.getInstance().trackEvent("8");
                    }
                }
            });
        }
    }
}
