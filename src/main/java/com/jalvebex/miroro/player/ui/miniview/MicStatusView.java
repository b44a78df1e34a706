/*
 * Slides in from the top to show how many people are in a mic session, a horizontal row of fan
 * avatars, and one action button whose text, background and click action follow the last status
 * passed to updateMicNumber. updateMicNumber stores micRoomId, micGameActionType and qqMode.
 * onClick later reads them to choose among an in-app apply request (askToJoin), the
 * MicRoomForTvApi entry points, or joinPlayerRoom. joinPlayerRoom and authQqAndJoin both end in
 * qqGroupHandler, whose success loads the returned url into a lazily created WrapWebView. show,
 * dismiss and dismissNoAni keep the shown flag in step with visibility and post a
 * ButtonLayoutPosition event carrying the new visibility and roomId.
 */
package com.jalvebex.miroro.player.ui.miniview;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.base.bus.events.ClickMicStatus;
import com.jalvebex.miroro.constants.FanItem;
import com.jalvebex.miroro.constants.MicStatus;
import com.jalvebex.miroro.myhttp.MyHttpHandler;
import com.jalvebex.miroro.myhttp.MyHttpMgr;
import com.jalvebex.miroro.player.VideoPlayer;
import com.jalvebex.miroro.player.ui.button.ButtonLayoutPosition;
import com.jalvebex.miroro.usermanager.QQAuthManager;
import com.jalvebex.miroro.view.UiCommons;
import com.jalvebex.miroro.widget.NoClickRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import tv.miroro.nike.CSFeedbackMgr;
import tv.miroro.record.bridge.QQAuthCallback;
import tv.miroro.record.common.bean.ImMicNavItem;
import tv.miroro.record.common.bean.MicRoomQQGroupVo;
import tv.miroro.record.common.bean.QQProfileVo;
import tv.miroro.record.common.utils.AppUtils;
import tv.miroro.record.common.widget.simple.SimpleCallback;
import tv.miroro.record.http.DefaultHttpHandler;
import tv.miroro.record.http.activity.web.WrapWebView;
import tv.miroro.record.http.activity.web.WrapWebViewClient;
import tv.miroro.record.microom.MicRoomForTvApi;
import tv.miroro.zues.bus.RxBusHelper;
import tv.miroro.zues.utils.T;
import tv.miroro.zues.utils.Utils;
import tv.miroro.zues.widget.adapterview.OnItemClickListener;
import tv.miroro.zues.widget.adapterview.recyclerview.adapter.RecyclerAdapter;
import android.support.v7.widget.LinearLayoutManager;
import tv.miroro.zues.widget.fresco.Resize;

/**
 * 连麦状态弹出View
 */
public class MicStatusView extends RelativeLayout implements View.OnClickListener {
    /**
     * Backs the isShown override. It changes before visibility does, so the exit animation's end
     * handler can tell whether show was called again while it ran.
     */
    private boolean shown = false;
    /**
     * Constructor context, used for strings, toasts and animations. joinPlayerRoom only proceeds
     * when it is a VideoPlayer.
     */
    private Context context;
    /**
     * Room id from the latest show call, attached to every ButtonLayoutPosition event posted here,
     * including those from dismiss.
     */
    private String roomId;

    private TextView micTextView;

    private RecyclerAdapter<FanItem> fanAdapter;
    /**
     * Backing list handed to fanAdapter. updateMicNumber replaces its contents in place, so the
     * adapter keeps seeing the same list object.
     */
    private List<FanItem> fanItems = new ArrayList<>();
    private NoClickRecyclerView recyclerView;
    /**
     * Changed only when a status carries a non-empty id other than "0", so a status without a room
     * keeps the previous id for onClick and applyMic.
     */
    private String micRoomId;
    private TextView askButton;

