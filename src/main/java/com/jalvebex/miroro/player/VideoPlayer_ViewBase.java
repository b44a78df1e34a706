/*
 * Provides the shared behaviour of an abstract player Fragment whose host context is cast to
 * VideoPlayer and Activity. It drives the current BasePlayer and sizes its surface, shows loading,
 * buffering and error states, and keeps danmu, gift animations, tip banners, popup web views and a
 * line/definition settings popup in step with playback. Reloads are not done here: they are
 * requested through the host's play and changeMode calls, while loadAndPlay and restartStream
 * resume the player once a source is ready. State is shared through flags such as paused,
 * userPaused, completed, interrupted and preparing, and through numbered messages posted to
 * messageHandler, whose pending copies are often removed before re-posting so only one waits.
 * release tears views down and sets rootView to null, which is why many methods check rootView
 * before touching views.
 */
package com.jalvebex.miroro.player;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.span.SimpleDraweeSpanTextView;
import com.jalvebex.miroro.AppConfig2;
import com.jalvebex.miroro.MiroRoTVApp;
import com.jalvebex.miroro.R;
import com.jalvebex.miroro.login.LoginManager;
import com.jalvebex.miroro.bus.events.player.RoomInfoChangedEvent;
import com.jalvebex.miroro.bus.events.player.SettingEvent;
import com.jalvebex.miroro.bus.events.player.SettingToggleEvent;
import com.jalvebex.miroro.constants.ChatMessage;
import com.jalvebex.miroro.constants.DanmuDecoration;
import com.jalvebex.miroro.constants.FanLimit;
import com.jalvebex.miroro.constants.FanUser;
import com.jalvebex.miroro.constants.GiftData;
import com.jalvebex.miroro.constants.ParseResult;
import com.jalvebex.miroro.constants.PlayUrl;
import com.jalvebex.miroro.constants.PopupConfig;
import com.jalvebex.miroro.constants.RoomGift;
import com.jalvebex.miroro.constants.RoomInfo;
import com.jalvebex.miroro.constants.RoomSource;
import com.jalvebex.miroro.constants.RoomStatus;
import com.jalvebex.miroro.constants.UserRoomInfo;
import com.jalvebex.miroro.prefs.LoginHelper;
import com.jalvebex.miroro.prefs.Navigator;
import com.jalvebex.miroro.prefs.PrefsManager;
import com.jalvebex.miroro.parser.GiftParser;
import com.jalvebex.miroro.network.JsonCallback;
import com.jalvebex.miroro.network.RequestManager;
import com.jalvebex.miroro.parser.ResponseParser;
import com.jalvebex.miroro.player.ui.PlayerErrorView;
import com.jalvebex.miroro.toolkit.analytics.EventTracker;
import com.jalvebex.miroro.toolkit.gift.GiftAnimManager;
import com.jalvebex.miroro.widget.LoadingDialog;
import com.jalvebex.miroro.widget.OnlineToggleButton;
import com.jalvebex.miroro.widget.PopupWebView;
import com.jalvebex.miroro.widget.RoundProgressBar;
import com.jalvebex.miroro.widget.anim.Rotate3dAnimation;
import com.jalvebex.miroro.widget.controller.MenuController;
import com.jalvebex.miroro.widget.gifts.NormalGiftViewP;
import com.jalvebex.miroro.widget.guide.PaoGuideView;
import com.jalvebex.miroro.widget.menu.KasBaseMenuView;

import java.io.Serializable;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import io.reactivex.functions.Action;
import tv.miroro.apollo.CSDanmuLayout;
import tv.miroro.apollo.DanmuConfig;
import tv.miroro.apollo.model.Danmu;
import tv.miroro.zues.player.BasePlayer;
import tv.miroro.hades.model.ShareInfo;
import tv.miroro.zues.DelayedHandler;
import tv.miroro.zues.bus.RxBusHelper;
import tv.miroro.zues.toolkit.richtext.RichText;
import tv.miroro.zues.toolkit.richtext.RichTextHelper;
import tv.miroro.zues.toolkit.rx.RxExecutor;
import com.hwangjr.rxbus.thread.EventThread;
import tv.miroro.zues.utils.Logger;
import tv.miroro.zues.utils.NetworkUtils;
import tv.miroro.zues.utils.NumberUtils;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.utils.ViewUtils;
import tv.miroro.zues.utils.systemBar.SystemBarController;
import tv.miroro.zues.widget.emanate.view.EmanateView;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;
import tv.miroro.zues.widget.fresco.FrescoConstants;
import com.jalvebex.miroro.widget.photoview.PhotoViewPager;
import com.jalvebex.miroro.widget.spanny.Spanny;

/**
 * 视频播放器基类
 */
public abstract class VideoPlayer_ViewBase extends Fragment implements SurfaceHolder.Callback, View.OnClickListener, MenuController.Callback {
    //手势类
    protected class GestureHandler implements GestureDetector.OnGestureListener {
        protected final int modeHorizontal = 1;
        protected final int modeVertical = 2;
        protected final int threshold = 5;

        /**
         * Scroll accumulators that subclasses can use while a gesture is in progress; onDown
         * clears both at each new touch.
         */
        protected int scrollX = 0;
        protected int scrollY = 0;

        /**
         * Clearing both accumulators at every touch-down keeps values gathered during one gesture
         * from leaking into the next; returning false reports the touch-down itself as not
         * handled.
         */
        @Override
        public boolean onDown(MotionEvent ev) {
            scrollX = 0;
            scrollY = 0;
            return false;
        }

        @Override
        public void onShowPress(MotionEvent ev) {
        }

        /**
         * Single taps go to the outer onSingleTapGesture hook together with this handler, so
         * subclasses decide what a tap does; the base hook returns false.
         */
        @Override
        public boolean onSingleTapUp(MotionEvent ev) {
            Logger.debug("VideoPlayer_ViewBase", "[onSingleTapUp]");
            return onSingleTapGesture(this, ev);
        }

        /**
         * Scrolls are forwarded with their raw distances to onScrollGesture, whose base version
         * does nothing and returns false, so seeking or any other scroll behaviour comes from
         * overrides.
         */
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return onScrollGesture(this, e1, e2, distanceX, distanceY);
        }

        @Override
        public void onLongPress(MotionEvent ev) {
        }

        /**
         * Flings are reported as consumed without any action.
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return true;
        }
    }

    /**
     * The player currently driving the surface; switchPlayerSource swaps it between the host's
     * primary and secondary players. onResume, restartStream and pausePlayback use it directly, so
     * it must be assigned before they run.
     */
    protected BasePlayer mediaPlayer = null;
    protected PlayInfo playInfo = null;
    /**
     * Held as a plain View but cast to SurfaceView in switchPlayerSource to reach its holder;
     * release removes it from rootView.
     */
    protected View surfaceView = null;
    /**
     * True between surfaceCreated and surfaceDestroyed.
     */
    protected boolean surfaceReady = false;

    /**
     * Cast to VideoPlayer and to Activity throughout, so it has to be the hosting VideoPlayer
     * activity.
     */
    protected Context context = null; //上下文环境类

    protected View rootView = null;
    protected ImageButton closeButton = null;

    protected ImageButton playButton = null;
    protected ImageButton lockButton = null;
    protected ImageButton modeButton = null; //竖屏切换按钮

    /**
     * Remembered by switchLine so that switchPlayerSource can announce the finished change with
     * the same line name and definition key.
     */
    protected String linesName = ""; //换线的Line信息
    protected String definitionName = ""; //换线的definition信息

    protected PlayerErrorView errorView = null; //异常显示layout
    protected PhotoViewPager viewPager;

    protected String extraText = null;

    protected CSDanmuLayout danmuLayer = null; //弹幕层
    /**
     * Whether danmu should appear; initDanmu seeds it, and requestPlayUrl and handlePlayResponse
     * only feed the layer when it is true and the layer is visible.
     */
    protected boolean danmuEnabled = true; //弹幕开启标志
    private LinearLayout settingsRoot; //设置弹窗
    protected PopupWindow settingsPopup; //设置弹窗
    /**
     * Set only once buildSettingsPopup has added at least one line row; while it is false,
     * showSettingsPopup builds the popup again on each call, and updateSelectedLine(null) clears
     * it to force a rebuild.
     */
    private boolean settingsBuilt = false; //弹窗已经构造标志
    protected LoadingDialog tipDialog = null; //提醒弹窗

    protected RelativeLayout decodeLayout; //设置弹窗的硬解码设置
    private OnlineToggleButton decodeToggle;
    protected RelativeLayout giftEffectLayout; //设置弹窗的送礼特效设置
    private OnlineToggleButton giftEffectToggle;

    /**
     * Shared by the tip slide-in and slide-out; its listeners are cleared before reuse and again
     * on release.
     */
    private AnimatorSet tipAnimator;

    protected NormalGiftViewP giftView; //礼物弹窗
    protected EmanateView emanateView; //送礼效果视图

    protected int playAreaHeight = 0;
    protected int playAreaWidth = 0;

    /**
     * Chooses the sizing rule in layoutVideoView: 1 fits the video to the play area keeping its
     * aspect ratio, 2 only shrinks a video that is too large, and any other value fills the whole
     * area.
     */
    protected int scaleMode = 1;
    protected boolean paused = false;
    protected boolean completed = false; //播放是否结束
    protected boolean released = false;

    /**
     * Set when the user pauses; pausePlayback ignores further pauses while it holds, and
     * restartStream(true) is what clears it.
     */
    protected boolean userPaused = false; //用户手动暂停标志
    protected boolean autoPlay = true;
    protected boolean preparing = false; //是否准备中
    /**
     * Negative while the player uses its portrait layout; zero or above holds an ActivityInfo
     * orientation constant, and setOrientation stores the one it requests.
     */
    protected int orientationMode = -1;

    protected TextView bufferText = null;
    protected TextView loadingText = null;
    protected TextView linesNoticeText; //换线提示

    /**
     * Target in milliseconds for the next seek: handleTouchEvent sets it from a swipe,
     * onDefinitionSelected saves the current position for audio definitions, and loadAndPlay seeks
     * to it.
     */
    protected long seekPosition = 0; //待跳转的位置
    /**
     * Milliseconds added to the current position when a seek gesture ends; reset to zero after
     * each use.
     */
    protected int seekOffset = 0; //跳转偏移值
    protected boolean seeking = false; //手势跳转标志
    /**
     * Span in milliseconds that one swipe across the full play-area width maps to in
     * calcSeekDelta; loadAndPlay derives it from the duration.
     */
    protected int maxBufferMs = 0;
    protected ProgressBar progressBar = null; //全屏底部进度条
    protected long lastPosition = 0;
    protected int lockOrientation = 0;

    /**
     * Compared as a string: "3" marks an audio definition in isAudioDefinition, and "1" keeps the
     * gift effect row visible in the settings popup.
     */
    public String playType = "1";
    /**
     * Fraction of the tapped gift icon's size used for the emanating drawable.
     */
    private double giftScale = 0.8; //礼物视图的缩放率

    protected RoundProgressBar progressRing;
    protected TextView countdownText;
    protected FrescoThumbnailView avatarView;
    /**
     * Last level and whole percent shown by updateCountdown, used to start the beat animation only
     * when the percent changes and to post message 17 only when the level changes.
     */
    protected int lastState = 0;
    protected long lastProgress = 0;

    protected GestureHandler gestureListener; //全屏/竖屏公用的手势
    protected GestureDetector gestureDetector; //手势探测

    /**
     * While true, showLoading and updateLoadingState return early and onResume skips reloading;
     * restartPlayback clears it.
     */
    protected boolean interrupted = false;
    protected boolean hidden = false;

    protected MenuController menuController;
    protected DelayedHandler messageHandler;
    protected int displayMode;
    protected KasBaseMenuView.MenuCallback menuListener;
    protected RelativeLayout tipLayer;
    protected PaoGuideView guideView;
    protected SystemBarController systemBarController;
    /**
     * Open popup web views keyed by PopupConfig.id, created on first use; the key check in
     * showPopupWebView keeps one view per id.
     */
    protected HashMap<String, PopupWebView> popupWebViews;
    protected ImageView bufferIcon;

    protected HotWordAdapter hotWordAdapter;
    protected ArrayList<HotWord> hotWords;
    protected PopupWindow hotWordPopup;

    protected RelativeLayout audioLayer;
    protected FrescoThumbnailView audioBgView;
    protected ImageView audioAvatarBg;
    protected FrescoThumbnailView audioAvatarView;
    protected TextView audioPlayingText;
    protected TextView openVideoText;

    /**
     * Non-null while a gift animation is on screen; showGiftAnimation treats it as a busy flag and
     * retries later instead of stacking animations.
     */
    private View giftAnimView;
    /**
     * Non-null while a tip banner is shown or sliding; hideTip clears it when the slide-out ends,
     * which lets the next tip through.
     */
    private View tipView;

    /**
     * Player volume chosen by the fan-limit check in handlePlayResponse: 0 mutes, 1 restores.
     */
    protected float volume = 1.0F;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    public void closePlayer() {
        ((VideoPlayer) context).finishPlayer();
    }

    /**
     * Shows the finished-change notice and posts message 19 after 2000 ms; switchLine removes a
     * pending 19, so one left over from an earlier change cannot arrive during a new switch.
     */
    public void showLinesChanged(String lineName, String definition){
        showLinesNotice(lineName, definition, true);
        if (messageHandler != null) {
            messageHandler.sendEmptyMessageDelayed(19, 2000L);
        }
    }

