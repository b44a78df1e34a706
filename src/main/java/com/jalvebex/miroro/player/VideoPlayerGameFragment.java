/*
 * Builds and runs the game video playback screen inside the VideoPlayer activity. It takes the
 * player and play data from that activity and adds its own surface, control bars, seek bar and a
 * child keyboard fragment. Setup runs from onCreateView through initViews, which sizes the video
 * area, wires listeners, creates the message handler and posts message 8; that message waits for
 * the surface and then opens the video. The handler also runs the timed work: auto-hiding the
 * control bars, the progress tick, buffer-percentage polling and the queued seek. Touch, click and
 * seek-bar callbacks set shared flags such as pausedByUser, sourceFailed, isSeeking and
 * isDragging, which decide what the play and resume buttons do and whether progress updates are
 * drawn.
 */
package com.jalvebex.miroro.player;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvebex.miroro.AppConfig;
import com.jalvebex.miroro.R;
import com.jalvebex.miroro.bus.event.model.OpenSpaceEvent;
import com.jalvebex.miroro.constants.ContactAction;
import com.jalvebex.miroro.bean.ListResult;
import com.jalvebex.miroro.constants.VideoInfo;
import com.jalvebex.miroro.player.dialog.ReportDialog;
import com.jalvebex.miroro.player.ui.GameViewBottomFragment;

import java.io.File;

import tv.miroro.zues.MessageHandler;
import tv.miroro.zues.OnViewClickListener;
import tv.miroro.zues.bus.RxBusHelper;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.utils.Logger;
import tv.miroro.zues.utils.NetworkUtils;
import tv.miroro.zues.utils.TimeUtils;
import tv.miroro.zues.widget.fresco.FrescoUtils;
import tv.miroro.zues.widget.kpswitch.util.KeyboardUtil;

/**
 * 游戏视频播放页面
 */
public class VideoPlayerGameFragment extends VideoPlayerBaseFragment implements View.OnClickListener, View.OnTouchListener
{

    /**
     * Log tag used by every Logger call in this class.
     */
    private static final String TAG = "VideoPlayerGameFragment";

    /**
     * Text put into positionText when resetPlayback rewinds the display to the start.
     */
    private static final String ZERO_TIME_TEXT = "00:00";

    /**
     * 包含返回、举报图标的top view
     */
    private View topView = null;

    /**
     * bottom view
     */
    private View bottomView = null;

    /**
     * bottom view上的弹幕开关
     */
    private ImageButton barrageButton = null;

    /**
     * bottom view上的 开始/暂停按钮
     */
    private ImageButton playButton = null;

    /**
     * bottom view上的 刷新按钮
     */
    private ImageButton refreshButton;

    /**
     * 视频播放页面模拟键盘
     */
    private GameViewBottomFragment bottomFragment = null;

    /**
     * 举报图标
     */
    private ImageView reportIcon;

    /**
     * 设置图标
     */
    private ImageView settingIcon;

    /**
     * 视频播放页面，视频封面
     */
    public String coverUrl;

    /**
     * 打开时是否显示模拟键盘
     */
    public boolean showKeyboard = false;

    /**
     * 正在seek时，停止更新progress
     */
    private boolean isSeeking = false;

    /**
     * progress右边的 总时间
     */
    private TextView durationText = null;

    /**
     * progress左边的 当前时间
     */
    private TextView positionText = null;

    /**
     * Progress value from the last callback SeekProgressListener handled; together with
     * lastFromUser it lets onProgressChanged drop a callback that repeats the previous one
     * exactly.
     */
    private int lastProgress = 0;

    /**
     * fromUser flag of the last handled progress change, so the same progress reported first by
     * code and then by the user is still handled the second time.
     */
    private boolean lastFromUser = false;

    /**
     * 获取实例对象
     *
     * @param cover         封面图链接
     * @param showKeyboard  是否显示模拟键盘
     * @param playFinished  是否已播放完成
     */
    public static VideoPlayerGameFragment newInstance(String cover, boolean showKeyboard, boolean playFinished)
    {
        // Arguments go into a Bundle so they come back if the system recreates the fragment;
        // onCreate reads them under the same keys.
        VideoPlayerGameFragment fragment = new VideoPlayerGameFragment();
        Bundle args = new Bundle();
        args.putString("cover", cover);
        args.putBoolean("showKeyboard", showKeyboard);
        args.putBoolean("playFinished", playFinished);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The keys must match those written in newInstance; a fragment built without arguments
        // keeps the field defaults.
        Bundle args = getArguments();
        if (args != null)
        {
            coverUrl = args.getString("cover");
            showKeyboard = args.getBoolean("showKeyboard", false);
            playFinished = args.getBoolean("playFinished", false);
        }
        pageType = "3";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The last two arguments ensure LayoutParams are inflated
        // properly.
        rootView = inflater.inflate(R.layout.videoplayer_root_view_game, container, false);
        // initViews runs before the view is returned, so all view lookups and the handler exist
        // before onResume uses them.
        initViews();
        // Paired with the unregister in onDestroy, so the bus subscription lasts the fragment's
        // whole life rather than just its view's.
        RxBusHelper.register(this);
        return rootView;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        Logger.i(TAG, "video player game onResume");
        // The flag is really "show as playing": true only when the user has not paused and
        // playback has not completed, failed or been marked finished. It goes in as
        // updatePlayButton's isPlaying argument, and its inverse asks for the resume button, so a
        // paused or finished video comes back showing the resume button.
        boolean controlBarVisible = false;
        if (!pausedByUser && !isCompleted && !sourceFailed && !playFinished)
        {
            controlBarVisible = true;
        }
        updatePlayButton(controlBarVisible, controlBarVisible ? false : true);

        // The barrage resumes only if it was paused, playback is neither completed nor failed, and
        // the user's barrage setting in playData is on.
        if (barrageView != null && barrageView.isPaused() && !isCompleted && !sourceFailed && playData != null && playData.barrageOpen)
        {
            barrageView.resume();
        }
    }