    private long lastAskTime = 0;
    /**
     * Copied from every updateMicNumber call. onClick uses it to choose between the
     * MicRoomForTvApi paths and askToJoin.
     */
    private boolean qqMode = false;
    // 1:进App互动 2:进手Q互动 3:进开放页
    private int micGameActionType;
    /**
     * Created on the first openDetailPage call with a valid url, then reused for later urls.
     */
    private WrapWebView webView;
    /**
     * Shared by the profile path and the authorization path. On success the returned url goes to
     * openDetailPage; on failure the server message is shown as a toast.
     */
    private DefaultHttpHandler<MicRoomQQGroupVo> qqGroupHandler =new DefaultHttpHandler<MicRoomQQGroupVo>(){
        @Override
        public void onSuccess(MicRoomQQGroupVo data) {
            super.onSuccess(data);
            openDetailPage(data.url);
        }

        @Override
        public void onFailure(int muid, String message) {
            super.onFailure(muid, message);
            T.show(context, message);
        }
    };

    public MicStatusView(Context context) {
        super(context);
        initView(context);
    }

    public MicStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public MicStatusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MicStatusView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    /**
     * Called by every constructor. It inflates the layout attached to this view, wires the ask
     * button to onClick, and sets up a horizontal avatar list. Clicking any item posts the same
     * ClickMicStatus event, whatever its position.
     */
    private void initView(Context context) {
        this.context = context;
        final View view = LayoutInflater.from(context).inflate(R.layout.view_mic_status, this, true);
        micTextView = (TextView) view.findViewById(R.id.mic_txt);
        askButton = (TextView) view.findViewById(R.id.tv_mic_ask);
        askButton.setOnClickListener(this);

        recyclerView = (NoClickRecyclerView) this.findViewById(R.id.recycler_view);
        // 0: 水平方向
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.context, 0, false);
        recyclerView.setLayoutManager(layoutManager);
        fanAdapter = new RecyclerAdapter<FanItem>(fanItems, R.layout.item_mic_user, new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                RxBusHelper.post(new ClickMicStatus());
            }
        }) {
            @Override
            public void bindItem(ViewHolder holder, FanItem item) {
                // Each avatar loads at the avatar resize size, with a placeholder picked from that
                // fan's gender.
                holder.loadImage(R.id.iv_image, item.mAvatar, UiCommons.getAvatarPlaceholder(item.mGender), Resize.avatar.size, Resize.avatar.size);
            }
        };
        recyclerView.setAdapter(fanAdapter);
    }

    /**
     * Reports the shown flag instead of the hierarchy's visibility, so it turns false as soon as
     * dismiss starts, before the exit animation has ended.
     */
    @Override
    public boolean isShown() {
        return shown;
    }

    public void show(String rid) {
        shown = true;
        roomId = rid;
        this.setVisibility(View.VISIBLE);
        this.startAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_in_top_danmu_anim));
        // The event goes out at once, while the slide-in animation is still running.
        RxBusHelper.post(new ButtonLayoutPosition(1, View.VISIBLE).setRoomId(roomId));
    }

    /**
     * Hides at once without animation, and the posted event is also marked not animated.
     */
    public void dismissNoAni() {
        shown = false;
        this.setVisibility(View.GONE);
        RxBusHelper.post(new ButtonLayoutPosition(1, View.GONE).setAnimated(false).setRoomId(roomId));
    }

    public void dismiss() {
        // Calling dismiss again while already hidden does nothing, so the animation and event are
        // not repeated.
        if (shown) {
            shown = false;
            Animation ani = AnimationUtils.loadAnimation(context, R.anim.slide_out_top_danmu_anim);
            ani.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    //退出提前暴露按钮
                    RxBusHelper.post(new ButtonLayoutPosition(1, View.GONE).setRoomId(roomId));
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // If show ran during the exit animation, shown is true again and the view is
                    // left visible.
                    if (!shown) {
                        MicStatusView.this.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            this.startAnimation(ani);
        }
    }

    /**
     * Applies one status. Room id and action type are saved only for a real room id, and the count
     * text is always refreshed. The fan list is replaced only when fans is non-empty, so an empty
     * list keeps the old avatars. The ask button is shown only when rid is non-empty, micCanApply
     * is true and rid differs from currentRoomId.
     */
    public void updateMicNumber(List<FanItem> fans, String rid, boolean qMode, MicStatus micStatus, String currentRoomId) {
        if (!Utils.isEmpty(micStatus.micRoomId) && !micStatus.micRoomId.equals("0"))
        {//更新为最新在线的连麦间ID和类型
            micRoomId = micStatus.micRoomId;
            micGameActionType= micStatus.micGameActionType;
        }
        qqMode=qMode;
        if (micTextView != null) {
            micTextView.setText(String.format(context.getString(R.string.mic_play_together), micStatus.onlineCount));
        }
        if (fanAdapter != null && !Utils.isEmpty(fans)) {
            this.fanItems.clear();
            this.fanItems.addAll(fans);
            fanAdapter.notifyDataSetChanged();
        }
        // For example, rid "12" with currentRoomId "12" hides the button even when micCanApply is
        // true. An empty rid also hides it.
        if (!Utils.isEmpty(rid) && micStatus.micCanApply && !rid.equals(currentRoomId)) {
            askButton.setVisibility(View.VISIBLE);
            if (qMode) {//qq互动
                // The style follows this status's type, not the stored micGameActionType, which
                // may come from an earlier status when this one had no room id. Any type other
                // than 1, 2 or 3 hides the button.
                switch (micStatus.micGameActionType) {
                    case 1://进app互动
                        askButton.setText(context.getString(R.string.mic_into_miroro));
                        askButton.setBackgroundResource(R.drawable.btn_mic_status_ask);
                        break;
                    case 2://进手Q互动
                        askButton.setText(context.getString(R.string.mic_into_qq));
                        askButton.setBackgroundResource(R.drawable.btn_mic_status_qq);
                        break;
                    case 3://进开放页
                        askButton.setText(context.getString(R.string.mic_into_open));
                        askButton.setBackgroundResource(R.drawable.btn_mic_status_into);
                        break;
                    default://非qq互动
                        askButton.setVisibility(View.GONE);
                        break;
                }
            } else {
                askButton.setText(getResources().getString(R.string.mic_ask_samll));
                askButton.setBackgroundResource(R.drawable.btn_mic_status_ask);
            }
        } else {
            askButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        // Only the ask button is given this listener, so only its id is handled.
        switch (view.getId()) {
            case R.id.tv_mic_ask: // 申请连麦
                if (qqMode) {
                    // This path needs both a stored micRoomId and an enabled MicRoomForTvApi;
                    // otherwise it shows only a toast.
                    if(!Utils.isEmpty(micRoomId)&&MicRoomForTvApi.isEnabled()) {
                        //进QQ互动
                        if (micGameActionType == 2) {
                            joinPlayerRoom();
                        } else if (micGameActionType == 1) {//进APP互动
                            MicRoomForTvApi.openAppInteraction();
                        } else {//进开放页
                            // Any type other than 1 and 2, including 3, opens the mic room by the
                            // stored id parsed to a number, with no nav item.
                            MicRoomForTvApi.openMicRoom((long) Utils.parseInt(micRoomId), (ImMicNavItem) null);
                        }
                    }else {
                        T.show(context, R.string.mic_ask_out);
                    }
                } else {
                    askToJoin();
                }
                break;
        }
    }

    private void joinPlayerRoom() {
        // Does nothing unless the context is a VideoPlayer, which the interaction call takes as
        // its activity.
        if(context instanceof VideoPlayer){
            MicRoomForTvApi.startQQInteraction((VideoPlayer)context, new SimpleCallback() {
                @Override
                public void onCallback(Object target, int type, Object... args) {
                    handleCallback((VideoPlayer)target,type,args);
                }
                public void handleCallback(VideoPlayer picker, int type, Object... args) {
                    // Three callback types are handled: a ready url opens directly, a missing or
                    // invalid authorization starts authQqAndJoin, and a profile requests the group
                    // whose answer reaches qqGroupHandler. Other types are ignored.
                    if (type == MicRoomForTvApi.CALLBACK_OPEN_URL) {
                        String micRoomUrl = (String) args[0];
                        openDetailPage(micRoomUrl);
                    } else if (type == MicRoomForTvApi.CALLBACK_NEED_AUTH || type == MicRoomForTvApi.CALLBACK_AUTH_INVALID){
                        authQqAndJoin();
                    } else if (type == MicRoomForTvApi.CALLBACK_QQ_PROFILE){
                        QQProfileVo profile = (QQProfileVo) args[0];
                        MicRoomForTvApi.requestQQGroup(profile, qqGroupHandler);
                    }
                }
            });
        }
    }

    private void openDetailPage(String url) {
        // An invalid url is dropped without any message.
        if(AppUtils.isValidUrl(url)){
            if(webView==null){
                webView=new WrapWebView(context);
                webView.setWebViewClient(new WrapWebViewClient(){
                    @Override
                    public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                        super.onPageStarted(webView, s, bitmap);
                        // The loading indicator is shown at each page start and hidden at each
                        // page finish, both through MicRoomForTvApi.
                        MicRoomForTvApi.showLoading(context.getString(R.string.microom_detail_open_qq_ing));
                    }

                    @Override
                    public void onPageFinished(WebView webView, String s) {
                        super.onPageFinished(webView, s);
                        MicRoomForTvApi.hideLoading();
                    }
                });
            }
            webView.loadUrl(url);
        }
    }

    private void authQqAndJoin() {
        QQAuthManager.getInstance().authorize(context, true, new QQAuthCallback() {
            @Override
            public void onSuccess(boolean cached, String uid, String token, String expire, String nickname, String pt) {
                T.show(context, R.string.QQ_AUTH_SUCCESS);
                // The authorization result is packed into the query of a uri, with user-supplied
                // values escaped by Uri.encode. requestQQGroupByAuth then answers through
                // qqGroupHandler.
                Uri uri=Uri.parse("chushoutvrec://recReqQAuthLive"+"?isCache="+cached+"&state="+1+"&uid="+Uri.encode(uid)+"&token="+Uri.encode(token)+
                        "&secret="+""+"&expireTime="+Uri.encode(expire)+"&nickname="+Uri.encode(nickname)+"&avatar="+Uri.encode(pt));
                MicRoomForTvApi.requestQQGroupByAuth(uri,qqGroupHandler);
            }

            @Override
            public void onFailure(String err) {
                T.show(context, R.string.STR_UPDATE_SNSFAIL);
            }
        });
    }

    /**
     * 申请连麦
     */
    private void askToJoin() {
        // When MicRoomForTvApi is enabled, only a toast appears and no apply request is sent.
        if(MicRoomForTvApi.isEnabled()){
            T.show(context, R.string.mic_ask_oked);
        }else {
            lastAskTime = System.currentTimeMillis();
            // A feedback code is reported before the request, and the result handlers report
            // further codes.
            CSFeedbackMgr.getInstance().report("40");
            MyHttpMgr.getInstance().applyMic(micRoomId, null, new MyHttpHandler() {
                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess(String tag,JSONObject jo) {
                    askButton.setEnabled(true);
                    // A missing code reads as -1 and takes the onFailure path, which shows a
                    // message and reports its own code.
                    int rc = jo.optInt("code", -1);
                    String msg = jo.optString("message");
                    if (rc == 0) {
                        CSFeedbackMgr.getInstance().report("15");
                        // An empty server message falls back to the mic_ask_ok string.
                        if(Utils.isEmpty(msg))
                        T.show(context, R.string.mic_ask_ok);
                        else
                            T.show(context, msg);
                    } else {
                        onFailure(rc, msg);
                    }
                }

                @Override
                public void onFailure(int rc, String msg) {
                    askButton.setEnabled(true);
                    // An empty message falls back to the mic_ask_failed string before the toast.
                    if (Utils.isEmpty(msg)) {
                        msg = context.getString(R.string.mic_ask_failed);
                    }
                    T.show(context, msg);
                    // Each listed rc reports its own feedback code. Any other rc, including -1 for
                    // a missing code, reports the default one.
                    if (rc == 801) {
                        CSFeedbackMgr.getInstance().report("15");
                    } else if (rc == 800) {
                        CSFeedbackMgr.getInstance().report("18");
                    } else if (rc == 601) {
                        CSFeedbackMgr.getInstance().report("16");
                    } else if (rc == 401) {
                        CSFeedbackMgr.getInstance().report("17");
                    } else {
                        CSFeedbackMgr.getInstance().report("8");
                    }
                }
            });
        }
    }

}