    /**
     * Stores the line and definition for the later notice from switchPlayerSource, cancels any
     * pending message 19 from showLinesChanged, then shows the in-progress notice.
     */
    public void switchLine(String lineName, String definitionName){
        linesName = lineName;
        this.definitionName = definitionName;
        messageHandler.removeMessages(19);
        showLinesNotice(lineName, definitionName, false);
    }

    /**
     * Marks the fragment paused so loadAndPlay does not start playback, empties and hides the
     * danmu layer, hides the surface only when a player exists, and cancels message 15, which
     * restartStream and updateLoadingState post.
     */
    @Override
    public void onPause() {
        super.onPause();
        paused = true;
        if (danmuLayer != null) {
            danmuLayer.setVisibility(View.GONE);
            danmuLayer.clear();
        }
        if (surfaceView != null && mediaPlayer != null) {
            surfaceView.setVisibility(View.GONE);
        }
        if (messageHandler != null) {
            messageHandler.removeMessages(15);
        }
    }

    /**
     * Binds the audio-only layer; it must run before showAudioMode and the animation methods,
     * which otherwise find null views and do nothing. The open-video label routes through onClick
     * to playHighestQuality.
     */
    protected void bindAudioViews(View rootView) {
        audioLayer = (RelativeLayout) rootView.findViewById(R.id.rl_audio);
        audioBgView = (FrescoThumbnailView) rootView.findViewById(R.id.iv_audio_bg);
        audioAvatarBg = (ImageView) rootView.findViewById(R.id.iv_audio_avator_bg);
        audioAvatarView = (FrescoThumbnailView) rootView.findViewById(R.id.iv_audio_avator);
        audioPlayingText = (TextView) rootView.findViewById(R.id.tv_audio_playing);
        openVideoText = (TextView) rootView.findViewById(R.id.tv_open_video);
        openVideoText.setOnClickListener(this);
    }

    /**
     * Shows the audio layer with the room avatar as both background and foreground image, falling
     * back to the default user icon when there is no avatar, and disables the play button until
     * hideAudioMode re-enables it. playInfo must be set.
     */
    protected void showAudioMode() {
        if (audioBgView != null && audioAvatarView != null && audioLayer != null) {
            if (playInfo.getRoomData() != null && playInfo.getRoomData().roomInfo != null
                    && !StringUtils.isEmpty(playInfo.getRoomData().roomInfo.avatar)) {
                audioBgView.loadImage(playInfo.getRoomData().roomInfo.avatar, 0, FrescoConstants.THUMBNAIL_SIZE, FrescoConstants.THUMBNAIL_SIZE);
                audioAvatarView.loadImage(playInfo.getRoomData().roomInfo.avatar, R.drawable.default_user_icon, FrescoConstants.THUMBNAIL_SIZE, FrescoConstants.THUMBNAIL_SIZE);
            } else {
                audioBgView.loadResource(R.drawable.default_user_icon);
                audioAvatarView.loadResource(R.drawable.default_user_icon);
            }
            audioLayer.setVisibility(View.VISIBLE);

            if (playButton != null) {
                playButton.setEnabled(false);
            }
        }
    }

    protected void startAudioAnimation() {
        if (audioAvatarView != null) {
            // Loaded fresh on each call and given a linear interpolator so the animation runs at
            // an even rate instead of easing.
            Animation circulateAnimation = AnimationUtils.loadAnimation(context, R.anim.ani_room_audio);
            circulateAnimation.setInterpolator(new LinearInterpolator());
            audioAvatarView.startAnimation(circulateAnimation);
        }
    }

    protected void stopAudioAnimation() {
        if (audioAvatarView != null) {
            audioAvatarView.clearAnimation();
        }
    }

    /**
     * Reverses showAudioMode: hides the layer, stops the avatar animation and re-enables the play
     * button.
     */
    protected void hideAudioMode() {
        if (audioLayer != null) {
            audioLayer.setVisibility(View.GONE);
        }
        stopAudioAnimation();
        if (playButton != null) {
            playButton.setEnabled(true);
        }
    }

    protected boolean hasPlayInfo() {
        return playInfo != null && playInfo.getPlayData() != null;
    }

    protected boolean isAudioDefinition() {
        return "3".equals(playType);
    }