    @Override
    public void onPause()
    {
        Logger.d(TAG, "onPause");
        super.onPause();
    }

    @Override
    public void onDestroy()
    {
        // Unregistering first means no bus event reaches the fragment while super.onDestroy and
        // release tear its state down.
        RxBusHelper.unregister(this);
        super.onDestroy();
        release();
    }

    @Override
    protected void release()
    {
        Logger.e(TAG, "release <----------");
        if (handler != null)
        {
            handler.removeCallbacksAndMessages(null);// 首先结束消息队列，防止有数据访问
            // onSingleTap, setControlBarVisible and other callers check handler for null, so
            // nulling it here turns those paths into no-ops after release.
            handler = null;
        }
        gestureDetector = null;
        gestureListener = null;
        super.release();
        Logger.e(TAG, "release ---------->");
    }

    private void initViews()
    {
        // Inherited setup runs before any lookup below.
        initBaseViews();
        // The hosting activity must be a VideoPlayer; otherwise these casts throw
        // ClassCastException.
        player = ((VideoPlayer) activity).getPlayer();
        //get play data
        playData = ((VideoPlayer) activity).getPlayData();

        previewImage = (ImageView) rootView.findViewById(R.id.htvVideoPreview);
        // initThumbnail computes videoWidth and videoHeight, which initSurfaceView uses for the
        // surface size, so these two calls must keep this order.
        initThumbnail();

        gestureListener = new GestureListener();
        gestureDetector = new GestureDetector(activity, gestureListener);
        initSurfaceView();
        resumeButton = (ImageButton) rootView.findViewById(R.id.resumebutton);
        resumeButton.setOnTouchListener(this);
        //拖动时显示的时间
        seekTimeText = (TextView) rootView.findViewById(R.id.time_seekbar);
        seekOffsetText = (TextView) rootView.findViewById(R.id.time_seekbar_relative);
        initTopAndBottomViews();
        // The handler must exist before the hasVideoData branch below posts message 8 and before
        // prepareLayout schedules the auto-hide message.
        initHandler();

        showInitialLayout();

        initSeekBar();
        updateProgress();
        // Fills the buffered (secondary) track completely: 100 * 1000 / 100 = 1000, the seek bar
        // maximum set in initSeekBar.
        updateBuffer(100);

        refreshPlayer();

        if (playData != null && playData.getStreamInfo() != null)
        {
            updateStreamInfo(playData.getStreamInfo());
        }

        // With video data the playing layout is built and message 8 polls until the surface is
        // ready and then opens the video. An already finished video goes straight to the reset
        // state with the resume button; otherwise the loading indicator shows. Without data the
        // content is hidden and a keyboard fragment is added with false as its argument.
        if (hasVideoData())
        {
            prepareLayout();
            // Cleared so later updatePlayButton calls that pass !hideResumeButton may show the
            // resume button.
            hideResumeButton = false;
            handler.sendEmptyMessage(8);
            if (playFinished)
            {
                setBarrageVisible(false);
                resetPlayback();
            }
            else
            {
                setLoading(true);
            }
        }
        else
        {
            setContentVisible(false);
            bottomFragment = GameViewBottomFragment.newInstance(false);
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            ft.replace(R.id.game_fragment, bottomFragment);
            ft.commitAllowingStateLoss();
        }
        // 直播过程中
        if (playData != null && playData.isLive())
        {
            // 获取最小的有拖动时限
            if (player.getDuration() > 60 * 1000)
            {
                // Reached for live streams longer than 60 s. Under 5 minutes the drag range is 60
                // s; otherwise it is min(duration, 5 min), which here is always 5 min. For example
                // 180000 ms gives 60000 and 600000 gives 300000. onScroll starts a horizontal drag
                // only when seekableRange is above zero.
                if (player.getDuration() < 5 * 60 * 1000)
                {
                    seekableRange = 60 * 1000;
                }
                else
                {
                    seekableRange = Math.min(player.getDuration(), 5 * 60 * 1000);
                }
            }
            else
            {
                // Live streams of 60 s or less can be dragged across their whole length, e.g.
                // 40000 ms gives 40000; a duration of 0 leaves drag seeking off.
                seekableRange = player.getDuration();
            }
        }
    }

    /**
     * 初始化封面图
     */
    private void initThumbnail()
    {
        Point outSize = NetworkUtils.getScreenSize(activity);
        // The area is sized for portrait: width is the shorter screen side in either orientation,
        // and height follows the ratio of two integer resources. Multiplying before dividing keeps
        // precision; a width of 1080 with a 9:16 ratio would give 1080 * 9 / 16 = 607.
        videoWidth = Math.min(outSize.x, outSize.y);
        videoHeight = videoWidth * activity.getResources().getInteger(R.integer.h_thumb_height_def) / activity.getResources().getInteger(R.integer.h_thumb_width_def);
        // The video container and the preview image get the same size, so the cover sits exactly
        // where the video will play.
        ViewGroup.LayoutParams ll = rootView.findViewById(R.id.video_root_view).getLayoutParams();
        ll.height = videoHeight;
        ll.width = videoWidth;
        ll = previewImage.getLayoutParams();
        ll.height = videoHeight;
        ll.width = videoWidth;
        // The cover shows only if Fresco already has it cached on disk; nothing is downloaded
        // here, so an uncached or empty URL hides the preview.
        if (!StringUtils.isEmpty(coverUrl))
        {
            File f = FrescoUtils.getCachedFile(Uri.parse(coverUrl));
            if (f != null && f.exists())
            {
                previewImage.setImageURI(Uri.fromFile(f));
                previewImage.setVisibility(View.VISIBLE);
            }
            else
            {
                previewImage.setVisibility(View.GONE);
            }
        }
        else
        {
            previewImage.setVisibility(View.GONE);
        }
    }

