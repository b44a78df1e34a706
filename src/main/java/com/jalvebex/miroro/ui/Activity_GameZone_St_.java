/*
 * Subclass of Activity_GameZone_St that binds every view field by layout id, maps clicks to the
 * parent's handlers, reads the mGameId extra into gameId and runs showGiftAnimation on the main
 * thread after a short delay. onCreate swaps in this instance's OnViewChangedNotifier, registers
 * itself and injects extras before the parent onCreate, restores the prior notifier, then sets the
 * layout. That call notifies onViewChanged, which finishes binding and only then calls initPage.
 * IntentBuilder_ creates the launching Intent and stores the game id under the key injectExtras_
 * reads.
 */
package com.jalvebex.miroro.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.widget.MyLoadingImageView;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;
import com.jalvebex.miroro.widget.parallax.parallaxBar.ParallaxSupportView;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class Activity_GameZone_St_ extends Activity_GameZone_St implements HasViews, OnViewChangedListener
{

    /** HasViews asks for the plain View form; the Activity's own lookup does the work. */
    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so posted work runs on the UI thread whichever thread calls
     * showGiftAnimation.
     */
    private Handler uiHandler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping the global notifier makes the registration in init_ attach to this instance's
        // notifier; the old one is restored after the parent onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // gameId is injected before the parent onCreate and before initPage, so loadGameZone
        // already has it.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout here fires onViewChanged, which binds the fields and then calls
        // initPage.
        setContentView(R.layout.activity_gamezone_st);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every setContentView overload notifies after the content is set, so fields are rebound
        // on each replacement.
        onViewChangedNotifier_.notifyViewChanged((HasViews) this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged((HasViews) this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged((HasViews) this);
    }

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    @Override
    public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
        // Below API level 5, a first back press (repeat count 0) calls onBackPressed; the event
        // still goes to the parent handler in every case.
        if ((SdkVersionHelper.getSdkInt()< 5)) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    if (event.getRepeatCount() == 0) {
                        onBackPressed();
                    }
                    break;
                default:
                    break;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Field names differ from the ids (for example areaLayout comes from layoutAera), so
        // renaming an id means changing the matching line here.
        roomInfoLayout = (LinearLayout) hasViews.findViewById(R.id.llGameRoomInfo);
        areaLayout = (LinearLayout) hasViews.findViewById(R.id.layoutAera);
        emptyText = (TextView) hasViews.findViewById(R.id.tv_empty);
        downloadIcon = (ImageView) hasViews.findViewById(R.id.game_download_icon);
        emptyTopLayout = (RelativeLayout) hasViews.findViewById(R.id.rl_empty_top);
        loadingLayout = (RelativeLayout) hasViews.findViewById(R.id.rlLoading);
        appBarLayout = (AppBarLayout) hasViews.findViewById(R.id.appbar);
        gameNameText = (TextView) hasViews.findViewById(R.id.tvGameName);
        enterButton = (TextView) hasViews.findViewById(R.id.tv_enter_button);
        roomNoText = (TextView) hasViews.findViewById(R.id.tvRoomNo);
        gameInfoLayout = (RelativeLayout) hasViews.findViewById(R.id.rlGameInfo);
        downCenterIcon = (ImageView) hasViews.findViewById(R.id.game_downcenter_icon);
        fansNumText = (TextView) hasViews.findViewById(R.id.tvFansNum);
        detailIcon = (ImageView) hasViews.findViewById(R.id.game_detail_icon);
        loadingProgress = (ProgressBar) hasViews.findViewById(R.id.LoadingProgressBar);
        loadingImage = (MyLoadingImageView) hasViews.findViewById(R.id.iv_loading);
        headerLogo = (FrescoThumbnailView) hasViews.findViewById(R.id.header_logo);
        liveIcon = (ImageView) hasViews.findViewById(R.id.iv_zone_live);
        emptyLayout = (RelativeLayout) hasViews.findViewById(R.id.rl_empty);
        scrollContent = (NestedScrollView) hasViews.findViewById(R.id.svContent);
        titleText = (TextView) hasViews.findViewById(R.id.tittle_name);
        headerLogoMask = (ImageView) hasViews.findViewById(R.id.header_logo_mask);
        parallaxView = (ParallaxSupportView) hasViews.findViewById(R.id.header_picture);
        emptyIcon = (ImageView) hasViews.findViewById(R.id.iv_empty);
        // Each listener is set only if its view exists; the download-center icon leads to
        // onMessageClick, not to the download handler.
        if (downCenterIcon!= null) {
            downCenterIcon.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    Activity_GameZone_St_.this.onMessageClick();
                }
            });
        }
        View view_back = hasViews.findViewById(R.id.back_icon);
        if (view_back!= null) {
            view_back.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    Activity_GameZone_St_.this.onBackClick();
                }
            });
        }
        if (detailIcon!= null) {
            detailIcon.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    Activity_GameZone_St_.this.onShareClick();
                }
            });
        }
        // Both the header content and enterButton lead to onEnterRoomClick, so the header stays
        // tappable even when setEnterButtonAlpha makes the button unclickable.
        View view_enter = hasViews.findViewById(R.id.headerContent);
        if (view_enter!= null) {
            view_enter.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    Activity_GameZone_St_.this.onEnterRoomClick();
                }
            });
        }
        if (enterButton!= null) {
            enterButton.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    Activity_GameZone_St_.this.onEnterRoomClick();
                }
            });
        }
        if (downloadIcon!= null) {
            downloadIcon.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    Activity_GameZone_St_.this.onDownloadClick();
                }
            });
        }
        // initPage runs last, after every field and listener is in place, because setupLayout and
        // the loading path use these views.
        initPage();
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            // Only a present key overwrites gameId, so a later Intent without it keeps the
            // previous id.
            if (extras_.containsKey("mGameId")) {
                this.gameId = extras_.getString("mGameId");
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-injecting lets a replacement Intent update gameId; it does not reload the zone by
        // itself.
        injectExtras_();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<IntentBuilder_>
    {

        private Fragment fragment_;

        public IntentBuilder_(Context context) {
            super(context, Activity_GameZone_St_.class);
        }

        @Override
        public void startForResult(int requestCode) {
            if (fragment_!= null) {
                fragment_.startActivityForResult(intent, requestCode);
            } else {
                if ((context instanceof Activity)) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
        }

        public IntentBuilder_ setGameId(String gameId) {
            // Stored under mGameId, the key injectExtras_ reads into gameId.
            return ((IntentBuilder_) super.extra("mGameId", gameId));
        }

    }

    @Override
    public void showGiftAnimation() {
        // The parent's drawing runs 200 ms later on the main thread, after the download callback
        // has returned; repeated calls each post their own run.
        uiHandler_.postDelayed(new Runnable() {

            @Override
            public void run() {
                // The qualified super call reaches the parent body; calling showGiftAnimation
                // plainly would post again.
                Activity_GameZone_St_.super.showGiftAnimation();
            }

        }
        , 200);
    }

}