    /**
     * Restores the screen after a pause and decides how to resume. The paths are tried in order: a
     * pending audio switch, a changed intent URI, the hardware decode setting, the host's
     * needReload flag, and otherwise a plain resume of the prepared stream. Nothing is resumed
     * when neither an audio line nor play data exists, or when interrupted is set, and needReload
     * is cleared on every path that reaches the end.
     */
    @Override
    public void onResume() {
        super.onResume();
        Logger.info("VideoPlayer_ViewBase", "lhh - onResume");
        paused = false;
        if (danmuLayer != null) {
            danmuLayer.setVisibility(danmuEnabled ? View.VISIBLE : View.GONE);
        }
        // The layer is restarted only while playback is neither completed nor released, and
        // cleared so danmu queued before the pause are not shown late.
        if (danmuLayer != null && danmuLayer.isPrepared() && !completed && !released) {
            danmuLayer.restart();
            danmuLayer.clear();
        }
        if (isAudioAvailable() || hasPlayInfo()) {
            if (surfaceView != null) {
                surfaceView.setVisibility(View.VISIBLE);
            }

            // mediaPlayer must be non-null here. A URI that differs from the host's intent URI
            // forces a full reload below.
            Uri oldUrl = mediaPlayer.getUri();
            Uri newUrl = ((VideoPlayer) context).getIntentUri();
            // A pending audio switch takes priority: the flag and needReload are consumed, and
            // playAudioOnly picks the audio line instead of reloading the old source.
            if (playInfo != null && playInfo.pendingAudio) {
                playInfo.pendingAudio = false;
                ((VideoPlayer) context).needReload = false;
                playAudioOnly();
                return;
            }
            if (!interrupted) {
                // Reload order: a different URI, then hardware decoding enabled, then needReload.
                // Under needReload a prepared stream that the user paused stays paused, while an
                // unprepared one is always reloaded.
                if (newUrl != null && oldUrl != null && !oldUrl.equals(newUrl)) {
                    ((VideoPlayer) context).play(true, null, false);
                } else if (PrefsManager.getInstance().openHardware) {
                    ((VideoPlayer) context).play(true, null, false);
                } else if (((VideoPlayer) context).needReload) {
                    if (hasPlayInfo() && playInfo.isPrepared()) {
                        if (!userPaused) {
                            ((VideoPlayer) context).play(true, null, false);
                        }
                    } else {
                        ((VideoPlayer) context).play(true, null, false);
                    }
                } else {
                    ((VideoPlayer) context).audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, VideoPlayer.savedVolume, 0);
                    // Plain resume after restoring the music stream volume saved on the host. A
                    // prepared stream restarts unless the user paused it, first syncing the audio
                    // layer and mode button in the portrait layout; an unprepared one is played
                    // again unless playback completed or was released.
                    if (playInfo.isPrepared()) {
                        if (!userPaused) {
                            if (orientationMode < 0) {
                                //竖屏时才对音频模式做切换，全屏时受全屏音频模式控制
                                if (playInfo.audioMode) {
                                    this.showAudioMode();
                                    if (modeButton != null) {
                                        modeButton.setImageResource(R.drawable.ic_btn_room_video);
                                    }
                                } else {
                                    this.hideAudioMode();
                                    if (modeButton != null) {
                                        modeButton.setImageResource(R.drawable.ic_btn_room_audio);
                                    }
                                }
                            }
                            restartStream(true);
                        }
                    } else {
                        if (!completed && !released) {
                            ((VideoPlayer) context).play(false, null, false);
                        }
                    }
                }
            }
        }
        ((VideoPlayer) context).needReload = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MiroRoTVApp.watch(this);
    }

    public void onPlayStarted() {
    }

    /**
     * Shows the gift panel. The panel is found and configured only on the first call, so symbols
     * and bili take effect only then, while the gift list is refreshed from the stored pocket JSON
     * on every call; rootView must still exist.
     */
    public void showGiftView(boolean symbols, boolean bili) {
        if (giftView == null) {
            giftView = (NormalGiftViewP) rootView.findViewById(R.id.normalGiftViewP);
            giftView.setContext(context);
            giftView.applyLayout(symbols, bili);
            giftView.setMenuListener(menuListener);
            if (playInfo != null) {
                GiftData giftData = playInfo.getRoomData();
                giftView.setGiftData(giftData);
            }
            // When a gift is picked, its image is emanated from the icon's screen position, scaled
            // by giftScale and centred inside the icon. Example with giftScale 0.8 and a 100×100
            // icon at (200, 300): the drawable is 80×80 and starts at (200 + 20 / 2, 300 + 20 / 2)
            // = (210, 310).
            giftView.setGiftClickListener(new NormalGiftViewP.OnGiftClickListener() {
                @Override
                public void onGiftSelected(View giftIconView, String giftIconUrl) {
                    if (emanateView != null && giftIconView != null) {
                        int[] location = new int[2];
                        giftIconView.getLocationOnScreen(location);
                        // Coordinates of zero or less skip the effect, which also covers icons not
                        // yet placed on screen.
                        if (location[0] > 0 && location[1] > 0) {
                            // A local drawable for the URL is preferred; the remote lookup is the
                            // fallback.
                            Drawable localGiftDrawable = StringUtils.getLocalDrawable(giftIconUrl);
                            if (localGiftDrawable == null) {
                                localGiftDrawable = StringUtils.getRemoteDrawable(giftIconUrl);
                            }
                            emanateView.setDrawable(localGiftDrawable,
                                    (int) (giftIconView.getMeasuredWidth() * giftScale), (int) (giftIconView.getMeasuredHeight() * giftScale));
                            if (giftIconView != null) {
                                int startX = (int) (location[0] + (giftIconView.getMeasuredWidth() - giftIconView.getMeasuredWidth() * giftScale) / 2.0);
                                int startY = (int) (location[1] + (giftIconView.getMeasuredHeight() - giftIconView.getMeasuredHeight() * giftScale) / 2.0);
                                emanateView.setStartPoint(startX, startY);
                            }
                            emanateView.emanate();
                        }
                    }
                }
            });
        }

        //更新礼物列表
        JSONObject giftJSONObject;
        // Unparseable JSON is logged and ignored, and an empty parsed list leaves the panel's
        // current list in place.
        String giftDatasStr = PrefsManager.getInstance().getPocketJson();
        giftJSONObject = null;
        if (!TextUtils.isEmpty(giftDatasStr)) {
            try {
                giftJSONObject = new JSONObject(giftDatasStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (giftJSONObject != null) {
            ArrayList<RoomGift> giftList = GiftParser.parseGifts(giftJSONObject);
            if (!StringUtils.isEmptyList(giftList)) {
                giftView.setGiftList(giftList, false);
            }
        }

        giftView.show();
    }

    /**
     * Starts playback of a freshly loaded source and returns at once when there is no player. It
     * resets both retry budgets so handlePlayError counts from zero again, marks the stream
     * playing and syncs the audio-mode UI in the portrait layout. Unless the fragment is paused,
     * it seeks audio definitions to a saved position and restarts the stream unless the user had
     * paused it.
     */
    public void loadAndPlay() {
        if (mediaPlayer == null) {
            return;
        }
        if (playInfo != null) {
            playInfo.retryCount = 0;
            playInfo.autoRetryCount = 0;
        }
        setLoadingState(false);
        //显示暂停或播放按钮
        playInfo.setPlaying(true);

        if (orientationMode < 0) {
            //竖屏时才对音频模式做切换，全屏时受全屏音频模式控制
            if (playInfo.audioMode) {
                this.showAudioMode();
                if (modeButton != null) {
                    modeButton.setImageResource(R.drawable.ic_btn_room_video);
                }
            } else {
                this.hideAudioMode();
                if (modeButton != null) {
                    modeButton.setImageResource(R.drawable.ic_btn_room_audio);
                }
            }
        }

        if (!paused) {
            // The host's audioSeekPosition, where -1 means none, takes precedence over
            // seekPosition for audio definitions and is consumed here.
            if (((VideoPlayer) context).audioSeekPosition != -1 && isAudioDefinition()) {
                seekPosition = ((VideoPlayer) context).audioSeekPosition;
                ((VideoPlayer) context).audioSeekPosition = -1;
            }
            // Pending message 14, which handleTouchEvent posts after a swipe, is removed before
            // seeking so it cannot follow this seek.
            if (isAudioDefinition() && seekPosition > 0) {
                messageHandler.removeMessages(14);
                mediaPlayer.seekTo((int) seekPosition);
            }
            if (!userPaused) {
                // restartStream(false) leaves userPaused untouched.
                restartStream(false);
                if (playInfo.audioMode) {
                    startAudioAnimation();
                }
                // Seek span from the duration: up to 60 s it equals the duration, above 60 s and
                // under 300 s it is 60 s, and from 300 s on it is min(duration, 300 s), which is
                // 300 s. Example: a 45 s clip gives 45000, a 2 min clip 60000 and a 10 min clip
                // 300000.
                if (mediaPlayer.getDuration() > 60 * 1000) {
                    if (mediaPlayer.getDuration() < 300 * 1000) {
                        maxBufferMs = 60 * 1000;
                    } else {
                        maxBufferMs = Math.min(mediaPlayer.getDuration(), 5 * 60 * 1000);
                    }
                } else {
                    maxBufferMs = mediaPlayer.getDuration();
                }
            } else {
                // A user-paused stream only reports a paused, buffering state to the hook.
                onPlaybackStateChanged(false, true);
            }
            showLoadingIndicator(false);
        } else {
            playInfo.setPlaying(false);
        }
    }

    /**
     * Tears down views and helpers while rootView is still set, then nulls rootView and
     * closeButton, after which methods that check rootView do nothing. Removing the danmu layer
     * also empties video_root_view of every child.
     */
    protected void release() {
        Logger.error("VideoPlayer_ViewBase", "release <----------");

        if (hotWords != null) {
            hotWords.clear();
            hotWords = null;
        }

        if (systemBarController != null) {
            systemBarController.setTintEnabled(false);
        }
        if (danmuLayer != null) {
            danmuLayer.release();
            danmuLayer = null;
            RelativeLayout videoRoot = (RelativeLayout) rootView.findViewById(R.id.video_root_view);
            videoRoot.removeAllViews();
        }

        if (tipDialog != null) {
            tipDialog.release();
            tipDialog = null;
        }

        if (giftAnimView != null) {
            ((ViewGroup) rootView).removeView(giftAnimView);
            giftAnimView = null;
        }

        if (popupWebViews != null) {
            for (Map.Entry<String, PopupWebView> entry : popupWebViews.entrySet()) {
                ((ViewGroup) rootView).removeView(entry.getValue());
            }
            popupWebViews.clear();
            popupWebViews = null;
        }

        // Cancels the tip animation, then strips the listeners from the set and its children so
        // the dropped set keeps no callbacks into this fragment.
        if (tipAnimator != null) {
            tipAnimator.cancel();
            ArrayList<Animator> childs = tipAnimator.getChildAnimations();
            if (!StringUtils.isEmptyList(childs)) {
                for (Animator temp : childs) {
                    temp.removeAllListeners();
                }
            }
            tipAnimator.removeAllListeners();
            tipAnimator = null;
        }

        tipView = null;

        if (surfaceView != null) {
            ((ViewGroup) rootView).removeView(surfaceView);
            surfaceView = null;
        }

        if (guideView != null) {
            guideView.release();
            guideView = null;
        }

        closeButton = null;
        rootView = null;
        Logger.info("VideoPlayer_ViewBase", "release ---------->");
    }

    /**
     * Does nothing once playback completed or was interrupted. Otherwise it shows the loading
     * indicator and percentage text, sends message 5 at once and cancels pending message 15.
     */
    public void showLoading() {
        if (completed || interrupted) {
            return;
        }
        showLoadingIndicator(true);
        if (rootView != null) {
            rootView.findViewById(R.id.LoadingPercent).setVisibility(View.VISIBLE);
            if (messageHandler != null) {
                messageHandler.sendEmptyMessage(5);
                messageHandler.removeMessages(15);
            }
        }
    }

    /**
     * Reacts to the player's readiness. Ready and set to play hides all loading views and cancels
     * message 5; any ready state re-posts message 15 as a single copy and forwards both flags to
     * onPlaybackStateChanged; not ready reports playing without buffering.
     */
    public void updateLoadingState(boolean ready, boolean playWhenReady, boolean isBuffering) {
        if (completed || interrupted) {
            return;
        }
        if(ready) {
            if (playWhenReady) {
                showLoadingIndicator(false);
                if (rootView != null) {
                    rootView.findViewById(R.id.LoadingPercent).setVisibility(View.GONE);
                    rootView.findViewById(R.id.LoadingBuffer).setVisibility(View.GONE);
                    if (messageHandler != null) {
                        messageHandler.removeMessages(5);
                    }
                }
            }
            if (messageHandler != null) {
                messageHandler.removeMessages(15);
                messageHandler.sendEmptyMessage(15);
            }
            onPlaybackStateChanged(playWhenReady, isBuffering);
        } else {
            onPlaybackStateChanged(true, false);
        }
    }

    public void onMediaReady() {
    }

    public void setDisplayMode(int mode) {
        displayMode = mode;
    }

    /**
     * Handles a playback error code. 501 and 504 only toast and clear the loading views. Other
     * codes retry through the host's play with two budgets of three: autoRetryCount when showTip
     * is true, retryCount otherwise; loadAndPlay resets both. Example: with showTip true the first
     * three errors retry, and the fourth finds autoRetryCount at 3 and stops. Without playInfo the
     * reload happens without counting.
     */
    public void handlePlayError(int error, boolean showTip) {
        if (this.context == null)
            return;
        Logger.error("VideoPlayer_ViewBase", "onErrorAppeared error=" + error);
        linesNoticeText.setVisibility(View.GONE);
        switch (error) {
            case 501: {
                Toast.makeText(this.context, this.context
                        .getString(R.string.str_storage_unenough_for_buffer), Toast.LENGTH_LONG).show();
                break;
            }
            case 504: {
                Toast.makeText(this.context, this.context
                        .getString(R.string.str_unsupport_file), Toast.LENGTH_LONG).show();
                break;
            }
            default:
                if (playInfo != null) {
                    if (showTip) {
                        // Exhausted automatic retries end without a message unless the network is
                        // down, in which case the network error view appears.
                        if (playInfo.autoRetryCount >= 3) {
                            //超过次数,自动重试失败
                            Logger.error("VideoPlayer_ViewBase", "retryn time out!");
                            if (!NetworkUtils.isNetworkAvailable(context)) {
                                showPlayError(true);
                            }
                            break;
                        }
                        // The count rises before the network check, so a failure while offline
                        // still uses up one retry.
                        playInfo.autoRetryCount++;
                        Logger.error("VideoPlayer_ViewBase", "retryn time=" + playInfo.autoRetryCount);
                        if (!NetworkUtils.isNetworkAvailable(context)) {
                            showPlayError(true);
                            break;
                        }
                    } else {
                        // Exhausted manual retries always toast the failure, then show the network
                        // or the other error text depending on connectivity.
                        if (playInfo.retryCount >= 3) {
                            //超过次数,自动重试失败
                            Logger.error("VideoPlayer_ViewBase", "retry time out!");
                            Toast.makeText(this.context, this.context
                                    .getString(R.string.str_play_failed), Toast.LENGTH_LONG).show();
                            if (!NetworkUtils.isNetworkAvailable(context)) {
                                showPlayError(true);
                                break;
                            }
                            showPlayError(false);
                            break;
                        }
                        playInfo.retryCount++;
                        Logger.error("VideoPlayer_ViewBase", "retry time=" + playInfo.retryCount);
                        if (!NetworkUtils.isNetworkAvailable(context)) {
                            showPlayError(true);
                            break;
                        }
                    }
                }
                // Retries return without hiding the loading views; showTip is passed on to play.
                if (showTip){
                    ((VideoPlayer)context).play(true, null, true);
                    return;
                }
                ((VideoPlayer)context).play(true, null, false);
                return;
        }
        // Every path that breaks out of the switch instead of retrying ends here and clears the
        // loading state.
        setLoadingState(false);
        showLoadingIndicator(false);
    }

    /**
     * Clears completed and interrupted so showLoading and updateLoadingState respond again, then
     * shows the loading indicator.
     */
    public void restartPlayback() {
        completed = false;
        interrupted = false;
        showLoadingIndicator(true);
    }

    public void setRoomSource(RoomSource source) {
        ((VideoPlayer) context).roomSource = source;
    }

    /**
     * Sends a danmu message to the server and echoes it locally; the callee takes type before
     * message. A success is ignored once the activity is gone; code 0 stores the returned
     * RoomSource on the host, 401 asks the user to log in again, and 403 toasts the server message
     * or the blacklist text. Failures are ignored.
     */
    public void requestPlayUrl(String roomId, String message, String type, String extra) {
        RequestManager.getInstance().requestPlayUrl(new JsonCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String url, JSONObject json) {
                if (isActivityGone()) {
                    return;
                }
                ParseResult result = ResponseParser.parseResult(json);
                String msg = result.message;
                if (result.code == 0) {
                    setRoomSource((RoomSource) result.data);
                } else if (result.code == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    LoginHelper.reLogin(context, msg);
                } else if (result.code == HttpURLConnection.HTTP_FORBIDDEN) {
                    if (StringUtils.isEmpty(msg)) {
                        msg = context.getString(R.string.str_blacklist);
                    }
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int errCode, String errString) {
            }
        }, roomId, type, message, extra);
        // The local echo is added right away without waiting for the response, and only while
        // danmu are on and the layer is visible. When the room source the host holds carries
        // decoration templates, one is chosen at random and applied; with three templates the
        // index is 0, 1 or 2.
        if (danmuEnabled && danmuLayer != null && danmuLayer.getVisibility() == View.VISIBLE) {
            ArrayList<RichText> spanList = null;
            DanmuDecoration pendant;
            if (((VideoPlayer) context).roomSource != null
                    && (pendant = ((VideoPlayer) context).roomSource.decoration) != null
                    && !StringUtils.isEmptyList(pendant.templates)) {
                Random random = new Random();
                int index = random.nextInt(pendant.templates.size());
                spanList = RichTextHelper.parse(RichTextHelper.decorate(message, pendant.templates, pendant.style, index));
            }
            danmuLayer.addSelfDanmu(message, spanList);
        }
    }

    /**
     * Marks playback finished, which makes showLoading and updateLoadingState do nothing, and
     * hides any line notice.
     */
    public void onVideoComplete() {
        playInfo.setPlaying(false);
        Logger.info("lhh", "video complete");
        completed = true;
        hideLinesNotice();
    }

    /**
     * Switches between the preparing view and the progress views and returns the preparing field;
     * the parameter shadows that field. Without rootView it returns the field unchanged. The false
     * branch acts only when the preparing view was visible, swapping it for the progress bar and
     * the get-video-info text.
     */
    public boolean setLoadingState(boolean preparing) {
        if (rootView == null) {
            return this.preparing;
        }
        View loadingView = rootView.findViewById(R.id.loadingview);
        if (preparing) {
            if (loadingView != null) {
                loadingView.setVisibility(View.VISIBLE);
            }
            rootView.findViewById(R.id.LoadingProgressBar).setVisibility(View.GONE);
            rootView.findViewById(R.id.LoadingPercent).setVisibility(View.GONE);
            rootView.findViewById(R.id.LoadingBuffer).setVisibility(View.GONE);
        } else {
            if (loadingView != null && loadingView.getVisibility() == View.VISIBLE) {
                loadingView.setVisibility(View.GONE);
                rootView.findViewById(R.id.LoadingProgressBar).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.LoadingPercent).setVisibility(View.VISIBLE);
                TextView loadingPercentTextView = (TextView) rootView.findViewById(R.id.LoadingPercent);
                loadingPercentTextView.setText(context.getString(R.string.str_get_video_info));
            }
            this.preparing = true;
        }
        return this.preparing;
    }

    /**
     * Resumes the player and reports it as playing. userPlay true also clears userPaused, ending a
     * user pause; message 15 is re-posted as a single copy.
     */
    protected void restartStream(boolean userPlay) {
        onLoadingChange(false);
        mediaPlayer.play();
        if (userPlay) {
            userPaused = false;
        }
        onPlaybackStateChanged(true, false);
        if (messageHandler != null) {
            messageHandler.removeMessages(15);
            messageHandler.sendEmptyMessage(15);
        }
    }

    protected void onLoadingChange(boolean loading) {
    }

    /**
     * Pauses the player; once the user has paused, later calls return early. userPause marks the
     * pause as the user's, so onResume and loadAndPlay keep it paused. Message 15 is cancelled.
     */
    protected void pausePlayback(boolean userPause) {
        if (userPaused) return;
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        if (userPause) {
            userPaused = true;
        }
        if (messageHandler != null) {
            messageHandler.removeMessages(15);
        }
    }

    public void onPlayPrepared() {
    }

    /**
     * Sizes the surface to the play area. In full-screen mode a video whose shape disagrees with
     * the requested orientation triggers a rotation and returns before any sizing. Otherwise the
     * video size, or the play area when the size is unknown, is first fitted inside the area, then
     * lp is set by scaleMode, and the fitted size goes to setDisplayRect2. Integer division
     * truncates at each step.
     */
    public void layoutVideoView() {
        Logger.debug("VideoPlayer_ViewBase", ">>>>>>>>>SetVideoViewLayout<<<<<<<<<<<<<<<<");
        if (surfaceView == null) {
            return;
        }
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
        int w = mediaPlayer.getVideoWidth();
        int h = mediaPlayer.getVideoHeight();
        if (orientationMode >= 0) {
            // A wider-than-tall video in portrait asks for landscape; a taller-than-wide video in
            // landscape asks for portrait and calls onSeekTo(1).
            if (w > h && orientationMode == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                //set landscape
                setOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                return;
            } else if (w < h && (orientationMode == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE || orientationMode == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE)) {
                //set portrait
                setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                onSeekTo(1);
                return;
            }
        }

        Logger.info("VideoPlayer_ViewBase",
                String.format("width = %d,height = %d;mPlayAreaWidth=%d, mPlayAreaHeight=%d", w, h, playAreaWidth,
                        playAreaHeight));

        int maxW = playAreaWidth;
        int maxH = playAreaHeight;
        // A size of zero or less falls back to the play area, which then counts as fitting.
        if (w <= 0 || h <= 0) {
            w = playAreaWidth;
            h = playAreaHeight;
        }

        // fitHeight 与 w 为视频等比缩放到播放区域内后的尺寸
        int fitHeight;
        int scaledWidth;
        int scaledHeight;
        // First stage: a video already inside the area keeps its size with scaled sizes 0, and a
        // larger one is shrunk to fit with its aspect kept. Example, area 1080×608 and video
        // 720×1280: 1080*1280/720 = 1920 exceeds 608, so tmpW = 608*720/1280 = 342, giving
        // 342×608.
        if (w != 0 && h != 0) {
            if (w <= maxW && h <= maxH) {
                fitHeight = h;
                scaledWidth = 0;
                scaledHeight = 0;
            } else {
                if (maxW * h / w > maxH) {
                    int tmpW = maxH * w / h;
                    if (tmpW > maxW) {
                        fitHeight = maxW * h / w;
                        w = maxW;
                    } else {
                        w = tmpW;
                        fitHeight = maxH;
                    }
                } else {
                    // Example, area 1080×608 and video 1920×1080: fitHeight = 1080*1080/1920 =
                    // 607, which fits, so w becomes 1080 and the fitted size is 1080×607.
                    fitHeight = maxW * h / w;
                    if (fitHeight > maxH) {
                        w = maxH * w / h;
                        fitHeight = maxH;
                    } else {
                        w = maxW;
                    }
                }
                scaledHeight = fitHeight;
                scaledWidth = w;
            }
        } else {
            fitHeight = h;
            scaledWidth = 0;
            scaledHeight = 0;
        }

        // Mode 1 scales the fitted size up or down until it touches the area's edges. Example: a
        // 640×360 video in a 1080×608 area passes the first stage unchanged, then tmpH =
        // 1080*360/640 = 607, so lp becomes 1080×607.
        if (scaleMode == 1) {
            if (w != 0 && fitHeight != 0) {
                if (maxW * fitHeight / w > maxH) {
                    int tmpW = maxH * w / fitHeight;
                    if (tmpW > maxW) {
                        maxH = maxW * fitHeight / w;
                    } else {
                        maxW = tmpW;
                    }
                } else {
                    int tmpH = maxW * fitHeight / w;
                    if (tmpH > maxH) {
                        maxW = maxH * w / fitHeight;
                    } else {
                        maxH = tmpH;
                    }
                }
            } else {
                // With a zero dimension the first-stage scaled sizes are used instead.
                maxH = scaledHeight;
                maxW = scaledWidth;
            }
            lp.height = maxH;
            lp.width = maxW;
        } else if (scaleMode == 2) {
            // Mode 2 uses the fitted size as it is when it fits, so a small video stays small: the
            // 640×360 video stays 640×360.
            if (w <= maxW && fitHeight <= maxH) {
                lp.height = fitHeight;
                lp.width = w;
            } else {
                if (maxW * fitHeight / w > maxH) {
                    int tmpW = maxH * w / fitHeight;
                    if (tmpW > maxW) {
                        maxH = maxW * fitHeight / w;
                    } else {
                        maxW = tmpW;
                    }
                } else {
                    int tmpH = maxW * fitHeight / w;
                    if (tmpH > maxH) {
                        maxW = maxH * w / fitHeight;
                    } else {
                        maxH = tmpH;
                    }
                }
                lp.height = maxH;
                lp.width = maxW;
            }
        } else {
            // Any other mode stretches the surface over the whole play area.
            lp.height = playAreaHeight;
            lp.width = playAreaWidth;
        }
        Logger.debug("VideoPlayer_ViewBase", "SetVideoViewLayout out <<<< w:" + lp.width + " h:" + lp.height);

        // The display rect receives the fitted size, which can differ from lp.
        if (mediaPlayer != null) {
            mediaPlayer.setDisplayRect2(0, 0, w, fitHeight);
        }
        surfaceView.setLayoutParams(lp);
    }

    /**
     * Records and requests an orientation. Landscape uses the sensor variant from API 9 on,
     * letting the device choose either landscape direction, and plain landscape below that.
     */
    private void setOrientation(int orientation) {
        if (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT == orientation) {
            orientationMode = orientation;
            ((VideoPlayer) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            if (Build.VERSION.SDK_INT > 8) {
                orientationMode = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
                ((VideoPlayer) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            } else {
                orientationMode = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                ((VideoPlayer) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Logger.debug("VideoPlayer_ViewBase", "surfaceChanged w=" + width + " h=" + height);
    }

    /**
     * Attaches the new surface's holder to the current player if one exists.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Logger.debug("VideoPlayer_ViewBase", "surfaceCreated");
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(holder);
        }
        surfaceReady = true;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        Logger.debug("VideoPlayer_ViewBase", "surfaceDestroyed");
    }

    /**
     * Ends a swipe seek on finger up, cancel or outside: the offset becomes a target clamped
     * between 0 and the duration, message 14 is posted as a single copy and the offset is reset.
     * Example: at 100000 ms with duration 120000 and offset +30000 the target is 120000; at 50000
     * with offset -70000 it is 0. Every event is then passed to the gesture detector when one
     * exists.
     */
    public boolean handleTouchEvent(MotionEvent event) {
        if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL ||
                event.getAction() == MotionEvent.ACTION_OUTSIDE) && seeking && mediaPlayer != null) {
            seeking = false;
            int pos = Math.max(0, mediaPlayer.getCurrentPosition() + seekOffset);
            seekPosition = Math.min(mediaPlayer.getDuration(), pos);
            if (messageHandler != null) {
                messageHandler.removeMessages(14);
                messageHandler.sendEmptyMessage(14);
            }
            seekOffset = 0;
        }
        return gestureDetector != null && gestureDetector.onTouchEvent(event);
    }

    /**
     * The base version handles no keys.
     */
    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        return false;
    }

    protected void onPlaybackStateChanged(boolean playing, boolean buffering) {
    }

    /**
     * Replaces the loading views with the error view: bCleanMsg true shows the network error text,
     * false the other-error text. rootView and linesNoticeText must be set.
     */
    public void showPlayError(boolean bCleanMsg) {
        rootView.findViewById(R.id.LoadingProgressBar).setVisibility(View.GONE);
        rootView.findViewById(R.id.LoadingPercent).setVisibility(View.GONE);
        rootView.findViewById(R.id.LoadingBuffer).setVisibility(View.GONE);
        linesNoticeText.setVisibility(View.GONE);
        onPlaybackStateChanged(false, true);

        if (errorView != null) {
            errorView.setVisibility(View.VISIBLE);
            if (bCleanMsg) {
                errorView.setMessage(R.string.str_video_player_network_error);
            } else {
                errorView.setMessage(R.string.str_video_player_other_error);
            }
        }
    }

    /**
     * Shows or hides the loading progress views and returns whether loading now counts as shown,
     * also storing that in preparing. A visible buffer icon forces hiding. In full-screen mode a
     * missing preparing view returns false and a visible one returns true, both without changing
     * anything.
     */
    protected boolean showLoadingIndicator(boolean show) {
        boolean shown = false;
        if (rootView != null) {
            //如果是已经显示缓冲，则loading不显示
            if (bufferIcon != null && bufferIcon.getVisibility() == View.VISIBLE) {
                show = false;
            }
            if (orientationMode >= 0) {
                if (rootView.findViewById(R.id.loadingview) == null) {
                    return shown;
                } else if (rootView.findViewById(R.id.loadingview).getVisibility() == View.VISIBLE) {
                    return true;
                }
            }
            if (show) {
                rootView.findViewById(R.id.LoadingProgressBar).setVisibility(View.VISIBLE);
                // The get-video-info text appears only until playInfo reports it is prepared.
                if (playInfo == null || !playInfo.isPrepared()) {
                    TextView loadingPercentTextView = (TextView) rootView.findViewById(R.id.LoadingPercent);
                    loadingPercentTextView.setText(context.getString(R.string.str_get_video_info));
                    rootView.findViewById(R.id.LoadingPercent).setVisibility(View.VISIBLE);
                }
                onPlaybackStateChanged(false, false);
            } else {
                rootView.findViewById(R.id.LoadingProgressBar).setVisibility(View.GONE);
                rootView.findViewById(R.id.LoadingPercent).setVisibility(View.GONE);
                rootView.findViewById(R.id.LoadingBuffer).setVisibility(View.GONE);
            }
            shown = preparing = show;
        }
        return shown;
    }

    /**
     * Calls loadPayUrl on every open popup web view.
     */
    public void pausePopupWebViews() {
        if (popupWebViews != null) {
            for (Map.Entry<String, PopupWebView> entry : popupWebViews.entrySet()) {
                if (entry.getValue() != null) {
                    entry.getValue().loadPayUrl();
                }
            }
        }
    }

    protected void onPlayTimeChanged(int time) {
    }

    /**
     * Keeps the settings popup in step with a new URL. A null or empty URL dismisses and forgets
     * the popup so showSettingsPopup rebuilds it from current data; otherwise each row's radio
     * group, matched through its tagged PlayUrl, checks the sd, hd or shd button equal to the new
     * URL. Audio rows have no match here.
     */
    public void updateSelectedLine(PlayUrl newUrl) {
        if (newUrl == null || newUrl.url.length() == 0) {
            if (settingsPopup != null) {
                settingsPopup.dismiss();
                settingsPopup = null;
            }
            settingsBuilt = false;
            settingsRoot = null;
            return;
        }

        if (settingsPopup != null) {
            LinearLayout root = (LinearLayout) settingsPopup.getContentView().findViewById(R.id.ll_pop_root);
            int childNum = root.getChildCount();
            for (int index = 0; index < childNum; index++) {
                View childView = root.getChildAt(index);
                RadioGroup childGroup = (RadioGroup) childView.findViewById(R.id.rg_defi);
                if (childGroup != null) {
                    PlayUrl p = (PlayUrl) childGroup.getTag();
                    if (p != null) {
                        if (newUrl.url.equals(p.sdUrl)) {
                            childGroup.check(R.id.cb_sd);
                        } else if (newUrl.url.equals(p.hdUrl)) {
                            childGroup.check(R.id.cb_hd);
                        } else if (newUrl.url.equals(p.shdUrl)) {
                            childGroup.check(R.id.cb_shd);
                        }
                    }
                }
            }
        }
    }

    protected void finishActivity() {
        ((Activity) context).finish();
    }

    /**
     * Tests the event's x and y against the view's on-screen bounds, edges included, so the event
     * coordinates must be in screen space for a meaningful answer. A null view counts as inside.
     */
    protected boolean isTouchOutside(View view, MotionEvent event) {
        if (view == null) {
            return false;
        }
        int left, right;
        int top, bottom;
        int[] pos = {0, 0};
        view.getLocationOnScreen(pos);
        left = pos[0];
        top = pos[1];
        bottom = top + view.getHeight();
        right = left + view.getWidth();
        return !((event.getX() >= left) && (event.getX() <= right) && (event.getY() >= top) && (event.getY()
                <= bottom));
    }

    /**
     * True only when the room data carries a non-empty audio URL.
     */
    protected boolean isAudioAvailable() {
        if (playInfo == null) {
            return false;
        }
        GiftData temp = playInfo.getRoomData();
        if (temp == null) {
            return false;
        }
        UserRoomInfo roomInfo = temp.roomInfo;
        return roomInfo != null && !StringUtils.isEmpty(roomInfo.audioUrl);
    }

    /**
     * Guard for asynchronous callbacks: true when the app is not initialised, there is no context,
     * or the activity is finishing.
     */
    protected boolean isActivityGone() {
        return !MiroRoTVApp.mbInited || context == null || ((Activity) context).isFinishing();
    }

    /**
     * Swaps between the host's primary and secondary players. mediaPlayer and the host's
     * secondaryActive flag change at once; 300 ms later on the main thread the surface is handed
     * to the new player, or hidden in audio mode, and the old player is detached, stopped and
     * released. Without a surface no swap happens, but the notice and loadAndPlay still run.
     */
    public void switchPlayerSource() {
        if (surfaceView != null) {
            if (((VideoPlayer) context).secondaryActive) {
                Logger.debug("VideoPlayer_ViewBase", "checkLines next: " + ((VideoPlayer) context).secondaryActive);
                // The delayed task fetches both players from the host when it runs and quits if
                // the activity is gone.
                RxExecutor.postDelayed(EventThread.MAIN_THREAD, 300, TimeUnit.MILLISECONDS, new Runnable() {
                    @Override
                    public void run() {
                        if (isActivityGone()) {
                            return;
                        }
                        if (!playInfo.audioMode) {
                            if (surfaceView != null) {
                                surfaceView.setVisibility(View.VISIBLE);
                                ((VideoPlayer) context).getPrimaryPlayer().setDisplay(((SurfaceView) surfaceView).getHolder());
                            }
                        } else {
                            if (surfaceView != null) {
                                surfaceView.setVisibility(View.GONE);
                            }
                        }
                        ((VideoPlayer) context).getSecondaryPlayer().setDisplay(null);
                        ((VideoPlayer) context).getSecondaryPlayer().stop();
                        ((VideoPlayer) context).getSecondaryPlayer().release();
                    }
                });
                ((VideoPlayer) context).setPlayer(((VideoPlayer) context).getPrimaryPlayer());
                mediaPlayer = ((VideoPlayer) context).getPrimaryPlayer();
                ((VideoPlayer) context).secondaryActive = false;
            } else {
                Logger.debug("VideoPlayer_ViewBase", "checkLines current: " + ((VideoPlayer) context).secondaryActive);
                RxExecutor.postDelayed(EventThread.MAIN_THREAD, 300, TimeUnit.MILLISECONDS, new Runnable() {
                    @Override
                    public void run() {
                        if (isActivityGone()) {
                            return;
                        }
                        if (!playInfo.audioMode) {
                            if (surfaceView != null) {
                                surfaceView.setVisibility(View.VISIBLE);
                                ((VideoPlayer) context).getSecondaryPlayer().setDisplay(((SurfaceView) surfaceView).getHolder());
                            }
                        } else {
                            if (surfaceView != null) {
                                surfaceView.setVisibility(View.GONE);
                            }
                        }
                        ((VideoPlayer) context).getPrimaryPlayer().setDisplay(null);
                        ((VideoPlayer) context).getPrimaryPlayer().stop();
                        ((VideoPlayer) context).getPrimaryPlayer().release();
                    }
                });
                ((VideoPlayer) context).setPlayer(((VideoPlayer) context).getSecondaryPlayer());
                mediaPlayer = ((VideoPlayer) context).getSecondaryPlayer();
                ((VideoPlayer) context).secondaryActive = true;
            }
        }
        // Announces the finished change with the names switchLine stored, then starts the new
        // player.
        showLinesChanged(linesName, definitionName);
        loadAndPlay();
    }

    //子类实现手势处理
    protected boolean onScrollGesture(GestureHandler gestureHandler, MotionEvent e1, MotionEvent e2, float distanceX, float
            distanceY){
        return false;
    }

    protected boolean onSingleTapGesture(GestureHandler gestureHandler, MotionEvent e){
        return false;
    }

    /**
     * Shows a message in the shared LoadingDialog, created on first use. Pending message 10 is
     * removed first and autoDismiss posts a new one after 3000 ms, so repeated calls restart the
     * timer.
     */
    protected void showLoadingTip(String str, boolean autoDismiss) {
        if (messageHandler != null) {
            messageHandler.removeMessages(10);
        }
        if (tipDialog == null) {
            tipDialog = new LoadingDialog(context, null);
        }
        tipDialog.setMessageText(str);
        tipDialog.showDialog();

        if (autoDismiss && messageHandler != null) {
            messageHandler.sendEmptyMessageDelayed(10, 3000L);
        }
    }

    protected void hideLoadingTip() {
        if (messageHandler != null) {
            messageHandler.removeMessages(10);
        }
        if (tipDialog != null) {
            tipDialog.dismissDialog();
        }
    }

    /**
     * Toggles the settings popup at the top right of the anchor's window with the given offsets,
     * building it first when needed.
     */
    protected void showSettingsPopup(View anchorView, int xOffset, int yOffset) {
        if (!settingsBuilt) {
            buildSettingsPopup();
        }

        if (settingsPopup != null) {
            if (!settingsPopup.isShowing()) {
                PopupWindow popup = settingsPopup;
                popup.showAtLocation(anchorView, Gravity.TOP | Gravity.RIGHT, xOffset, yOffset);
            } else {
                settingsPopup.dismiss();
            }
        }
    }

    /**
     * Builds the settings popup for the orientation current at build time; a later rotation keeps
     * the old layout until updateSelectedLine(null) resets it. The gift effect row shows only for
     * playType "1", the decode row only when hardware decoding is supported, and both toggles
     * start from the stored settings. Each PlayUrl adds one row whose radio group is tagged with
     * that PlayUrl, which is how the other methods find rows.
     */
    protected void buildSettingsPopup() {
        if (settingsBuilt) {
            return;
        }

        View popupView = null;
        LayoutInflater inflater = LayoutInflater.from(context);
        int layoutPlayId;
        final int orientation = getResources().getConfiguration().orientation;
        final Configuration conf = getResources().getConfiguration();
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            layoutPlayId = R.layout.pop_play_setting;
        } else {
            layoutPlayId = R.layout.pop_full_play_setting;
        }
        popupView = inflater.inflate(layoutPlayId, null);

        settingsRoot = (LinearLayout) popupView.findViewById(R.id.ll_pop_root);
        giftEffectLayout = (RelativeLayout) popupView.findViewById(R.id.rl_gift_effect);
        giftEffectToggle = (OnlineToggleButton) popupView.findViewById(R.id.btn_gift_effect_toggle);
        decodeLayout = (RelativeLayout) popupView.findViewById(R.id.rl_decode);
        decodeToggle = (OnlineToggleButton) popupView.findViewById(R.id.btn_decode_toggle);

        giftEffectLayout.setOnClickListener(this);
        decodeLayout.setOnClickListener(this);

        if (!playType.equals("1")) {
            giftEffectLayout.setVisibility(View.GONE);
        }else {
            giftEffectLayout.setVisibility(View.VISIBLE);
        }
        if(AppConfig2.hardwareDecodeSupported){
            decodeLayout.setVisibility(View.VISIBLE);
        }else {
            decodeLayout.setVisibility(View.GONE);
        }

        if (PrefsManager.getInstance().openHardware) {
            decodeToggle.setOn();
        } else {
            decodeToggle.setOff();
        }

        if (((VideoPlayer) context).giftEffectEnabled) {
            giftEffectToggle.setOn();
        } else {
            giftEffectToggle.setOff();
        }

        if (playInfo != null) {
            ArrayList<PlayUrl> playUrls = playInfo.playUrls;
            if (playUrls != null && playUrls.size() > 0) {
                int maxLines = 0;
                for (int index = 0; index < playUrls.size(); index++) {
                    final PlayUrl playUrl = playUrls.get(index);
                    int defiId = R.layout.definition_full_item;
                    // A line with an audio URL gets a single audio button, selected with the key
                    // "shengyin"; it is checked when the current URL equals the audio URL.
                    if (playUrl != null && !StringUtils.isEmpty(playUrl.audioUrl)) {
                        final int orCon = getResources().getConfiguration().orientation;
                        final Configuration confCon = getResources().getConfiguration();
                        if (orCon == Configuration.ORIENTATION_PORTRAIT) {
                            defiId = R.layout.definition_item_audio;
                        } else {
                            defiId = R.layout.definition_item_audio_full;
                        }
                        View itemView = LayoutInflater.from(context).inflate(
                                defiId, null, false);

                        TextView name = (TextView) itemView.findViewById(R.id.tv_name);
                        name.setText(playUrl.name);

                        RadioButton cbAudio = (RadioButton) itemView.findViewById(R.id.cb_audio);
                        cbAudio.setTag(playUrl);
                        cbAudio.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onDefinitionSelected(v, settingsRoot, "shengyin", playUrl.name);
                            }
                        });

                        RadioGroup rg = (RadioGroup) itemView.findViewById(R.id.rg_defi);
                        rg.setTag(playUrl);
                        PlayUrl neededUrl = playInfo.getCurrentPlayUrl();
                        if (neededUrl != null && neededUrl.url.equals(playUrl.audioUrl)) {
                            rg.check(R.id.cb_audio);
                        }

                        settingsRoot.addView(itemView);
                        settingsBuilt = true; //构造过弹窗
                        // The divider is hidden on the last row only.
                        if (index == playUrls.size() - 1) {
                            itemView.findViewById(R.id.diliver).setVisibility(View.GONE);
                        } else {
                            itemView.findViewById(R.id.diliver).setVisibility(View.VISIBLE);
                        }
                    } else {
                        // Video lines use the portrait item in portrait and definition_full_item
                        // otherwise, with sd, hd and shd buttons for the keys "biaoqing",
                        // "gaoqing" and "chaoqing".
                        final int orCon = getResources().getConfiguration().orientation;
                        final Configuration confCon = getResources().getConfiguration();
                        if (orCon == Configuration.ORIENTATION_PORTRAIT) {
                            defiId = R.layout.definition_item;
                        }
                        View itemView = LayoutInflater.from(context).inflate(
                                defiId, null, false);

                        TextView name = (TextView) itemView.findViewById(R.id.tv_name);
                        name.setText(playUrl.name);

                        RadioButton cbSD = (RadioButton) itemView.findViewById(R.id.cb_sd);
                        cbSD.setTag(playUrl);
                        cbSD.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onDefinitionSelected(v, settingsRoot, "biaoqing", playUrl.name);
                            }
                        });

                        RadioButton cbHD = (RadioButton) itemView.findViewById(R.id.cb_hd);
                        cbHD.setTag(playUrl);
                        cbHD.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onDefinitionSelected(v, settingsRoot, "gaoqing", playUrl.name);
                            }
                        });

                        RadioButton cbSHD = (RadioButton) itemView.findViewById(R.id.cb_shd);
                        cbSHD.setTag(playUrl);
                        cbSHD.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onDefinitionSelected(v, settingsRoot, "chaoqing", playUrl.name);
                            }
                        });

                        //计算最多清晰度数
                        int lines = 0;
                        if (maxLines < 3) {
                            if (!StringUtils.isEmpty(playUrl.sdUrl)) {
                                lines++;
                            }
                            if (!StringUtils.isEmpty(playUrl.hdUrl)) {
                                lines++;
                            }
                            if (!StringUtils.isEmpty(playUrl.shdUrl)) {
                                lines++;
                            }
                            if (lines > maxLines) {
                                maxLines = lines;
                            }
                        }

                        // Buttons for empty URLs are hidden, so a line offering only hd shows a
                        // single button.
                        if (StringUtils.isEmpty(playUrl.sdUrl)) {
                            cbSD.setVisibility(View.GONE);
                        } else {
                            cbSD.setVisibility(View.VISIBLE);
                        }
                        if (StringUtils.isEmpty(playUrl.hdUrl)) {
                            cbHD.setVisibility(View.GONE);
                        } else {
                            cbHD.setVisibility(View.VISIBLE);
                        }
                        if (StringUtils.isEmpty(playUrl.shdUrl)) {
                            cbSHD.setVisibility(View.GONE);
                        } else {
                            cbSHD.setVisibility(View.VISIBLE);
                        }

                        RadioGroup rg = (RadioGroup) itemView.findViewById(R.id.rg_defi);
                        rg.setTag(playUrl);
                        // The current URL checks whichever of the three buttons it equals; no
                        // match leaves the row unchecked.
                        PlayUrl neededUrl = playInfo.getCurrentPlayUrl();
                        if (neededUrl != null) {
                            if (neededUrl.url.equals(playUrl.sdUrl)) {
                                rg.check(R.id.cb_sd);
                            } else if (neededUrl.url.equals(playUrl.hdUrl)) {
                                rg.check(R.id.cb_hd);
                            } else if (neededUrl.url.equals(playUrl.shdUrl)) {
                                rg.check(R.id.cb_shd);
                            }
                        }
                        settingsRoot.addView(itemView);
                        settingsBuilt = true; //构造过弹窗
                        if (index == playUrls.size() - 1) {
                            itemView.findViewById(R.id.diliver).setVisibility(View.GONE);
                        } else {
                            itemView.findViewById(R.id.diliver).setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        }

        // Portrait gets a popup 230 dp wide with wrapped height, landscape one 295 dp wide with
        // full height. Focusable plus outside-touchable lets a touch outside dismiss it.
        final int orCon = getResources().getConfiguration().orientation;
        final Configuration confCon = getResources().getConfiguration();
        if (orCon == Configuration.ORIENTATION_PORTRAIT) {
            settingsPopup = new PopupWindow(popupView, NetworkUtils.dp2px(context, 230), ViewGroup.LayoutParams
                    .WRAP_CONTENT);
            settingsPopup.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_room_pop));
        } else {
            settingsPopup = new PopupWindow(popupView, NetworkUtils.dp2px(context, 295),
                    ViewGroup.LayoutParams.MATCH_PARENT);
            settingsPopup.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_full_playsetting));
        }
        settingsPopup.setFocusable(true);
        settingsPopup.setOutsideTouchable(true);
        settingsPopup.update();
    }

    /**
     * Switches to the best video definition of the first line that has any video URL, preferring
     * shd over hd over sd within that line. Example: line A with only sd and line B with hd and
     * shd pick A's sd with "biaoqing", since A comes first. Nothing happens when no line has a
     * video URL.
     */
    protected void playHighestQuality() {
        int childNum;
        int index;
        String definition = null;
        String tempUrl = "";
        PlayUrl playUrl = null;
        ArrayList<PlayUrl> playUrls = playInfo.playUrls;
        if (playUrls != null && playUrls.size() > 0) {
            for (index = 0; index < playUrls.size(); index++) {
                playUrl = playUrls.get(index);
                if (playUrl != null) {
                    if (!StringUtils.isEmpty(playUrl.shdUrl)) {
                        definition = "chaoqing";
                        tempUrl = playUrl.shdUrl;
                    } else if (!StringUtils.isEmpty(playUrl.hdUrl)) {
                        definition = "gaoqing";
                        tempUrl = playUrl.hdUrl;
                    } else if (!StringUtils.isEmpty(playUrl.sdUrl)) {
                        definition = "biaoqing";
                        tempUrl = playUrl.sdUrl;
                    }
                    if (!StringUtils.isEmpty(tempUrl)) {
                        break;
                    }
                }
            }
        }

        if (StringUtils.isEmpty(tempUrl) || playUrl == null) {
            return;
        }

        // Before the popup exists, the URL is set and played directly; afterwards the matching row
        // is checked and onDefinitionSelected does the switch, which reloads only if the URL
        // differs from the current one.
        if (settingsRoot == null) {
            playInfo.audioMode = false;
            playUrl.url = tempUrl;
            playInfo.setCurrentPlayUrl(playUrl);
            switchLine(playUrl.name, definition);
            ((VideoPlayer)context).play(true, Uri.parse(playUrl.url), true);
            return;
        }

        childNum = settingsRoot.getChildCount();
        for (index = 0; index < childNum; index++) {
            View childView = settingsRoot.getChildAt(index);
            RadioGroup childGroup = (RadioGroup) childView.findViewById(R.id.rg_defi);
            if (childGroup != null) {
                if ("chaoqing".equals(definition)) {
                    PlayUrl p = (PlayUrl) childGroup.getTag();
                    if (tempUrl.equals(p.shdUrl)) {
                        childGroup.check(R.id.cb_shd);
                        onDefinitionSelected(childGroup, settingsRoot, definition, playUrl.name);
                        break;
                    }

                } else if ("gaoqing".equals(definition)) {
                    PlayUrl p = (PlayUrl) childGroup.getTag();
                    if (tempUrl.equals(p.hdUrl)) {
                        childGroup.check(R.id.cb_hd);
                        onDefinitionSelected(childGroup, settingsRoot, definition, playUrl.name);
                        break;
                    }

                } else if ("biaoqing".equals(definition)) {
                    PlayUrl p = (PlayUrl) childGroup.getTag();
                    if (tempUrl.equals(p.sdUrl)) {
                        childGroup.check(R.id.cb_sd);
                        onDefinitionSelected(childGroup, settingsRoot, definition, playUrl.name);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Switches to the first line with an audio URL and does nothing when none has one. With the
     * popup built, the matching row's audio button is checked and onDefinitionSelected does the
     * work, and if no row matches nothing changes. Without the popup, full-screen mode hands over
     * to the host's changeMode(1, …), while the portrait layout shows the line notice and plays
     * the audio URL.
     */
    protected void playAudioOnly() {
        PlayUrl playUrl = null;
        ArrayList<PlayUrl> playUrls = playInfo.playUrls;
        if (playUrls != null && playUrls.size() > 0) {
            for (int index = 0; index < playUrls.size(); index++) {
                playUrl = playUrls.get(index);
                if (playUrl != null && !StringUtils.isEmpty(playUrl.audioUrl)) {
                    break;
                }
            }
        }
        if (playUrl == null || StringUtils.isEmpty(playUrl.audioUrl)) {
            return;
        }

        if (settingsRoot != null) {
            int childNum = settingsRoot.getChildCount();
            for (int index = 0; index < childNum; index++) {
                View childView = settingsRoot.getChildAt(index);
                RadioGroup childGroup = (RadioGroup) childView.findViewById(R.id.rg_defi);
                if (childGroup != null) {
                    PlayUrl p = (PlayUrl) childGroup.getTag();
                    if (playUrl.audioUrl.equals(p.audioUrl)) {
                        childGroup.check(R.id.cb_audio);
                        onDefinitionSelected(childGroup, settingsRoot, "shengyin", playUrl.name);
                        break;
                    }

                }
            }
            return;
        }

        playInfo.audioMode = true;
        playUrl.url = playUrl.audioUrl;
        playInfo.setCurrentPlayUrl(playUrl);
        if (orientationMode >= 0) {
            //全屏音频直接切换
            playInfo.setPlaying(false);
            if (context != null) {
                ((VideoPlayer)context).changeMode(1, null, completed);
            }
        } else {
            switchLine(playUrl.name, "shengyin");
            ((VideoPlayer)context).play(true, Uri.parse(playUrl.url), true);
        }
    }

    /**
     * Applies a definition picked in the popup: the key selects the sd, hd, shd or audio URL of
     * the PlayUrl tagged on the view. Audio in full-screen mode switches mode through the host
     * straight away. Otherwise a reload happens only when a current URL exists and differs, so
     * picking the playing definition again just closes the popup. settingsPopup must exist.
     */
    protected void onDefinitionSelected(View view, final ViewGroup viewGroup, String definition, String lineName){
        int childNum;
        Logger.debug("VideoPlayer_ViewBase", "onRadioClick: definition-->" + definition + "  linesName-->" + lineName);
        settingsPopup.dismiss();
        PlayUrl oldUrl = playInfo.getCurrentPlayUrl();
        playInfo.audioMode = false;
        PlayUrl playUrl = (PlayUrl) view.getTag();
        String newUrl = "";
        if (definition.equals("biaoqing")) {
            newUrl = playUrl.sdUrl;
        } else if (definition.equals("gaoqing")) {
            newUrl = playUrl.hdUrl;
        } else if (definition.equals("chaoqing")) {
            newUrl = playUrl.shdUrl;
        } else if (definition.equals("shengyin")) {
            newUrl = playUrl.audioUrl;
            playInfo.audioMode = true;
            if (orientationMode >= 0) {
                //全屏音频直接切换
                playUrl.url = newUrl;
                playInfo.setCurrentPlayUrl(playUrl);
                playInfo.setPlaying(false);
                if (context != null) {
                    ((VideoPlayer)context).changeMode(1, null, completed);
                }
                return;
            }
        }
        if (oldUrl != null && !oldUrl.url.equals(newUrl)) {
            EventTracker.trackDefinitionSwitch(context, isAudioDefinition(), orientationMode < 0);
            playUrl.url = newUrl;
            playInfo.setCurrentPlayUrl(playUrl);
            // For audio definitions the current position is kept in seekPosition and the host's
            // saved position is cleared, so loadAndPlay resumes the new source from here.
            if (isAudioDefinition()) {
                if ((VideoPlayer)context != null) {
                    ((VideoPlayer)context).audioSeekPosition = -1;
                }
                if (mediaPlayer != null) {
                    seekPosition = mediaPlayer.getCurrentPosition();
                }
            }
            switchLine(lineName, definition);
            ((VideoPlayer)context).play(true, Uri.parse(playUrl.url), true);
            // Unchecks every other row; the picked row's PlayUrl now carries the new URL and keeps
            // its check.
            childNum = viewGroup.getChildCount();
            for (int index = 0; index < childNum; index++) {
                View childView = viewGroup.getChildAt(index);
                RadioGroup childGroup = (RadioGroup) childView.findViewById(R.id.rg_defi);
                if (childGroup != null) {
                    PlayUrl p = (PlayUrl) childGroup.getTag();
                    if (!playUrl.url.equals(p.url)) {
                        childGroup.clearCheck();
                    }
                }
            }
        }
    }

    /**
     * Creates the danmu layer and inserts it at child index 3 of video_root_view with a 10 dp top
     * margin, which needs at least three children already there. The comparison leaves
     * danmuEnabled equal to playInfo.isDanmuOn() in every case: equal values change nothing and
     * differing ones take playInfo's.
     */
    protected void initDanmu() {
        PrefsManager config = PrefsManager.getInstance();
        danmuEnabled = config.showBarrage;
        if (config.showBarrage != playInfo.isDanmuOn()) {
            danmuEnabled = playInfo.isDanmuOn();
        }
        DanmuConfig danmuConfig = new DanmuConfig.Builder()
                .setShadowColor(Color.GREEN)
                .setDuration(800)
                .setShadowEnabled(true)
                .setFullScreen(orientationMode >= 0)
                .setMaxLines(2)
                .build();
        danmuLayer = new CSDanmuLayout(context.getApplicationContext(), danmuConfig, PrefsManager.getInstance().getDanmuSettings());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        params.topMargin = (int) NetworkUtils.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10.0F, context);
        ((RelativeLayout) rootView.findViewById(R.id.video_root_view)).addView(danmuLayer, 3, params);
        if (danmuLayer != null) {
            danmuLayer.setVisibility(danmuEnabled ? View.VISIBLE : View.GONE);
        }
        onDanmuVisibilityChanged(danmuEnabled);
    }

    protected void onDanmuVisibilityChanged(boolean visible) {
    }

    /**
     * Clears danmu, forces the settings popup to be rebuilt and shows loading, ready for a new
     * source.
     */
    public void resetPlayUi() {
        if (danmuLayer != null){
            danmuLayer.clear();
        }

        updateSelectedLine(null);
        showLoadingIndicator(true);
    }

    /**
     * Adds a popup web view for a config unless one with the same id is open. It is shown only
     * when the config has a URL for the current orientation, judged by whether the screen is wider
     * than tall: landscape needs landscapeUrl and portrait needs portraitUrl.
     */
    public void showPopupWebView(PopupConfig config) {
        Logger.debug("VideoPlayer_ViewBase", "showPopupWebView");
        if (config == null || (popupWebViews != null && popupWebViews.containsKey(config.id))) {
            return;
        }
        Point screenSize = NetworkUtils.getScreenSize(context);
        boolean landscape = screenSize.x > screenSize.y;
        if ((!landscape || config.landscapeUrl != null) && (landscape || config.portraitUrl != null)) {
            PopupWebView popupWebView = new PopupWebView(context, new PopupWebView.OnHideListener() {
                @Override
                public void onHide(Object obj) {
                    // Hides only views that are still tracked, so a second hide request for the
                    // same view is ignored.
                    if (obj != null && obj instanceof PopupWebView && popupWebViews != null
                            && popupWebViews.containsValue(obj)) {
                        hidePopupWebView((PopupWebView) obj);
                    }
                }
            }, config, landscape);
            ((ViewGroup) rootView).addView(popupWebView);
            addPopupWebView(popupWebView);
            popupWebView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.flake_show));
            popupWebView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Skipped once the activity is gone or the root view has been released.
     */
    public void hidePopupWebView(PopupWebView popupWebView) {
        Logger.debug("VideoPlayer_ViewBase", "hidePopupWebView");
        if (!isActivityGone() && popupWebView != null && rootView != null) {
            popupWebView.setVisibility(View.GONE);
            ((ViewGroup) rootView).removeView(popupWebView);
            removePopupWebView(popupWebView);
        }
    }

    /**
     * Records the config in playInfo as well, which restorePopupWebViews reads to bring popups
     * back.
     */
    private void addPopupWebView(PopupWebView popupWebView) {
        if (popupWebView != null) {
            PopupConfig config = popupWebView.getConfig();
            if (playInfo != null) {
                playInfo.addPopup(config);
            }
            if (popupWebViews == null) {
                popupWebViews = new HashMap<>();
            }
            popupWebViews.put(config.id, popupWebView);
        }
    }

    private void removePopupWebView(PopupWebView popupWebView) {
        if (popupWebView != null) {
            PopupConfig config = popupWebView.getConfig();
            if (config != null) {
                if (playInfo != null) {
                    playInfo.removePopup(config.id);
                }
                if (popupWebViews != null && popupWebViews.containsKey(config.id)) {
                    popupWebViews.remove(config.id);
                }
            }
        }
    }

    public void onStatusEvent(RoomStatus status) {}

    /**
     * Applies a room status: returns when both category and title equal the stored ones, otherwise
     * copies only the non-empty new values and posts RoomInfoChangedEvent. Example: a new title
     * with an empty category updates just the title.
     */
    public void onRoomStateChanged(RoomStatus event) {
        if (playInfo == null || playInfo.getRoomData() == null) {
            return;
        }
        UserRoomInfo roomInfo = playInfo.getRoomData().roomInfo;
        if (roomInfo == null) {
            return;
        }
        String newTitle = event.title;
        String newMenu = event.category;
        //比较标题和菜单，有变化再通知EventBus
        if (roomInfo.category.equals(newMenu) && roomInfo.title.equals(newTitle)) {
            return;
        }
        if (!TextUtils.isEmpty(newMenu)) {
            roomInfo.category = newMenu;
        }
        if (!TextUtils.isEmpty(newTitle)) {
            roomInfo.title = newTitle;
        }
        RxBusHelper.post(new RoomInfoChangedEvent());
    }

    /**
     * Updates the countdown ring. Progress is current over total as a float times 100, truncated,
     * so 37 of 50 gives 74. A remaining count of zero or less shows the full text, one under 99999
     * the raw number, and larger ones a formatted number.
     */
    public void updateCountdown(RoomStatus statusEvent) {
        int progress = (int)((float)statusEvent.current / statusEvent.total * 100);
        progressRing.setProgress(progress);
        long timeLeft = statusEvent.total - statusEvent.current;
        if (timeLeft <= 0) {
            countdownText.setText(context.getString(R.string.pao_full));
        } else if (timeLeft < 99999) {
            countdownText.setText(context.getString(R.string.pao_leave, String.valueOf(timeLeft)));
        } else {
            countdownText.setText(context.getString(R.string.pao_leave, NumberUtils.formatNumber(String.valueOf(timeLeft))));
        }

        String iconUrl = null;
        if (playInfo != null && playInfo.getRoomData() != null) {
            iconUrl = playInfo.getRoomData().getPaoIcon(statusEvent.level);
        }
        avatarView.loadImage(iconUrl, R.drawable.pao_circle_default);

        // The beat animation plays only when the whole percent changes.
        if (lastProgress != progress) {
            Animation beatAnimation = AnimationUtils.loadAnimation(context, R.anim.pao_beat_anim);
            avatarView.startAnimation(beatAnimation);
            lastProgress = progress;
        }
        // A level change posts message 17 after 500 ms unless one is already pending.
        if (lastState == statusEvent.level) return;

        if (messageHandler != null && !messageHandler.hasMessages(17)) {
            Message copy = messageHandler.obtainMessage(17);
            messageHandler.sendMessageDelayed(copy, 500L);
        }
        lastState = statusEvent.level;
    }

    /**
     * Initialises the guide once at 70 % of the display width, or in fullPortrait mode at 40 %
     * when the display is wider than tall and 70 % otherwise; a 1920-wide landscape display in
     * fullPortrait gives 768. Every call then shows and starts it.
     */
    protected void showPaoGuide(boolean fullPortrait) {
        if (!guideView.isInited()) {
            int width = (int) (0.7f * ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth());
            if (fullPortrait) {
                float ratio = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth()
                        > ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight() ? 0.4f : 0.7f;
                width = (int)(ratio * ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth());
            }
            guideView.init(context, width, playInfo.getRoomData().roomInfo.roomId);
        }

        guideView.show();
        guideView.startGuide();
    }

    /**
     * Replaces any running avatar animation with a 1000 ms Rotate3dAnimation from 0 to -360,
     * passing the view's half width and half height.
     */
    public void startAvatarRotation() {
        avatarView.clearAnimation();
        int cx = avatarView.getWidth() / 2;
        int cy = avatarView.getHeight() / 2;

        Rotate3dAnimation a = new Rotate3dAnimation(0, -360, 0, 0, cx, cy);
        a.setDuration(1000);
        avatarView.startAnimation(a);
    }

    /**
     * Consumes a parsed response whose data is a list of ChatMessage. Extras key 1 holds a
     * RoomStatus, 2 a list of popup configs, 3 a FanLimit and 4 a list of FanUser; gift extras key
     * 1 holds gifts and 2 tips. Gifts and tips are queued only while gift effects are on, and
     * danmu reach the layer only while it is enabled and visible.
     */
    protected void handlePlayResponse(ParseResult parseResult) {
        if (parseResult == null || parseResult.data == null) {
            return;
        }

        ArrayList<ChatMessage> danmuList = (ArrayList<ChatMessage>) parseResult.data;
        SparseArray<Object> giftStatus = null;
        if (parseResult.giftExtras != null) {
            giftStatus = parseResult.giftExtras;
        }

        //解析平台返回
        if (parseResult.extras != null) {
            SparseArray<Object> extras = parseResult.extras;
            if (extras.get(1) != null && extras.get(1) instanceof RoomStatus) {
                RoomStatus status = (RoomStatus) extras.get(1);
                if (playInfo != null) {
                    playInfo.setStatus(status);
                    onStatusEvent(status);
                }
            }
            if (extras.get(2) != null && extras.get(2) instanceof ArrayList<?>) {
                ArrayList<PopupConfig> popups = (ArrayList<PopupConfig>) extras.get(2);
                for (PopupConfig popup : popups) {
                    showPopupWebView(popup);
                }
            }
            // An enabled fan limit mutes the player when the logged-in user's startTime, as a
            // string, equals a listed uid and differs from the room info id, and sets volume 1
            // otherwise; without key 4 or a logged-in user with a positive startTime the volume is
            // left as it is. A disabled limit restores volume 1.
            if (extras.get(3) != null && extras.get(3) instanceof FanLimit) {
                playInfo.getRoomData().fanLimit = (FanLimit) extras.get(3);
                if (playInfo.getRoomData().fanLimit.enabled) {
                    if (extras.get(4) != null && extras.get(4) instanceof ArrayList<?>
                            && LoginManager.getInstance().getUser() != null
                            && LoginManager.getInstance().getUser().startTime > 0L) {
                        boolean hasFanUser = false;
                        ArrayList<FanUser> fanUsers = (ArrayList<FanUser>) extras.get(4);
                        for (FanUser temp : fanUsers) {
                            if (temp != null && String.valueOf(LoginManager.getInstance().getUser().startTime).equals(temp.uid)
                                    && !String.valueOf(LoginManager.getInstance().getUser().startTime).equals(playInfo.getRoomData().roomInfo.id)) {
                                hasFanUser = true;
                                break;
                            }
                        }
                        volume = hasFanUser ? 0 : 1;
                        if (mediaPlayer != null) {
                            mediaPlayer.setVolume(volume, volume);
                        }
                    }
                } else if (mediaPlayer != null) {
                    volume = 1;
                    mediaPlayer.setVolume(volume, volume);
                }
            }
        }

        // Queued gifts and tips each get one pending message, 11 or 12; without new gift extras,
        // items already in the queue still trigger them.
        if (playInfo != null) {
            playInfo.addDanmu(danmuList);

            if(((VideoPlayer)context).giftEffectEnabled){
                if (giftStatus != null) {
                    if (giftStatus.get(1) != null) {
                        playInfo.giftQueue.addGifts((ArrayList<ChatMessage>) giftStatus.get(1));
                        if (messageHandler != null && !messageHandler.hasMessages(11)) {
                            Message giftUpdate = messageHandler.obtainMessage(11);
                            messageHandler.sendMessage(giftUpdate);
                        }
                    }
                    if (giftStatus.get(2) != null) {
                        playInfo.giftQueue.addTips((ArrayList<ChatMessage>) giftStatus.get(2));
                        if (messageHandler != null && !messageHandler.hasMessages(12)) {
                            Message tipUpdate = messageHandler.obtainMessage(12);
                            messageHandler.sendMessage(tipUpdate);
                        }
                    }
                } else if (playInfo.giftQueue != null) {
                    if (playInfo.giftQueue.hasGift() && messageHandler != null && !messageHandler.hasMessages(11)) {
                        Message updateGift = messageHandler.obtainMessage(11);
                        messageHandler.sendMessage(updateGift);
                    }
                    if (playInfo.giftQueue.hasTip() && messageHandler != null && !messageHandler.hasMessages(12)) {
                        Message updateTip = messageHandler.obtainMessage(12);
                        messageHandler.sendMessage(updateTip);
                    }
                }
            }
        }

        // Each chat message is copied field by field into a Danmu for the layer.
        if (danmuList == null || danmuList.size() == 0 || danmuLayer == null || !danmuEnabled ||
                danmuLayer.getVisibility() != View.VISIBLE) {
            return;
        }
        for (ChatMessage danmu : danmuList) {
            Danmu apolloDanmu = new Danmu();
            apolloDanmu.content = danmu.content;
            apolloDanmu.type = danmu.type;
            apolloDanmu.uid = danmu.uid;
            apolloDanmu.nickname = danmu.nickname;
            apolloDanmu.richContent = danmu.richContent;
            apolloDanmu.user.level = danmu.user.level;
            danmuLayer.addDanmu(apolloDanmu);
        }
    }

    /**
     * Shows the next queued gift animation, one at a time. With an animation already on screen,
     * message 11 is re-posted for 800 ms later; with an empty queue, pending 11 is removed. When
     * an animation ends without looping, its view is removed and message 11 is posted after 800 ms
     * to fetch the next gift.
     */
    protected void showGiftAnimation(DelayedHandler delayedHandler) {
        if (giftAnimView == null) {
            if (playInfo.giftQueue != null) {
                final ChatMessage gift = playInfo.giftQueue.pollGift();
                if (gift == null) {
                    delayedHandler.removeMessages(11);
                } else {
                    giftAnimView = GiftAnimManager.getInstance().showAnimation(context, String.valueOf(gift.giftId), rootView, new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            boolean loop = false;
                            if (isActivityGone() || giftAnimView == null || rootView == null) {
                                return;
                            }

                            Object tagObj = giftAnimView.getTag();
                            if (tagObj != null && tagObj instanceof ChatMessage) {
                                ChatMessage temp = (ChatMessage) tagObj;
                                // The gift is read back from the view's tag, which is set after
                                // showAnimation returns.
                                loop = GiftAnimManager.getInstance().replayAnimation(context, String.valueOf(temp.giftId), rootView, giftAnimView);
                            }

                            if (!loop) {
                                giftAnimView.setVisibility(View.GONE);
                                ((ViewGroup) rootView).removeView(giftAnimView);
                                giftAnimView = null;
                                if (messageHandler != null) {
                                    messageHandler.sendEmptyMessageDelayed(11, 800L);
                                }
                            } else {
                                // A looping replay only drops the reference; no follow-up message
                                // is posted here.
                                giftAnimView = null;
                            }
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    }, gift.extra);

                    if (giftAnimView != null) {
                        giftAnimView.setTag(gift);
                    }
                }
            }
        } else {
            delayedHandler.removeMessages(11);
            delayedHandler.sendEmptyMessageDelayed(11, 800L);
        }
    }

    /**
     * Same gate for tip banners with message 12: while a tip is up it is re-posted for 800 ms
     * later, and an empty queue removes it.
     */
    protected void showNextTipIfReady(DelayedHandler delayedHandler) {
        if (tipView == null) {
            if (playInfo.giftQueue != null) {
                ChatMessage tip = playInfo.giftQueue.pollTip();
                if (tip == null) {
                    delayedHandler.removeMessages(12);
                } else {
                    showNextTipView(tip);
                }
            }
        } else {
            delayedHandler.removeMessages(12);
            delayedHandler.sendEmptyMessageDelayed(12, 800L);
        }
    }

    /**
     * Shows a tip banner when none is up. Its width is 70 % of the screen width in landscape and
     * 88 % in portrait, so a 1080 px portrait screen gives 950. Rich content is used when it
     * parses, the plain content otherwise.
     */
    public void showNextTipView(ChatMessage tip){
        if (tipView == null) {
            tipView = rootView.findViewById(R.id.rl_tip);
            tipView.setVisibility(View.VISIBLE);
            RelativeLayout tipNextLayer = (RelativeLayout)tipView.findViewById(R.id.rl_tip_next);
            int width;
            int screenWidth = NetworkUtils.getScreenSize(getContext()).x;
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                width = (int) (screenWidth * 0.7);
            } else {
                width = (int) (screenWidth * 0.88);
            }
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)tipNextLayer.getLayoutParams();
            lp.width = width;
            tipNextLayer.setLayoutParams(lp);

            SimpleDraweeSpanTextView contentView = (SimpleDraweeSpanTextView)tipView.findViewById(R.id.tv_content);
            contentView.clearAnimation();

            Spanny iconTextBuilder = new Spanny();
            if (!RichTextHelper.appendRichText(context, iconTextBuilder, RichTextHelper.parse(tip.richContent), 14, ContextCompat.getColor(context, R.color.black), contentView)) {
                iconTextBuilder.append(tip.content);
            }
            contentView.setDraweeSpanStringBuilder(iconTextBuilder);

            // Text wider than the banner minus 60 dp, measured without constraints, starts the
            // tip_translate animation.
            int side = NetworkUtils.dp2px(getContext(), 60);
            int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            contentView.measure(spec, spec);
            if (width - side < contentView.getMeasuredWidth()) {
                Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.tip_translate);
                contentView.startAnimation(anim);
            }

            // The slide-in waits for layout so tipView.getWidth() is known; the listener removes
            // itself on its first call, using the pre-16 method name on older APIs.
            ViewTreeObserver vto = tipView.getViewTreeObserver();
            if (vto != null) {
                vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                    @Override
                    public void onGlobalLayout() {
                        if (tipView == null) {
                            return;
                        }

                        if (Build.VERSION.SDK_INT < 16) {
                            tipView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        } else {
                            tipView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                        // The shared set is reused, with listeners from the previous slide-out
                        // removed so its end handler cannot run again.
                        if (tipAnimator == null) {
                            tipAnimator = new AnimatorSet();
                        } else {
                            ArrayList<Animator> childs = tipAnimator.getChildAnimations();
                            if (!StringUtils.isEmptyList(childs)) {
                                for (Animator temp : childs) {
                                    temp.removeAllListeners();
                                }
                            }
                            tipAnimator.removeAllListeners();
                        }
                        // Slides in from its own width through small overshoots to 0 over 700 ms,
                        // then posts message 18 for 7700 ms later.
                        ObjectAnimator anim = ObjectAnimator.ofFloat(tipView, "translationX",
                                tipView.getWidth(), 10, 20, 5, 10, 0).setDuration(700);
                        tipAnimator.playTogether(anim);
                        tipAnimator.start();
                        if (messageHandler != null) {
                            messageHandler.sendEmptyMessageDelayed(18, 7700L);
                        }
                    }
                });
            }
        }
    }

    /**
     * Slides the banner out from 0 through 10 to minus its width over 700 ms; at the end it hides
     * and forgets tipView and posts message 12 after 800 ms for the next tip.
     */
    public void hideTip() {
        Logger.debug("VideoPlayer_ViewBase", "hideTip");
        if (isActivityGone() || tipView == null) return;
        ObjectAnimator anim = ObjectAnimator.ofFloat(tipView, "translationX", 0,
                10, -tipView.getWidth()).setDuration(700);
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (isActivityGone()) return;
                if (tipView != null){
                    tipView.setVisibility(View.GONE);
                }
                tipView = null;
                if (messageHandler != null) {
                    messageHandler.sendEmptyMessageDelayed(12, 800L);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        if (tipAnimator == null) {
            tipAnimator = new AnimatorSet();
        }
        tipAnimator.playTogether(anim);
        tipAnimator.start();
    }

    /**
     * Turns a horizontal swipe into a seek offset. Moves under 1 % of the play-area width give 0,
     * larger ones map linearly with a full width equal to maxBufferMs. Example: width 1080 and
     * maxBufferMs 300000 turn a 108 px swipe into 30000 ms and a 9 px one into 0.
     */
    protected int calcSeekDelta(int deltaX){
        return Math.abs(deltaX) >= playAreaWidth / 100 ? maxBufferMs * deltaX / playAreaWidth : 0;
    }

    /**
     * Sets the bottom bar in thousandths of the duration: 50000 ms into 200000 ms gives 50000 /
     * 200 = 250. Durations of 1000 ms or less are skipped, which keeps the divisor above zero, and
     * nothing changes during a seek gesture.
     */
    protected void updateProgress(){
        if (seeking || progressBar == null){
            return ;
        }
        try {
            int duration = 0;
            int currentPosition = 0;
            if (mediaPlayer != null) {
                currentPosition = mediaPlayer.getCurrentPosition();
                duration = mediaPlayer.getDuration();
            }
            if (duration > 1000) {
                int secondProgress = currentPosition / (duration / 1000);
                progressBar.setProgress(secondProgress);
            }
        } catch (NullPointerException e) {
        }
    }

    public void onSettingsEvent(SettingEvent e) {
    }

    /**
     * isLock true tints the system bar with mode as its colour; false turns the tint off.
     */
    protected void updateSystemBar(boolean isLock, int mode) {
        if (systemBarController != null) {
            if (isLock) {
                systemBarController.setTintEnabled(true);
                systemBarController.setTintColor(mode);
            } else {
                systemBarController.setTintEnabled(false);
            }
        }
    }

    /**
     * Forwards activity results to each open popup web view.
     */
    public void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        if (popupWebViews == null) {
            return;
        }

        for (Map.Entry<String, PopupWebView> entry : popupWebViews.entrySet()) {
            if (entry.getValue() != null) {
                entry.getValue().handleActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Shares a room (GiftData, type "1", keyed by roomId) or a video (RoomInfo, type "3", keyed by
     * videoId), titled from a string resource and marked portrait when orientationMode is
     * negative. A null content or a missing shareInfo toasts a failure; other types are ignored.
     */
    protected void shareContent(Object content) {
        if (content == null) {
            Toast.makeText(context, R.string.share_failed, Toast.LENGTH_SHORT).show();
            return;
        }

        String from = null;
        if (content instanceof GiftData) {
            GiftData giftData = (GiftData)content;
            ShareInfo shareInfo = giftData.roomInfo.shareInfo;
            if (shareInfo != null) {
                ShareInfo content2 = new ShareInfo();
                content2.mThumbnail = giftData.roomInfo.avatar;
                content2.mTitle = String.format(context.getString(R.string.share_room_title), giftData.roomInfo.nickname);
                content2.mContent = giftData.roomInfo.intro;
                content2.mShareType = "1";
                content2.mTargetKey = giftData.roomInfo.roomId;
                content2.portrait = orientationMode < 0;
                if (playInfo != null) {
                    from = playInfo.source;
                }
                LoginHelper.share(context, shareInfo, content2, from, false);
            } else {
                Toast.makeText(context, R.string.share_failed, Toast.LENGTH_SHORT).show();
            }
        } else if (content instanceof RoomInfo) {
            RoomInfo roomInfo = (RoomInfo)content;
            ShareInfo shareInfo = roomInfo.shareInfo;
            if (shareInfo != null) {
                ShareInfo content2 = new ShareInfo();
                content2.mThumbnail = roomInfo.thumbnail;
                content2.mTitle = String.format(context.getString(R.string.share_video_title), roomInfo.title);
                content2.mContent = roomInfo.intro;
                content2.mShareType = "3";
                content2.mTargetKey = roomInfo.videoId;
                content2.portrait = orientationMode < 0;
                if (playInfo != null) {
                    from = playInfo.source;
                }
                LoginHelper.share(context, shareInfo, content2, from, false);
            } else {
                Toast.makeText(context, R.string.share_failed, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Re-shows the single stored popup and then every stored one; ids already open are skipped by
     * showPopupWebView.
     */
    protected void restorePopupWebViews() {
        if (playInfo == null) {
            return ;
        }

        if (playInfo.getPopup() != null) {
            showPopupWebView(playInfo.getPopup());
        }
        HashMap<String, PopupConfig> popups = playInfo.getPopups();
        if (popups != null && popups.size() > 0) {
            for (Map.Entry<String, PopupConfig> entry : popups.entrySet()) {
                showPopupWebView(entry.getValue());
            }
        }
    }

    /**
     * True only when the room data has an audio line with a non-empty URL.
     */
    protected boolean hasAudioLine() {
        return playInfo != null && playInfo.getRoomData() != null && playInfo.getRoomData().audioLine != null &&
                !StringUtils.isEmpty(playInfo.getRoomData().audioLine.url);
    }

    protected void onSeekTo(int id){
    }

    public void onBufferChanged(int percentage) {};
    public void onPlayerStop(){};
    public void onVolumeChanged(boolean bMuted) {};
    public void onPlayerIdle() {};

    /**
     * The base version refuses, so hot word clicks change nothing unless a subclass overrides it.
     */
    protected boolean isPlayingAllowed(String sendText, boolean clearFirst) {
        return false;
    }

    /**
     * Builds the hot word popup once without showing it. Saved hot words are loaded from
     * preferences; when none exist, the display and send string arrays are paired by index, so the
     * send array must be at least as long as the display one.
     */
    protected void showHotWordPopup() {
        if (hotWordPopup == null) {
            View contentView = LayoutInflater.from(context).inflate(R.layout.list_popup, null);
            if (orientationMode < 0) {
                contentView.setBackgroundColor(context.getResources().getColor(R.color.kas_white));
            }else{
                contentView.setBackgroundColor(context.getResources().getColor(R.color.player_bg_color));
            }

            hotWords = (ArrayList<HotWord>)PrefsManager.getInstance().getObject("hot_words");
            if (StringUtils.isEmptyList(hotWords)) {
                String[] displays = context.getResources().getStringArray(R.array.hot_word_display);
                String[] texts = context.getResources().getStringArray(R.array.hot_word_send);
                int len = displays.length;
                if (hotWords == null) {
                    hotWords = new ArrayList<>();
                }
                HotWord hotWord;
                for (int i = 0; i < len; i++) {
                    hotWord = new HotWord();
                    hotWord.displayText = displays[i];
                    hotWord.sendText = texts[i];
                    hotWords.add(hotWord);
                }
            }

            final ListView list = (ListView) contentView.findViewById(R.id.popup_list);
            hotWordAdapter = new HotWordAdapter(context, hotWords);
            list.setAdapter(hotWordAdapter);
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    hotWordPopup.dismiss();
                    if (!StringUtils.isEmptyList(hotWords) && position < hotWords.size()) {
                        final HotWord clicked = hotWords.get(position);
                        // An allowed click moves the word to the top, refreshes and scrolls the
                        // list, and saves the new order on the IO thread.
                        if (clicked != null && isPlayingAllowed(clicked.sendText, true)) {
                            hotWords.remove(position);
                            hotWords.add(0, clicked);
                            hotWordAdapter.notifyDataSetChanged();
                            list.setSelection(0);
                            EventTracker.trackHotWord(context, clicked.sendText, true);
                            RxExecutor.action(EventThread.IO, new Action() {
                                @Override
                                public void run() throws Exception {
                                    PrefsManager.getInstance().putObject("hot_words", hotWords);
                                }
                            });
                        }
                    }
                }
            });

            hotWordPopup = new PopupWindow(contentView,
                    context.getResources().getDimensionPixelSize(R.dimen.popwindow_hotword_width),
                    context.getResources().getDimensionPixelSize(R.dimen.popwindow_hotword_height));
            hotWordPopup.setFocusable(true);
            hotWordPopup.setOutsideTouchable(true);
            if (orientationMode < 0) {
                hotWordPopup.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_room_pop));
            }else{
                hotWordPopup.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.popwindow_bg));
            }

            hotWordPopup.update();
        }
    }

    protected void onSettingChanged() {
    }

    /**
     * Handles the settings rows and the open-video label. Turning gift effects off empties the
     * queued gifts and tips and posts SettingToggleEvent(0, false); turning them on posts (0,
     * true). The decode row flips the stored hardware decoding setting and calls onSettingChanged.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_gift_effect:
                if (((VideoPlayer)context).giftEffectEnabled) {
                    ((VideoPlayer) context).giftEffectEnabled = false;
                    if (playInfo.giftQueue != null) {
                        playInfo.giftQueue.clearGifts();
                        playInfo.giftQueue.clearTips();
                    }
                    RxBusHelper.post(new SettingToggleEvent(0, false));
                    giftEffectToggle.setOff();
                } else {
                    ((VideoPlayer) context).giftEffectEnabled = true;
                    RxBusHelper.post(new SettingToggleEvent(0, true));
                    giftEffectToggle.setOn();
                }
                break;
            case R.id.rl_decode:
                if (PrefsManager.getInstance().openHardware) {
                    PrefsManager.getInstance().setOpenHardware(context, false);
                    decodeToggle.setOff();
                } else {
                    PrefsManager.getInstance().setOpenHardware(context, true);
                    decodeToggle.switchOn();
                }
                onSettingChanged();
                break;
            case R.id.tv_open_video:
                playHighestQuality();
                break;
            default:
                break;
        }
    }

    /**
     * Opens the recharge page, adding the player's source when hosted by VideoPlayer, and reports
     * the opening.
     */
    protected void openRechargePage() {
        String url = LoginHelper.buildUrl(RequestManager.getUrl(4), context instanceof VideoPlayer ? ((VideoPlayer)context).getPlayInfo().source : null);
        Navigator.openH5(getContext(), url, getContext().getString(R.string.str_ownmoney_title));
        EventTracker.reportRecharge(getContext(), "16", true);
    }

    /**
     * Reuses the emanate view already in the activity content by its id and adds one only when it
     * is absent, so repeated calls share a single view.
     */
    protected void initEmanateView() {
        final ViewGroup anchorView = (ViewGroup) ((Activity)context).findViewById(android.R.id.content);
        View view = anchorView.findViewById(R.id.video_player_emanate_view);
        if (view == null) {
            emanateView = new EmanateView(context);
            emanateView.setId(R.id.video_player_emanate_view);
            anchorView.addView(emanateView);
        } else {
            emanateView = (EmanateView) view;
        }
    }

    /**
     * Shows the line notice: the changed or changing prefix, the line name and a space, the
     * definition label in the highlight colour, then a please-wait suffix while changing. An empty
     * definition shows nothing, and "shengyin" adds no label. Example: changing to "Line2" with
     * "gaoqing" gives the changing prefix, "Line2 ", the highlighted gaoqing label and the
     * please-wait text.
     */
    public void showLinesNotice(String lineName, String definition, boolean isChanged){
        if (!definition.isEmpty()) {
            SpannableStringBuilder lineText = new SpannableStringBuilder();
            if (isChanged) {
                lineText.append(getString(R.string.changed_lines));
            } else {
                lineText.append(getString(R.string.changing_lines));
            }
            lineText.append(lineName + " ");

            int start = lineText.length();

            if (definition.equals("biaoqing")) {
                lineText.append(getString(R.string.biaoqing));
            } else if (definition.equals("gaoqing")) {
                lineText.append(getString(R.string.gaoqing));
            } else if (definition.equals("chaoqing")) {
                lineText.append(getString(R.string.chaoqing));
            }
            lineText.setSpan(new ForegroundColorSpan(Color.parseColor("#ff5959")), start, lineText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            if (!isChanged) {
                lineText.append(getString(R.string.please_waiting));
            }

            linesNoticeText.setText(lineText);
            linesNoticeText.setVisibility(View.VISIBLE);
        }
    }

    public void hideLinesNotice() {
        if (linesNoticeText != null) {
            linesNoticeText.setVisibility(View.GONE);
        }
    }

    public void setBufferingVisible(boolean visible){
        if (rootView != null) {
            if (visible) {
                rootView.findViewById(R.id.LoadingBuffer).setVisibility(View.VISIBLE);
            }else{
                rootView.findViewById(R.id.LoadingBuffer).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Subclasses route touch events here.
     */
    public abstract boolean dispatchTouch(MotionEvent event);

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Lists hot words with text colours chosen by orientationMode; getItem returns the position
     * rather than the word.
     */
    private final class HotWordAdapter extends BaseAdapter {
        private List<HotWord> hotWords = null;
        private LayoutInflater inflater;

        public HotWordAdapter(Context context, List<HotWord> words) {
            inflater = LayoutInflater.from(context);
            hotWords = words;
        }

        @Override
        public int getCount() {
            return hotWords != null ? hotWords.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are inflated once and then reused.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_pop_item, null);
            }

            TextView name = (TextView) ViewUtils.findView(convertView, R.id.tv_name);
            if (name != null) {
                if (orientationMode >= 0) {
                    name.setTextColor(context.getResources().getColorStateList(R.color.popitem_l_color_selector));
                } else {
                    name.setTextColor(context.getResources().getColorStateList(R.color.popitem_color_select));
                }
                if (hotWords != null) {
                    HotWord word = hotWords.get(position);
                    name.setText(word.displayText);
                }
            }

            return convertView;
        }
    }

    /**
     * Lists of it are stored through PrefsManager.putObject under hot_words, which is why it is
     * Serializable.
     */
    public static class HotWord implements Serializable {
        public String sendText;
        public String displayText;
    }
}