    private void initSurfaceView()
    {
        RelativeLayout rv = (RelativeLayout) rootView.findViewById(R.id.video_root_view);
        // The SurfaceView is built in code so it can take the size computed in initThumbnail.
        videoView = new SurfaceView(activity);
        SurfaceView surfaceView = (SurfaceView) videoView;
        RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(videoWidth, videoHeight);
        rlParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        surfaceView.setLayoutParams(rlParams);
        // Index 0 places the surface behind the container's other children, so anything drawn over
        // the video stays on top.
        rv.addView(surfaceView, 0);
        SurfaceHolder holder = surfaceView.getHolder();
        // This fragment is registered as the holder's callback; message 8 waits on isSurfaceReady
        // before opening the video.
        holder.addCallback(this);
    }

    private void initTopAndBottomViews()
    {
        topView = rootView.findViewById(R.id.topview);
        topView.findViewById(R.id.back_icon).setOnClickListener(this);
        reportIcon = (ImageView) topView.findViewById(R.id.report_icon);
        reportIcon.setOnClickListener(this);

        // Shown at once; the block at the end of this method hides it again when the video info
        // has no share URL.
        rootView.findViewById(R.id.share_icon).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.share_icon).setOnClickListener(new OnViewClickListener()
        {

            @Override
            public void onViewClick(View v)
            {
                // A tap does nothing until video info is present.
                if (playData != null && playData.getVideoInfo() != null)
                {
                    shareVideo(playData.getVideoInfo());
                }
            }
        });
        settingIcon = (ImageView) rootView.findViewById(R.id.btn_setting);

        bottomView = rootView.findViewById(R.id.bottomview);

        //弹幕开关
        if (barrageButton == null)
        {
            barrageButton = (ImageButton) bottomView.findViewById(R.id.btn_barrage);
            barrageButton.setOnClickListener(this);
            // The first icon follows playData.barrageOpen; with no play data the layout's default
            // image stays.
            if (playData != null)
            {
                if (playData.barrageOpen)
                {
                    barrageButton.setImageResource(R.drawable.btn_barrage_open_select);
                }
                else
                {
                    barrageButton.setImageResource(R.drawable.btn_barrage_close_select);
                }
            }
        }
        playButton = (ImageButton) bottomView.findViewById(R.id.playbutton);
        // A touch listener rather than a click listener, so onTouch can act on the press and
        // refresh the icon on release.
        playButton.setOnTouchListener(this);
        refreshButton = (ImageButton) bottomView.findViewById(R.id.btn_refresh);
        refreshButton.setOnClickListener(this);
        if (screenChangeButton == null)
        {
            screenChangeButton = (ImageButton) bottomView.findViewById(R.id.btn_screenChange);
            screenChangeButton.setOnClickListener(this);
        }

