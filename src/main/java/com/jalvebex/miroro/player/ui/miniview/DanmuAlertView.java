/*
 * Header panel shown over the danmu area of the player. It inflates its layout once in init, fills
 * the texts, avatar, gender drawable and level icon from a UserProfile, and lets the viewer follow
 * or unfollow that user. show and hide slide the panel in and out and keep a logical showing flag
 * that isShown reports. A like-button click checks login, then requestSubscribe calls ApiClient.
 * On a zero result code it flips info.online, steps the count kept in info.bio, sets the
 * SubscribeButton state and posts a ContactRefreshEvent.
 */
package com.jalvebex.miroro.player.ui.miniview;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.base.bus.events.ContactRefreshEvent;
import com.jalvebex.miroro.data.UserProfile;
import com.jalvebex.miroro.parser.ApiCallback;
import com.jalvebex.miroro.parser.ApiClient;
import com.jalvebex.miroro.player.VideoPlayer;
import com.jalvebex.miroro.prefs.LoginHelper;
import com.jalvebex.miroro.widget.SubscribeButton;

import org.json.JSONObject;

import tv.miroro.zues.bus.RxBusHelper;
import tv.miroro.zues.utils.NumberFormatUtil;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;

/**
 * 弹幕界面的头部
 */
public class DanmuAlertView extends RelativeLayout
        implements Animation.AnimationListener {
    /**
     * Logical visibility flag, flipped at the start of show or hide before any animation finishes;
     * onAnimationEnd reads it to decide whether to go GONE.
     */
    private boolean showing = false;
    /**
     * Profile the header is drawn from; set in init, replaced by updateInfo, and requestSubscribe
     * changes its online and bio fields in place.
     */
    private UserProfile info;
    /**
     * Guards the one-time inflation in init; setSubscribeState, show and hide do nothing visible
     * while it is false.
     */
    public boolean initialized = false;
    /**
     * Set only by init; texts, toasts and API calls here use it rather than getContext, and the
     * VideoPlayer checks read the play source from it.
     */
    public Context context;
    public RelativeLayout likeButton;
    public ProgressBar likeProgressBar;
    public TextView topTextView;
    public FrescoThumbnailView headIcon;
    public SubscribeButton subscribeButton;
    public ImageView userLevelIcon;
    private TextView onlineCountText;
    private TextView gameText;

    public DanmuAlertView(Context context) {
        super(context);
    }

    public DanmuAlertView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DanmuAlertView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Returns the showing flag, not the View's real visibility, so it turns false as soon as hide
     * starts the slide-out, and true on show even before init.
     */
    @Override public boolean isShown() {
        return showing;
    }

    /**
     * The flag is set even before init, so a later hide still takes its slide-out path; the
     * slide-in itself only starts once init has supplied context.
     */
    public void show() {
        showing = true;
        if (isInitialized() && context != null) {
            setVisibility(View.VISIBLE);
            startAnimation(
                    AnimationUtils.loadAnimation(context, R.anim.slide_in_top_danmu_anim));
        }
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void init(Context context, UserProfile info) {
        // A null profile or a second call returns early, so fresh data must go through updateInfo.
        if (info == null || initialized) {
            return;
        }
        initialized = true;
        this.context = context;
        View view = View.inflate(context, R.layout.view_danmu_header, null);
        addView(view);
        // The no-op listener makes the inflated root clickable, so taps on the header are consumed
        // here rather than passed to views underneath.
        view.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View view) {
            }
        });
        // Must be assigned before updateViews, which reads the profile as well as the views bound
        // just before it.
        this.info = info;
        bindViews(view);
        updateViews();
    }

    /**
     * Looks up every child the other methods touch; the head icon is told not to animate, the like
     * button starts the follow flow and the share button only hides the header.
     */
    private void bindViews(View view) {
        gameText = (TextView) view.findViewById(R.id.tv_bottom_game);
        onlineCountText = (TextView) view.findViewById(R.id.tv_bottom_num);
        likeProgressBar = (ProgressBar) view.findViewById(R.id.like_btn_pb);
        headIcon = (FrescoThumbnailView) view.findViewById(R.id.iv_head_icon);
        headIcon.setAnimated(false);
        topTextView = (TextView) view.findViewById(R.id.tv_top);
        subscribeButton = (SubscribeButton) view.findViewById(R.id.tv_like_button);
        likeButton = (RelativeLayout) view.findViewById(R.id.like_button);
        userLevelIcon = (ImageView) view.findViewById(R.id.user_level);
        ImageView shareButton = (ImageView) view.findViewById(R.id.share_button);

        likeButton.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                onLikeClick();
            }
        });
        shareButton.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                hide();
            }
        });
    }

    /**
     * Ignored before init. The profile is swapped at once but the redraw is posted to the view's
     * message queue, so callers off the UI thread still get the views updated on it.
     */
    public void updateInfo(final UserProfile profile) {
        if (!initialized) {
            return;
        }
        this.info = profile;
        post(new Runnable() {
            @Override public void run() {
                updateViews();
            }
        });
    }

    /**
     * Renders info into the bound views; it reads context and the views without checks, so it
     * relies on init having run.
     */
    private void updateViews() {
        // An empty or null province leaves the previous online-count text untouched, while the fan
        // count below falls back to "0".
        if (info.province != null && info.province.length() > 0) {
            onlineCountText.setText(Html.fromHtml(
                    context.getString(R.string.online_count, NumberFormatUtil.format(info.province))));
        }
        if (info.bio != null && info.bio.length() > 0) {
            gameText.setText(Html
                    .fromHtml(context.getString(R.string.fan_count, NumberFormatUtil.format(info.bio))));
        } else {
            gameText.setText(Html.fromHtml(context.getString(R.string.fan_count, "0")));
        }

        headIcon.setBorderColor(context.getResources().getColor(R.color.kas_white));
        String icon = info.phone;
        // A gender equal to "female" selects the female avatar and side drawable; any other value,
        // including null, selects the default ones.
        int defaultIcon =
                (info.gender != null && info.gender.equals("female")) ? R.drawable.default_user_icon_f : R.drawable.default_user_icon;
        headIcon.loadImage(icon, defaultIcon);

        int drawableRes =
                (info.gender != null && info.gender.equals("female")) ? R.drawable.user_female_big : R.drawable.user_man_big;
        topTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, context.getResources()
                .getDrawable(drawableRes), null);

        topTextView.setText(info.userKey);

        // Only rank 1 shows the level icon.
        if (info.rank == 1) {
            userLevelIcon.setVisibility(VISIBLE);
        } else {
            userLevelIcon.setVisibility(GONE);
        }

        // online true maps to subscribe state -1 and false to 0; requestSubscribe later sets 0 or
        // 1.
        if (info.online) {
            setSubscribeState(-1);
        } else {
            setSubscribeState(0);
        }
    }

    /**
     * When hosted in VideoPlayer the play source gets _fromView and _fromPos extras for the login
     * check. requestSubscribe runs only if checkLogin returns true, and gets the current online
     * flag, so true unfollows and false follows.
     */
    public void onLikeClick() {
        String source = null;
        if (context instanceof VideoPlayer) {
            source = LoginHelper.appendExtra(((VideoPlayer) context).getPlayInfo().source,
                    new Object[] { "_fromView", "16",
                            "_fromPos", "14" });
        }
        boolean hasLogin = LoginHelper.checkLogin(context, source);
        if (hasLogin) {
            requestSubscribe(info.online);
        }
    }

    /**
     * Swaps the subscribe button for the spinner while a request is in flight; hideProgress
     * reverses it.
     */
    public void showProgress() {
        likeProgressBar.setVisibility(View.VISIBLE);
        subscribeButton.setVisibility(View.GONE);
    }

    public void hideProgress() {
        likeProgressBar.setVisibility(View.GONE);
        subscribeButton.setVisibility(View.VISIBLE);
    }

    /**
     * isFollow true sends unsubscribe and false sends subscribe, both for info.nickname and,
     * inside VideoPlayer, with the play source as room id.
     */
    private void requestSubscribe(final boolean isFollow) {
        ApiCallback callback = new ApiCallback() {
            @Override public void onStart() {
                // Each callback returns early when context is null or its Activity is finishing,
                // so no view or toast work happens after the screen closes.
                if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
                    return;
                }
                showProgress();
            }

            @Override public void onSuccess(String url, JSONObject result) {
                if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
                    return;
                }
                hideProgress();
                // A result without code reads as -1 and falls to the failure toast.
                int rtn = result.optInt("code", -1);
                if (rtn == 0) {
                    // On code 0 the follow flag is flipped and the count string in bio stepped:
                    // unfollowing from "12" stores "11", following from an empty bio stores "1".
                    info.online = !isFollow;
                    int count = 0;
                    if (info.bio != null && info.bio.length() > 0) {
                        count = Integer.valueOf(info.bio);
                    }
                    if (isFollow) {
                        info.bio = String.valueOf(--count);
                        setSubscribeState(0);
                        // The event carries info.region and the already flipped online value.
                        RxBusHelper.post2(new ContactRefreshEvent(info.region, info.online));
                        Toast.makeText(context, R.string.unsubscribe_success, Toast.LENGTH_SHORT).show();
                    } else {
                        info.bio = String.valueOf(++count);
                        setSubscribeState(1);
                        RxBusHelper.post2(new ContactRefreshEvent(info.region, info.online));
                        Toast.makeText(context, R.string.subscribe_success, Toast.LENGTH_SHORT).show();
                    }
                } else if (rtn == 401) {
                    // A 401 code opens the login prompt instead of a failure toast.
                    LoginHelper.showLogin(context, null);
                } else {
                    Toast.makeText(context, R.string.subscribe_failed, Toast.LENGTH_SHORT).show();
                }
            }

            @Override public void onFailure(int error, String msg) {
                if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
                    return;
                }
                hideProgress();
                Toast.makeText(context, R.string.subscribe_failed, Toast.LENGTH_SHORT).show();
            }
        };
        String roomId = null;
        if (context instanceof VideoPlayer) {
            roomId = ((VideoPlayer) context).getPlayInfo().source;
        }
        if (isFollow) {
            ApiClient.getInstance().unsubscribe(callback, info.nickname, null, roomId);
        } else {
            ApiClient.getInstance().subscribe(callback, info.nickname, null, roomId);
        }
    }

    /**
     * No-op until init has bound the buttons; the int goes straight to SubscribeButton.setState.
     */
    public void setSubscribeState(int state) {
        if (!isInitialized() || (subscribeButton == null) || (likeButton == null)) {
            return;
        }
        subscribeButton.setState(state);
    }

    /**
     * Calls while already hidden are ignored. The flag drops first, and only this slide-out
     * animation gets the view as listener, so its end is what sets GONE.
     */
    public void hide() {
        if (!showing) {
            return;
        }
        showing = false;
        if (isInitialized() && context != null) {
            Animation animation =
                    AnimationUtils.loadAnimation(context, R.anim.slide_out_top_danmu_anim);
            animation.setAnimationListener(this);
            startAnimation(animation);
        }
    }

    @Override public void onAnimationStart(Animation animation) {

    }

    /**
     * Goes GONE only if no show call has set the flag again since the slide-out began.
     */
    @Override public void onAnimationEnd(Animation animation) {
        if (!showing) {
            setVisibility(View.GONE);
        }
    }

    @Override public void onAnimationRepeat(Animation animation) {

    }
}