        if (playData != null)
        {
            VideoInfo videoData = playData.getVideoInfo();
            if (videoData != null)
            {
                // The share icon needs a non-empty share URL; with no video info at all the
                // visibility set above stays.
                if (videoData != null && videoData.shareInfo != null && !videoData.shareInfo.url.equals(""))
                {
                    rootView.findViewById(R.id.share_icon).setVisibility(View.VISIBLE);
                }
                else
                {
                    rootView.findViewById(R.id.share_icon).setVisibility(View.GONE);
                }
            }
        }
    }

    private void initHandler()
    {
        handler = new MessageHandler(new Handler.Callback()
        {
            @Override
            public boolean handleMessage(Message msg)
            {
                // Every case runs inside this try, so an exception in any of them is logged
                // together with the message instead of leaving the callback.
                try
                {
                    switch (msg.what)
                    {
                        // Auto-hide for the control bars, sent 5000 ms after they are shown;
                        // setControlBarVisible removes it on every state change, so only the
                        // newest timer fires.
                        case 1:
                        {// 隐藏上下两侧的控制栏
                            setControlBarVisible(false, true);
                            break;
                        }
                        case 5:
                        {
                            // Polls every 200 ms, but only while the label is visible; once the
                            // label is hidden the chain stops until message 5 is sent again. The
                            // value is clamped to 0–99, so 100 shows 99% and -5 shows 0%.
                            TextView sbp = (TextView) rootView.findViewById(R.id.LoadingPercent);
                            if (sbp != null && sbp.getVisibility() == View.VISIBLE)
                            {
                                int percent = bufferPercent;
                                if (percent < 0)
                                {
                                    percent = 0;
                                }
                                if (percent >= 100)
                                {
                                    percent = 99;
                                }
                                sbp.setText(activity.getString(R.string.str_buffer_percent) + ":" + percent + "%");
                                handler.sendEmptyMessageDelayed(5, 200);
                            }
                            break;
                        }
                        case 8:
                        {
                            // Removing first keeps a single polling chain even if message 8 was
                            // posted more than once; without a surface it retries every 100 ms
                            // until isSurfaceReady.
                            handler.removeMessages(8);
                            if (isSurfaceReady)
                            {
                                openVideo();
                            }
                            else
                            {
                                handler.sendEmptyMessageDelayed(8, 100);
                            }
                            break;
                        }
                        // Queued by onStopTrackingTouch: marks the seek on the activity, seeks to
                        // the seekPosition computed while dragging, hides the drag labels and
                        // clears pausedByUser.
                        case 14:
                        {
                            ((VideoPlayer) activity).isSeekRequested = true;
                            player.seekTo((int) seekPosition);
                            if (seekOffsetText != null && seekTimeText != null)
                            {
                                seekTimeText.setVisibility(View.GONE);
                                seekOffsetText.setVisibility(View.GONE);
                            }
                            pausedByUser = false;
                            // pausedByUser was just cleared, so only isLive decides whether
                            // playback restarts; playData must be non-null, otherwise the
                            // exception is caught and logged below.
                            if (!pausedByUser && playData.isLive())
                            {
                                player.start();
                            }
                            break;
                        }
                        case 15:
                        {
                            // The tick reschedules itself only while playing, so a pause ends the
                            // loop until message 15 is sent again.
                            if (player.isPlaying())
                            {
                                int pos = player.getCurrentPosition();

                                // The display is redrawn only when the position has moved since
                                // the last tick.
                                if (lastPosition != pos)
                                {
                                    updateProgress();
                                    lastPosition = pos;
                                }

                                // The next tick aims at the next whole second of playback but
                                // waits at least 500 ms. For example position 12345 gives 655 ms,
                                // while 12800 gives 200, which is raised to 500.
                                long remainder = 1000 - pos % 1000;
                                // Delay update interval when too fast
                                if (remainder < 500)
                                {
                                    remainder = 500;
                                }
                                if (handler != null)
                                {
                                    handler.sendEmptyMessageDelayed(15, remainder);
                                }
                            }
                            break;
                        }
                        case 19:
                        {
                            // Hides the inherited tip view; a null tipView throws and is logged by
                            // the catch.
                            tipView.setVisibility(View.GONE);
                            break;
                        }
                    }
                }
                catch (Exception e)
                {
                    Logger.e(TAG, "handlemessage error e=" + e.toString() + " msg=" + msg.toString());
                }
                return false;
            }
        });
    }

    private void showInitialLayout()
    {
        topView.setVisibility(View.VISIBLE);
        // Initial state: only the top bar with the back icon; the bottom controls stay hidden
        // until prepareLayout shows them.
        settingIcon.setVisibility(View.GONE);
        bottomView.setVisibility(View.GONE);

        refreshButton.setVisibility(View.GONE);
        barrageButton.setVisibility(View.GONE);
        playButton.setVisibility(View.GONE);

        rootView.findViewById(R.id.back_icon).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.btn_screenChange).setVisibility(View.GONE);
        controlLayer.setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.video_root_view).setVisibility(View.VISIBLE);
        // Read back from topView so the flag matches the screen; here it is true.
        // setControlBarVisible relies on this flag to skip calls that would not change anything.
        isControlBarShowing = (topView.getVisibility() == View.VISIBLE);
    }

    @SuppressLint("WrongViewCast")
    private void initSeekBar()
    {
        // Only a SeekBar gets the drag listener; a plain ProgressBar just displays progress.
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBarl);
        if (progressBar != null)
        {
            if (progressBar instanceof SeekBar)
            {
                SeekBar seeker = (SeekBar) progressBar;
                seeker.setOnSeekBarChangeListener(new SeekProgressListener());
            }
            // A maximum of 1000 makes progress a per-mille of the duration; updateProgress,
            // onScroll and SeekProgressListener all use this scale.
            progressBar.setMax(1000);
        }

        durationText = (TextView) rootView.findViewById(R.id.tv_time_duration);
        positionText = (TextView) rootView.findViewById(R.id.tv_time_pos);

        // The same lookups as in initViews, so these two fields are set again to the same views.
        seekTimeText = (TextView) rootView.findViewById(R.id.time_seekbar);
        seekOffsetText = (TextView) rootView.findViewById(R.id.time_seekbar_relative);
    }

    @Override
    protected void updateProgress()
    {
        // Skipped while the user drags the seek bar or scrolls horizontally; otherwise the
        // periodic tick would pull the thumb away from the finger.
        if (isSeeking || isDragging)
        {
            return;
        }
        // Any missing view or player throws a NullPointerException, which simply skips this
        // update.
        try
        {
            int position = 0;
            int duration = 0;
            if (player != null)
            {
                position = player.getCurrentPosition();
                duration = player.getDuration();
                // Clamped so the bar never goes past its maximum.
                if (position > duration)
                {
                    position = duration;
                }
            }

            // duration / 1000 is the number of milliseconds per progress unit. Durations of 1000
            // ms or less would make that zero and divide by zero, so they leave the bar untouched.
            // Example: duration 125000 gives 125 ms per unit, and position 50000 gives progress
            // 400.
            if (duration > 1000)
            {
                int progress = position / (duration / 1000);
                progressBar.setProgress(progress);
                durationText.setText(TimeUtils.formatTime(player.getDuration(), false));
                positionText.setText(TimeUtils.formatTime(position, false));
            }
        }
        catch (NullPointerException e)
        {
            //没有必要输出异常
        }
    }

    private void updateBuffer(int percent)
    {
        // Converts a percentage to the per-mille scale of the bar, e.g. 37 becomes 370.
        progressBar.setSecondaryProgress(percent * 1000 / 100);
    }

    @Override
    public void refreshPlayer()
    {
        ((VideoPlayer) activity).refreshPlayerSettings();
        ((VideoPlayer) activity).refreshPlayerView();
    }

    private void refreshBottomFragment()
    {
        // The old fragment is removed in its own transaction before the new one is put in place
        // below.
        if (bottomFragment != null && bottomFragment.isAdded())
        {
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            ft.remove(bottomFragment);
            ft.commitAllowingStateLoss();
            bottomFragment = null;
        }
        // showKeyboard is used once and then cleared, so only the first fragment built after
        // opening gets the caller's value; later refreshes pass false.
        bottomFragment = GameViewBottomFragment.newInstance(showKeyboard);
        showKeyboard = false;
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.replace(R.id.game_fragment, bottomFragment);
        // commitAllowingStateLoss lets the swap run even after the activity has saved its state,
        // at the cost of the change not being kept if that state is restored.
        ft.commitAllowingStateLoss();
    }

    private void showNoLiveView()
    {
        // Swaps the video for a default background, stops the barrage and hides every control
        // except the top bar and back icon.
        Logger.e(TAG, "showNoLiveView");
        ((RelativeLayout) rootView.findViewById(R.id.video_root_view)).setBackgroundResource(R.drawable.default_top_bg);
        if (loadingView != null)
        {
            loadingView.hide();
        }
        if (videoView != null)
        {
            videoView.setVisibility(View.GONE);
        }
        if (barrageView != null)
        {
            barrageView.stop();
            barrageView.setVisibility(View.GONE);
        }
        topView.setVisibility(View.VISIBLE);
        settingIcon.setVisibility(View.GONE);
        bottomView.setVisibility(View.GONE);
        refreshButton.setVisibility(View.GONE);
        barrageButton.setVisibility(View.GONE);
        playButton.setVisibility(View.GONE);
        rootView.findViewById(R.id.rl_seekbar).setVisibility(View.GONE);
        rootView.findViewById(R.id.back_icon).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.btn_screenChange).setVisibility(View.GONE);
        rootView.findViewById(R.id.resumebutton).setVisibility(View.GONE);
        rootView.findViewById(R.id.video_root_view).setVisibility(View.VISIBLE);
        setBarrageVisible(false);
    }

    @Override
    public void onVideoEvent(ListResult lsVideo)
    {
    }

    @Override
    protected void onRetry()
    {
        ((VideoPlayer) activity).startPlay(true, null, false);
    }

    @Override
    protected void onPreparePlayer()
    {
    }

    @Override
    protected void setBarrageIcon(boolean isBarrageOpen)
    {
        if (barrageButton != null)
        {
            if (isBarrageOpen)
            {
                barrageButton.setImageResource(R.drawable.btn_barrage_open_select);
            }
            else
            {
                barrageButton.setImageResource(R.drawable.btn_barrage_close_select);
            }
        }
    }

    @Override
    protected void setPreviewVisible(boolean isShow)
    {
        if (previewImage != null)
        {
            previewImage.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected void updatePlayButton(boolean isPlaying, boolean isShowResumeButton)
    {
        // While playing, the pause icon shows and the resume button is hidden whatever
        // isShowResumeButton says.
        if (isPlaying)
        {
            //显示暂停
            if (playButton != null)
            {
                playButton.setImageResource(R.drawable.btn_pause_selector);
            }
            //隐藏播放按钮
            if (resumeButton != null)
            {
                resumeButton.setVisibility(View.GONE);
            }
        }
        else
        {
            //显示播放按钮
            if (playButton != null)
            {
                playButton.setImageResource(R.drawable.btn_play_selector);
            }//如果传递的要显示
            if (resumeButton != null)
            {
                // Visibility changes only when it differs from the request; showing also resets
                // the background, undoing the pressed image onTouch sets on ACTION_DOWN.
                boolean isShow = resumeButton.getVisibility() == View.VISIBLE;
                if (isShowResumeButton != isShow)
                {
                    if (isShowResumeButton)
                    {
                        resumeButton.setBackgroundResource(R.drawable.resume);
                        resumeButton.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        resumeButton.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    private void showErrorView(String errorMsg)
    {
        // Does nothing without play data. The surface is removed from the root and videoView
        // cleared, so the later null checks skip it; barrageView is removed but kept in its field,
        // so the block further down still stops and hides it.
        if (playData != null)
        {
            if (videoView != null)
            {
                videoView.setVisibility(View.GONE);
                ((ViewGroup) rootView).removeView(videoView);
                videoView = null;
            }
            if (barrageView != null)
            {
                barrageView.stop();
                barrageView.setVisibility(View.GONE);
                barrageView.release();
                ((RelativeLayout) rootView).removeView(barrageView);
            }
            Logger.e(TAG, "real error");
            ((RelativeLayout) rootView.findViewById(R.id.video_root_view)).setBackgroundResource(R.drawable.default_top_bg);
            if (loadingView != null)
            {
                loadingView.hide();
            }
            if (videoView != null)
            {
                videoView.setVisibility(View.GONE);
            }
            if (barrageView != null)
            {
                barrageView.stop();
                barrageView.setVisibility(View.GONE);
            }

            topView.setVisibility(View.VISIBLE);

            settingIcon.setVisibility(View.GONE);
            bottomView.setVisibility(View.GONE);
            refreshButton.setVisibility(View.GONE);
            barrageButton.setVisibility(View.GONE);
            playButton.setVisibility(View.GONE);

            rootView.findViewById(R.id.back_icon).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.btn_screenChange).setVisibility(View.GONE);
            rootView.findViewById(R.id.resumebutton).setVisibility(View.GONE);
            rootView.findViewById(R.id.video_root_view).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.rl_seekbar).setVisibility(View.GONE);
            setBarrageVisible(false);
        }
    }

    private void showPlayingLayout()
    {
        topView.setVisibility(View.VISIBLE);

        // The settings icon and its click listener appear only when AppConfig.settingEnabled is
        // set; the listener is attached here, not in initTopAndBottomViews.
        if (AppConfig.settingEnabled)
        {
            settingIcon.setVisibility(View.VISIBLE);
            settingIcon.setOnClickListener(this);
        }
        else
        {
            settingIcon.setVisibility(View.GONE);
        }
        bottomView.setVisibility(View.VISIBLE);

        // The refresh button stays hidden; barrage button visibility is not changed here.
        refreshButton.setVisibility(View.GONE);
        playButton.setVisibility(View.VISIBLE);

        rootView.findViewById(R.id.back_icon).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.btn_screenChange).setVisibility(View.VISIBLE);
        controlLayer.setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.video_root_view).setVisibility(View.VISIBLE);
    }

    @Override
    public void onPlaybackCompleted()
    {
        // Clearing pausedByUser and setting isCompleted makes onResume keep the stopped look and
        // leave the barrage paused. The player is rewound to 0 and paused, and resetPlayback shows
        // the resume button so the next tap replays.
        pausedByUser = false;
        isCompleted = true;
        if (player != null)
        {
            player.seekTo(0);// 重置播放位置
            pausePlay(true);
            resetPlayback();
        }
    }

    @Override
    public void onSourceError(int errorCode)
    {
        // No toast or UI change while the activity is finishing. Setting sourceFailed makes the
        // next play or resume press reload the video instead of resuming it.
        if (!isActivityFinishing())
        {
            Toast.makeText(activity, R.string.str_getvideosource_failed, Toast.LENGTH_SHORT).show();
            setLoading(false);
            setPreviewVisible(false);
            updatePlayButton(false, true);
            sourceFailed = true;
        }
    }

    @Override
    public void onPlayerRefresh()
    {
        if (playData != null && playData.getStreamInfo() != null)
        {
            updateStreamInfo(playData.getStreamInfo());
        }
    }

    @Override
    public void onUrlChanged(String oldUrl, String newUrl)
    {
        // The bars are hidden without animation before the base class handles the new URL.
        setControlBarVisible(false, false);
        super.onUrlChanged(oldUrl, newUrl);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // 处理来自软键盘的事件
        if (bottomFragment != null && bottomFragment.onKeyDown(keyCode, event))
        {
            // Keys go to the keyboard fragment first; only keys it does not consume reach the base
            // class.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean dispatchBottomTouch(MotionEvent ev)
    {
        // 处理来自软键盘的touch事件
        if (ev.getAction() == MotionEvent.ACTION_DOWN && bottomFragment != null && bottomFragment.dispatchTouch(ev))
        {
            // Only ACTION_DOWN is offered to the fragment; every other action returns false.
            return true;
        }
        return false;
    }

    @Override
    protected boolean onSingleTap(GestureListener data, MotionEvent e)
    {
        if (handler != null)
        {

            // Ignored once release has cleared the handler. Otherwise any tap closes the soft
            // keyboard and toggles the bars with animation; returning false leaves the tap
            // unconsumed.
            KeyboardUtil.hideKeyboard((Activity) activity);
            if (isControlBarShowing)
            {
                setControlBarVisible(false, true);
            }
            else
            {
                setControlBarVisible(true, true);
            }
        }
        return false;
    }

    @Override
    protected boolean onScroll(GestureListener data, MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
    {
        Logger.d(TAG, "[doScroll]");
        // Either event can be null, in which case nothing is measured.
        if (e1 == null || e2 == null)
        {
            return false;
        }

        // verticalDistance is positive when the finger moved up, horizontalDistance when it moved
        // right.
        int verticalDistance = (int) (e1.getRawY() - e2.getRawY());
        int horizontalDistance = (int) (e2.getRawX() - e1.getRawX());
        // Decide watching direction
        if (data.scrollMode == 0)// 未知滑动方向
        {
            // The direction is chosen on the first qualifying event: horizontal travel must beat
            // vertical, exceed 5 px and seekableRange must be positive. Until then scrollMode
            // stays 0 and each later event tries again.
            if (seekableRange > 0)
            {
                // Horizontal distance is larger than vertical distance, Mean to ff/rew
                if (Math.abs(verticalDistance) < Math.abs(horizontalDistance) && Math.abs(horizontalDistance) > 5)
                {
                    // isDragging stops updateProgress from overwriting the preview shown while
                    // dragging.
                    isDragging = true;
                    // 3: 横向拖动调整进度
                    data.scrollMode = 3;
                    if (progressBar != null)
                    {
                        data.startProgress = progressBar.getProgress();
                    }
                }
            }
        }
        else
        {
            if (data.scrollMode == 3)
            {
                // A zero offset from the inherited calcSeekOffset leaves the display as it is.
                seekOffset = calcSeekOffset(horizontalDistance);
                if (seekOffset != 0)
                {
                    int currentTime = player.getCurrentPosition();
                    int duration = player.getDuration();
                    int targetTime = seekOffset + currentTime;
                    // The target is clamped to the video. Example: current 30000 with offset
                    // -45000 gives target -15000, so the offset becomes -30000 and the target 0;
                    // past the end the offset becomes duration - current.
                    if (targetTime < 0)
                    {
                        //拖到0
                        seekOffset = 0 - currentTime;
                        targetTime = 0;
                    }
                    else if (targetTime > duration)
                    {
                        //超过末尾
                        seekOffset = duration - currentTime;
                        targetTime = duration;
                    }
                    if (seekOffsetText != null && seekTimeText != null && isDragging)
                    {
                        seekTimeText.setVisibility(View.VISIBLE);
                        seekOffsetText.setVisibility(View.VISIBLE);
                        seekTimeText.setText(TimeUtils.formatTime(targetTime, false));
                        seekOffsetText.setText(TimeUtils.formatTime(seekOffset, true));
                    }
                    // The same per-mille formula as updateProgress; this only moves the bar, no
                    // seek is issued here.
                    if (duration > 1000)
                    {
                        if (progressBar != null)
                        {
                            int progress = targetTime / (duration / 1000);
                            progressBar.setProgress(progress);
                        }
                    }
                }
            }
        }
        // Returns true for every non-null pair, so the scroll counts as consumed even before a
        // direction is chosen.
        return true;
    }

    public boolean setControlBarVisible(boolean visible, boolean showAnimation)
    {
        Logger.d(TAG, "controlBarVisible:" + visible + " misCtrlBarShowing = " + isControlBarShowing);
        // A call that matches the current state returns early and leaves the auto-hide timer as it
        // was, so showing already-visible bars does not extend it.
        if (isControlBarShowing == visible)
        {
            return isControlBarShowing;
        }
        if (handler != null)
        {
            // Any pending auto-hide is cancelled before the state changes.
            handler.removeMessages(1);
        }
        if (visible)
        {
            // The animation runs only when the view was really hidden and the caller asked for
            // one.
            if (bottomView.getVisibility() != View.VISIBLE && showAnimation)
            {
                Animation slideBottomIn = AnimationUtils.loadAnimation(activity, R.anim.slide_in_bottom_anim);
                bottomView.startAnimation(slideBottomIn);
            }
            bottomView.setVisibility(View.VISIBLE);

            if (topView.getVisibility() != View.VISIBLE && showAnimation)
            {
                Animation slideTopIn = AnimationUtils.loadAnimation(activity, R.anim.slide_in_top_anim);
                topView.startAnimation(slideTopIn);
            }
            topView.setVisibility(View.VISIBLE);
            if (handler != null)
            {
                // The bars hide themselves after 5 s through message 1.
                handler.sendEmptyMessageDelayed(1, 5000);
            }
        }
        else
        {
            // An open settings popup closes together with the bars.
            if (settingPopup != null)
            {
                settingPopup.dismiss();
            }
            if (bottomView.getVisibility() != View.GONE && showAnimation)
            {
                Animation slideBottomOut = AnimationUtils.loadAnimation(activity, R.anim.slide_out_bottom_anim);
                bottomView.startAnimation(slideBottomOut);
            }
            bottomView.setVisibility(View.GONE);
            if (topView.getVisibility() != View.GONE && showAnimation)
            {
                Animation slideTopOut = AnimationUtils.loadAnimation(activity, R.anim.slide_out_top_anim);
                topView.startAnimation(slideTopOut);
            }
            topView.setVisibility(View.GONE);
        }
        isControlBarShowing = visible;
        return isControlBarShowing;
    }

    private void resetPlayback()
    {
        // Shows the resume button, marks playData completed and clears the seek target; the bar
        // and position label go back to zero, while the duration label is left as it was.
        updatePlayButton(false, true);
        if (playData != null)
        {
            playData.setCompleted(true);
        }
        seekPosition = 0;
        if (seekOffsetText != null && seekTimeText != null)
        {
            seekTimeText.setVisibility(View.GONE);
            seekOffsetText.setVisibility(View.GONE);
        }
        if (progressBar != null)
        {
            progressBar.setProgress(0);
        }
        if (positionText != null)
        {
            positionText.setText(ZERO_TIME_TEXT);
        }
    }

    @Override
    public void onClick(View v)
    {
        // The base class sees every click first; this switch handles its own ids, and any other id
        // is only logged.
        super.onClick(v);
        switch (v.getId())
        {
            case R.id.back_icon:
            {
                onBack();
                break;
            }
            case R.id.iv_head_icon:
            {
                // Needs playData to be set. With video info, the uploader's id and name go onto
                // the bus in an OpenSpaceEvent along with the activity as context.
                VideoInfo videoData = playData.getVideoInfo();
                if (videoData != null)
                {
                    ContactAction flag = new ContactAction();
                    flag.targetKey = videoData.userId;
                    flag.name = videoData.userName;
                    flag.type = "1";
                    OpenSpaceEvent event = new OpenSpaceEvent();
                    event.action = flag;
                    event.source = "fromvideo";
                    event.context = activity;
                    RxBusHelper.post(event);
                }
                break;
            }
            case R.id.btn_setting://设置弹框
            {
                // The popup opens directly under the top bar: y = top + height, e.g. top 0 and
                // height 120 give 120.
                showSettingPopup(v, 0, topView.getHeight() + topView.getTop());
                break;
            }
            case R.id.report_icon:
            {
                ReportDialog dlg = new ReportDialog(activity);
                // Needs playData and its video info; the video id and 2 are passed to the dialog
                // unchanged.
                dlg.setTarget(playData.getVideoInfo().id, 2);
                dlg.show();
                break;
            }
            // Same restart call as onRetry.
            case R.id.btn_refresh:
            {
                ((VideoPlayer) activity).startPlay(true, null, false);
                break;
            }
            case R.id.btn_screenChange:
            {
                ((VideoPlayer) activity).switchScreen(0, null);
                break;
            }
            default:
            {
                Logger.i(TAG, "onClicked");
                break;
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        // The method returns true only for ACTION_DOWN; consuming the press is what makes Android
        // deliver the later ACTION_UP to this listener, while other events pass on.
        switch (v.getId())
        {
            // The resume button acts on release and only swaps to the pressed image on press.
            case R.id.resumebutton://重新播放
            {
                //如果按钮向上移动，即点击事件完成
                if (event.getAction() == MotionEvent.ACTION_UP)
                {
                    resumeButton.setBackgroundResource(R.drawable.resume);
                    //加载失败后重试
                    if (sourceFailed)
                    {
                        // After a source failure: clear the flag, mark playback as not completed
                        // and ask the activity to reload; the resume button stays unless
                        // hideResumeButton is set.
                        sourceFailed = false;
                        playData.setCompleted(false);
                        updatePlayButton(false, !hideResumeButton);
                        ((VideoPlayer) activity).reloadVideo();
                    }//暂停中，继续播放
                    else if (!player.isStopped() && player.isPaused())
                    {
                        // A paused, not stopped player simply resumes.
                        resumePlay(true);
                    }
                    else
                    {
                        //已播放完成，click 回放
                        Logger.e(TAG, "replay this video...");
                        ((VideoPlayer) activity).startPlay(false, null, false);
                        // Any other state, such as stopped or finished, replays from the start
                        // with the loading indicator shown.
                        pausedByUser = false;
                        setLoading(true);
                        updatePlayButton(false, !hideResumeButton);
                    }
                }//按钮下按
                else if (event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    resumeButton.setBackgroundResource(R.drawable.resume_down);
                }
                break;
            }
            case R.id.playbutton://左下方的播放暂停按钮
            {
                // The play button acts on press. KeyEvent.ACTION_DOWN and ACTION_UP equal
                // MotionEvent's (0 and 1), so these cases match touch actions; the release case
                // only redraws the icon from the player's resulting state.
                switch (event.getAction())
                {
                    case KeyEvent.ACTION_DOWN:
                    {
                        //直接点的播放暂停图标
                        if (player.isPlaying())//播放中---》暂停
                        {
                            pausePlay(true);
                        }//加载失败后重试
                        else if (sourceFailed)
                        {
                            sourceFailed = false;
                            playData.setCompleted(false);
                            ((VideoPlayer) activity).reloadVideo();
                        }//暂停中，继续播放
                        else if (!player.isStopped() && player.isPaused())
                        {
                            resumePlay(true);
                        }
                        else
                        {
                            //已播放完成，click 回放
                            Logger.e(TAG, "replay this video...");
                            ((VideoPlayer) activity).startPlay(false, null, false);
                        }
                        break;
                    }
                    case KeyEvent.ACTION_UP://结束点击
                    {
                        //已经是播放中，点击暂停图标，为暂停状态
                        if (player.isPlaying())
                        {
                            // Still playing after the press: pause icon, resume button hidden.
                            updatePlayButton(true, false);
                        }//结束状态
                        else if (player.isStopped())
                        {
                            // Stopped: play icon without the resume button.
                            updatePlayButton(false, false);
                        }
                        else
                        {
                            updatePlayButton(false, !hideResumeButton);
                        }
                        break;
                    }
                }
                break;
            }
        }
        //只消费按下事件
        return event.getAction() == MotionEvent.ACTION_DOWN;
    }

    public boolean isGameBottomShowing()
    {
        // False when no keyboard fragment exists.
        return bottomFragment != null ? bottomFragment.isPanelShowing() : false;
    }

    public void dismissBottomPanel()
    {
        if (bottomFragment != null)
        {
            bottomFragment.hidePanel();
        }
    }

    @Override
    public void refreshShareState()
    {
        // The same opening path as initViews, except live streams skip the loading indicator;
        // message 8 opens the video once the surface is ready.
        if (hasVideoData())
        {
            prepareLayout();
            hideResumeButton = false;
            if (playData != null && playData.isLive())
            {
                setLoading(false);
            }
            else
            {
                setLoading(true);
            }
            handler.sendEmptyMessage(8);
        }

        if (playData != null)
        {
            VideoInfo videoData = playData.getVideoInfo();
            if (videoData != null)
            {
                // The share and report icons show or hide together depending on the share URL;
                // without video info both stay as they were.
                if (videoData != null && videoData.shareInfo != null && !videoData.shareInfo.url.equals(""))
                {
                    rootView.findViewById(R.id.share_icon).setVisibility(View.VISIBLE);
                    reportIcon.setVisibility(View.VISIBLE);
                }
                else
                {
                    rootView.findViewById(R.id.share_icon).setVisibility(View.GONE);
                    reportIcon.setVisibility(View.GONE);
                }
            }
        }
    }

    private void prepareLayout()
    {
        // Order: playing layout, then a fresh keyboard fragment, then either the visible controls
        // or the error layout.
        showPlayingLayout();
        refreshBottomFragment();
        if (hasVideoData())
        {
            updateShareIcon();

            showCompletedView();
        }
        else
        {
            showErrorView(activity.getString(R.string.str_nodata));
        }
    }

    private void updateShareIcon()
    {
        // Only the report icon follows whether video info exists.
        VideoInfo videoData = playData != null ? playData.getVideoInfo() : null;
        if (videoData == null)
        {
            reportIcon.setVisibility(View.GONE);
        }
        else
        {
            reportIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 视频播放完后的显示
     */
    private void showCompletedView()
    {
        // Shows the surface, barrage and both bars, marks the bars as showing and restarts the 5 s
        // auto-hide, so the controls appear briefly and then slide away.
        Logger.i(TAG, "on Complete");
        if (videoView != null)
        {
            videoView.setVisibility(View.VISIBLE);
        }
        if (barrageView != null)
        {
            barrageView.setVisibility(View.VISIBLE);
        }
        topView.setVisibility(View.VISIBLE);
        if (AppConfig.settingEnabled)
        {
            settingIcon.setVisibility(View.VISIBLE);
            settingIcon.setOnClickListener(this);
        }
        else
        {
            settingIcon.setVisibility(View.GONE);
        }
        playButton.setVisibility(View.VISIBLE);
        bottomView.setVisibility(View.VISIBLE);
        refreshButton.setVisibility(View.GONE);
        isControlBarShowing = true;
        if (handler != null)
        {
            handler.removeMessages(1);
            handler.sendEmptyMessageDelayed(1, 5000);
        }
    }

    class SeekProgressListener implements SeekBar.OnSeekBarChangeListener
    {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
        {
            // Skipped when there is no surface, or when progress and fromUser both equal the
            // previous callback's.
            if (videoView == null || (lastProgress == progress && lastFromUser == fromUser))
            {
                return;
            }

            // Stored before the fromUser check, so a programmatic change also becomes the baseline
            // for the next comparison.
            lastProgress = progress;
            lastFromUser = fromUser;
            if (!fromUser)
            {
                // We're not interested in programmatically generated changes to
                // the progress bar's position.
                return;
            }
            // seekPosition is recomputed only while the thumb is held: (duration / 1000) *
            // progress. For example 125000 ms at progress 400 gives 50000; dividing first drops
            // the remainder, so 125999 ms also gives 125 ms per unit.
            if (isSeeking)
            {
                long duration = player.getDuration();
                long newposition = (duration / 1000) * progress;
                seekPosition = newposition;
            }
            // The labels show the target time and its distance from where the drag began, e.g. a
            // start of 20000 and a target of 50000 give an offset of 30000 in relative form.
            positionText.setText(TimeUtils.formatTime((int) seekPosition, false));
            seekTimeText.setText(TimeUtils.formatTime((int) seekPosition, false));
            seekOffsetText.setText(TimeUtils.formatTime((int) seekPosition - seekStartPosition, true));
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekbar)
        {
            isSeeking = true;
            // The baseline that the offset label measures from.
            seekStartPosition = player.getCurrentPosition();
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekbar)
        {
            if (handler != null)
            {
                if (isSeeking)
                {
                    // Clearing isSeeking lets updateProgress draw again; the seek itself runs in
                    // message 14, and removing earlier copies keeps only one pending. After
                    // release there is no handler, so nothing happens and isSeeking stays set.
                    isSeeking = false;
                }
                handler.removeMessages(14);
                handler.sendEmptyMessage(14);
            }
        }
    }

}
