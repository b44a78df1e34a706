/*
 * Fragment that shows one video inside its host activity, which it casts to VideoPlayer to get the
 * shared media player, the play info, and the replay and exit actions. onCreateView builds the
 * views in a fixed order: preview size, surface, controls, handler, then seek bar. It then shows
 * either the full player controls with a bottom fragment, or only a bare bottom fragment,
 * depending on hasPlayInfo(). A DelayedHandler runs the timed work by message code: hiding the
 * control bars, polling the buffer percent and play position, waiting for the surface, and
 * seeking. Touches on the play and resume buttons, seek bar drags and horizontal scroll gestures
 * all drive the media player. Lifecycle callbacks pause and resume the player and barrage layer,
 * and release() clears the handler before the base release runs.
 */
package com.jalvebex.miroro.player;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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

import com.jalvebex.miroro.AppConfig2;
import com.jalvebex.miroro.R;
import com.jalvebex.miroro.constants.ActionParams;
import com.jalvebex.miroro.constants.ParseResult;
import com.jalvebex.miroro.constants.RoomInfo;
import com.jalvebex.miroro.events.bus.model.ProfileEvent;
import com.jalvebex.miroro.player.ui.GameViewBottomFragment;
import com.jalvebex.miroro.view.dialog.dynamics.DynamicsReportDialog;

import java.io.File;

import tv.miroro.zues.DebouncedClickListener;
import tv.miroro.zues.DelayedHandler;
import tv.miroro.zues.bus.RxBusHelper;
import tv.miroro.zues.utils.Logger;
import tv.miroro.zues.utils.NetworkUtils;
import tv.miroro.zues.utils.TimeUtils;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.widget.fresco.FrescoUtils;
import tv.miroro.zues.widget.kpswitch.util.KeyboardUtil;

public class VideoPlayer_Game extends VideoPlayer_ViewBase implements View.OnClickListener, View.OnTouchListener
{
    private static final String TAG = "VideoPlayer_Game";

    /**
     * Read from the "cover" argument in onCreate; setupPreview shows it only if Fresco already has
     * the image cached on disk.
     */
    public String coverUrl;
    private ImageView settingIcon;
    private ImageButton refreshButton;
    private ImageView reportIcon;
	private View topView = null;
    private View bottomView = null;
    private ImageButton barrageButton = null; // 弹幕
    private ImageButton playButton2 = null;
	/**
	 * Recreated by showBottomFragment; it gets first chance at back keys and touch-down events,
	 * through handleKeyEvent and dispatchTouch.
	 */
	private GameViewBottomFragment bottomFragment = null;
    /**
     * Passed to the next bottom fragment and then cleared, so only the first fragment built after
     * creation asks for the keyboard.
     */
    public boolean	showKeyboard=false;		//是否显示键盘
    /**
     * True while the user drags the seek bar; it stops updateProgress from moving the bar and lets
     * onProgressChanged compute seekPosition.
     */
    private boolean seeking2 = false;
    /**
     * Player position captured when a seek bar drag starts; the offset text shown during the drag
     * is measured from it.
     */
    private int seekStartPosition = 0;
    private TextView durationText = null;
    private TextView positionText = null;
    /**
     * Last progress and fromUser pair seen by onProgressChanged; a repeated call with the same
     * pair is ignored.
     */
    private int lastProgress2 = 0;
    private boolean lastFromUser = false;
    /**
     * Written by onBufferChanged and read every 200 ms by handler message 5, which clamps it to
     * 0..99 for display.
     */
    private int bufferPercent = 0;

    /**
     * The three arguments are read back in onCreate; playFinished is stored as the interrupted
     * flag.
     */
    public static VideoPlayer_Game newInstance(String coverUrl,boolean showKeyboard,boolean playFinished) {
        
        VideoPlayer_Game f = new VideoPlayer_Game();

        Bundle args = new Bundle();
        args.putString("cover", coverUrl);
        args.putBoolean("showKeyboard", showKeyboard);
        args.putBoolean("playFinished", playFinished);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
    	super.onCreate(savedInstanceState);
        // The host activity; later code casts it to VideoPlayer and to Activity, so this fragment
        // must be hosted by a VideoPlayer.
        context = this.getActivity();
        Bundle args = getArguments();
        if (args != null) {
        	coverUrl = args.getString("cover");
        	showKeyboard = args.getBoolean("showKeyboard", false);
        	// When interrupted is true, onResume does not show a playing state, and initViews
        	// hides the loading views and resets progress instead of showing the loading
        	// indicator.
        	interrupted = args.getBoolean("playFinished", false);
        }	
        playType = "3";
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {
        rootView = inflater.inflate(R.layout.videoplayer_root_view_game, container, false);
        initViews();
        // Bus registration is paired with the unregister call at the start of onDestroy.
        RxBusHelper.register(this);
    	return rootView;
    }
    
    @Override
    public void onResume() 
    {
        super.onResume();
		Logger.info(TAG, "video player game onResume");
        // Playing is shown only if none of the four stop flags is set. For example, after
        // onVideoComplete sets completed, this gives play false and show true, so the resume
        // button appears.
        boolean play = !userPaused && !completed && !released && !interrupted;
		updatePlayButton(play, !play);
        // The barrage layer resumes only if it was paused, playback has not completed or been
        // released, and barrages are enabled.
        if (danmuLayer != null && danmuLayer.isPaused() && !completed && !released)
        {
            if (danmuEnabled)
            {
                danmuLayer.resume();
            }
        }
    }
    
    @Override
    public void onPause() 
    {
    	Logger.debug(TAG, "onPause");
    	super.onPause();
    	// Shows the paused icon and hides the resume button, and drops any pending auto-hide
    	// message so the bars don't hide while the fragment is paused.
    	updatePlayButton(false,false);
    	if (messageHandler != null) {
			messageHandler.removeMessages(1);
    	}
        if (danmuLayer != null)
        {
            danmuLayer.pause();
        }
    }
    
    @Override
    public void onDestroy()
    {
        // Unregistered from the bus before the base teardown and release(), so no bus events
        // arrive during teardown.
        RxBusHelper.unregister(this);
        super.onDestroy();
        release();
    }
    
    @Override
    protected void release()
    {
    	Logger.error(TAG, "release <----------");
        // Clearing pending messages and nulling the handler turns the later messageHandler null
        // checks (tap, auto-hide, position polling, seek) into no-ops.
        if (messageHandler != null)
        {
            messageHandler.removeCallbacksAndMessages((Object) null);
            messageHandler = null;
        }

        gestureDetector = null;
        gestureListener = null;

        super.release();
    	Logger.error(TAG, "release ---------->");
    }

    private void initViews()
	{
    	// Takes the player and play info from the host activity, so these must exist before the
    	// fragment's view is created.
    	mediaPlayer = ((VideoPlayer)context).getPlayer();
    	playInfo = ((VideoPlayer)context).getPlayInfo();
		bufferIcon = (ImageView) rootView.findViewById(R.id.htvVideoPreview);
		// setupPreview must run before addSurfaceView, because it computes playAreaWidth and
		// playAreaHeight, which the surface layout uses.
		setupPreview();

		gestureListener = new GestureHandler();
        gestureDetector = new GestureDetector(context, gestureListener);
        addSurfaceView();

		closeButton = (ImageButton) rootView.findViewById( R.id.resumebutton );
		closeButton.setOnTouchListener( this );
		bufferText = (TextView) rootView.findViewById(R.id.time_seekbar);
		loadingText = (TextView) rootView.findViewById(R.id.time_seekbar_relative);

		setupControls();
		
		// The handler must exist before the hasPlayInfo branch below sends message 8, and before
		// setControlBarVisible schedules its hide.
		initHandler();
		initViewStates();
		// initSeekBar must come before updateProgress and setOrientation, which both use
		// progressBar and the time text views.
		initSeekBar();
		
		updateProgress();
		// Sets secondary progress to 1000 * 100 / 100 = 1000, which is the full bar because the
		// max is 1000.
		setOrientation(100);
		layoutVideoView();
        if (null != playInfo && playInfo.getParseResult() != null)
        {
			onVideoInfo(playInfo.getParseResult());
        }

		// With play info, the full controls are shown and message 8 waits for the surface. Without
		// it, only a bottom fragment without the keyboard option is attached.
		if( hasPlayInfo() )
		{
            showPlayerViews();
			preparing = false;
			messageHandler.sendEmpty(8);

            // An interrupted start shows reset progress and the resume button instead of a loading
            // spinner.
            if (interrupted)
            {
                rootView.findViewById(R.id.LoadingProgressBar).setVisibility(View.GONE);
                rootView.findViewById(R.id.LoadingPercent).setVisibility(View.GONE);
                rootView.findViewById(R.id.LoadingBuffer).setVisibility(View.GONE);
                resetProgress();
            }
            else
            {
            	showLoadingIndicator(true);
            }
		}
		else
		{
			setLoadingState(false);
			bottomFragment = GameViewBottomFragment.newInstance(false);
			FragmentTransaction ft = getChildFragmentManager().beginTransaction();
			ft.replace(R.id.game_fragment,bottomFragment);
			ft.commitAllowingStateLoss();
		}

        // For VOD, maxBufferMs is the full length of clips up to 60 s, 60000 for clips up to 300
        // s, and 300000 for longer ones. For example, 45000 gives 45000, 120000 gives 60000, and
        // 600000 gives 300000. A value above zero also enables scroll seeking.
        if (playInfo!=null && playInfo.isVod())
        {
            if (mediaPlayer.getDuration() > 60000)
            {
                if (mediaPlayer.getDuration() < 300000)
                {
                    maxBufferMs = 60000;
                }
                else
                {
                    maxBufferMs = Math.min(mediaPlayer.getDuration(),300000);
                }
            }
            else
            {
                maxBufferMs = mediaPlayer.getDuration();
            }
        }
	}

    private void setupPreview()
    {
        //set width and height
        Point point = NetworkUtils.getScreenSize(context);
        // The width is the shorter screen side, so portrait and landscape give the same width. The
        // height is that width scaled by the height/width integer resources, with integer division
        // truncating the result.
        playAreaWidth = Math.min(point.x, point.y);
        playAreaHeight = (playAreaWidth * context.getResources().getInteger(R.integer.h_thumb_height_def))/context.getResources().getInteger(R.integer.h_thumb_width_def);
        ViewGroup.LayoutParams videorl = rootView.findViewById(R.id.video_root_view).getLayoutParams();
        videorl.height = playAreaHeight;
        videorl.width = playAreaWidth;
        ViewGroup.LayoutParams imagerl = bufferIcon.getLayoutParams();
        imagerl.height = playAreaHeight;
        imagerl.width = playAreaWidth;
        // An empty URL or a cover missing from the cache hides the preview; no download is started
        // here.
        if (!StringUtils.isEmpty(coverUrl))
        {
            File cover = FrescoUtils.getCachedFile(Uri.parse(coverUrl));
            if (cover != null && cover.exists())
            {
                bufferIcon.setImageURI(Uri.fromFile(cover));
                bufferIcon.setVisibility(View.VISIBLE);
            }
            else
            {
                bufferIcon.setVisibility(View.GONE);
            }
        }
        else
        {
            bufferIcon.setVisibility(View.GONE);
        }
    }

	private void addSurfaceView()
	{
		RelativeLayout fl = (RelativeLayout)rootView.findViewById( R.id.video_root_view );
		// The surface is created in code, sized to the play area, and centered.
		surfaceView = new SurfaceView(context);
		SurfaceView sv = (SurfaceView) surfaceView;
	    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams( playAreaWidth, playAreaHeight);
	    lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		sv.setLayoutParams( lp );
		// Inserted at index 0 so the surface sits below the other children of video_root_view.
		fl.addView(sv,0);
		// Surface lifecycle callbacks go to this fragment through the base class; message 8 waits
		// on the surfaceReady flag they maintain.
		sv.getHolder().addCallback(this);
	}

	private void setupControls()
	{
		topView = rootView.findViewById( R.id.topview );
		topView.findViewById(R.id.back_icon).setOnClickListener(this);
        reportIcon= (ImageView) topView.findViewById(R.id.report_icon);
        reportIcon.setOnClickListener(this);
		rootView.findViewById(R.id.share_icon).setVisibility(View.VISIBLE);
        // The share click is debounced and does nothing unless room info is present.
        rootView.findViewById(R.id.share_icon).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (playInfo!=null && playInfo.getRoomInfo() != null)
                {
                    shareContent(playInfo.getRoomInfo());
                }
            }
        });

        settingIcon = (ImageView) rootView.findViewById( R.id.btn_setting );

		bottomView = rootView.findViewById( R.id.bottomview );
		// These lookups run only while the fields are still null, so a repeat call keeps the
		// existing buttons and listeners.
		if( barrageButton == null )
		{
			barrageButton = (ImageButton) bottomView.findViewById( R.id.btn_barrage);
	        barrageButton.setOnClickListener(this);
	        if (danmuEnabled)
	        {
	        	barrageButton.setImageResource(R.drawable.btn_barrage_open_select);
	        }
	        else
	        {
	        	barrageButton.setImageResource(R.drawable.btn_barrage_close_select);
	        }
		}
		playButton2 = (ImageButton) bottomView.findViewById( R.id.playbutton);
		playButton2.setOnTouchListener(this);
		refreshButton = (ImageButton) bottomView.findViewById( R.id.btn_refresh);
		refreshButton.setOnClickListener(this);
		if( playButton == null )
		{
			playButton = (ImageButton) bottomView.findViewById( R.id.btn_screenChange);
			playButton.setOnClickListener(this);
		}
		if (null != playInfo)
		{
			RoomInfo info = playInfo.getRoomInfo();
			if (info != null)
			{
	            // Share stays visible only when the room has a non-empty share target key; with no
	            // room info, the visible state set above remains.
	            if ( info != null && info.shareInfo != null && !StringUtils.isEmpty(info.shareInfo.mTargetKey) )
	            {
	                rootView.findViewById(R.id.share_icon).setVisibility(View.VISIBLE);
	            }
	            else
	            {
	                rootView.findViewById(R.id.share_icon).setVisibility(View.GONE);
	            }
			}
		}

		linesNoticeText = (TextView) rootView.findViewById( R.id.tv_change_lines );
		linesNoticeText.setVisibility( View.GONE );
	}
	
	private void initHandler()
	{
		// Runs all timed UI work by message code. Each case runs inside one try block, so an
		// exception is logged and the message is dropped.
		messageHandler =new DelayedHandler(new Handler.Callback()
		{
			@Override
			public boolean handleMessage(Message msg) 
			{
				try
				{
					switch(msg.what) 
					{
						case 1: // hide control bar
							{
								setControlBarVisible(false,true);
							}
							break;
						// Repeats every 200 ms only while LoadingPercent is visible; once that
						// view is hidden, the chain stops.
						case 5: // refresh buffer percent
							{
								TextView percent=(TextView) rootView.findViewById(R.id.LoadingPercent);
								if( percent == null || percent.getVisibility() != View.VISIBLE )
								{
									return false;
								}
								// Clamped to 0..99, so the text never reads 100% while loading is
								// still shown.
								int iDet=bufferPercent;
								if( iDet < 0 )
								{
									iDet = 0;
								}
								if(iDet>=100)
								{
									iDet=99;
								}
                                percent.setText(context.getString(R.string.str_buffer_percent) + ":" + iDet + "%");
								messageHandler.sendDelayed(5,200);
							}
							break;
						case 8: // wait for the surface, then hide loading
							{
								// Removes duplicates first, so only one 100 ms poll chain is
								// running when onMediaReady fires.
								messageHandler.removeMessages(8);
								if( surfaceReady )
								{
									onMediaReady();
								}
								else
								{
									messageHandler.sendDelayed(8,100);
								}
							}
							break;
						case 10:
							{
								restartPlayback();
							}
							break;
						case 14://seek
							{
								((VideoPlayer)context).userSeeked=true;
				            	mediaPlayer.seekTo((int)seekPosition);
								if( loadingText != null && bufferText != null )
								{
									bufferText.setVisibility(View.GONE);
									loadingText.setVisibility(View.GONE);
								}
								userPaused = false;
	    						// userPaused was just cleared, so this starts playback for any VOD
	    						// after a seek. For live play info, the player is not told to play
	    						// here.
	    						if (!userPaused && playInfo.isVod())
	    						{
	    			               	mediaPlayer.play();
	    						}
							}
							break;
						case 15: // refresh play progress
							{
								// The chain reschedules only while playing; when playback stops,
								// it ends and must be restarted by sending 15 again.
								if (mediaPlayer.isPlaying())
								{
									//update progress
									int pos = mediaPlayer.getCurrentPosition();
									if( lastPosition != pos )
									{
										updateProgress();
										lastPosition=pos;
									}
									// The delay aims at the next whole second, with a floor of 500
									// ms. For example, position 12300 gives 700 ms, and position
									// 12800 gives 200, which is raised to 500.
									int delayMs = 1000-pos%1000;
									if( delayMs < 500 )
									{
										delayMs = 500;
									}
									if( messageHandler != null )
									{
										messageHandler.sendDelayed(15,delayMs);
									}
								}
							}
							break;
						case 19: // hide change lines text
							{
								linesNoticeText.setVisibility( View.GONE );
							}
							break;
                        default: break;
					}
				}
				catch(Exception e)
				{
					Logger.error(TAG, "handlemessage error e="+e.toString()+" msg="+msg.toString());
				}
				return false;
			}
			});
	}
	
    private void initViewStates()
    {
    	topView.setVisibility(View.VISIBLE);
        settingIcon.setVisibility(View.GONE);
        bottomView.setVisibility(View.GONE);
        refreshButton.setVisibility(View.GONE);
        barrageButton.setVisibility(View.GONE);
        playButton2.setVisibility(View.GONE);
		rootView.findViewById(R.id.back_icon).setVisibility(View.VISIBLE);
		rootView.findViewById(R.id.btn_screenChange).setVisibility(View.GONE);
		rootView.findViewById(R.id.LoadingProgressBar).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.video_root_view).setVisibility(View.VISIBLE);
		// topView was just made visible, so autoPlay starts as true. setControlBarVisible treats
		// autoPlay as "control bars shown".
		autoPlay = topView.getVisibility() == View.VISIBLE;
    }
    
    @SuppressLint("WrongViewCast")
	private void initSeekBar()
    {
        progressBar = (ProgressBar)rootView.findViewById(R.id.progressBarl);
        if (progressBar != null)
        {
            // Only a SeekBar gets the drag listener; a plain ProgressBar only displays progress.
            if (progressBar instanceof SeekBar)
            {
                ((SeekBar) progressBar).setOnSeekBarChangeListener(new SeekBarListener());
            }
            // A max of 1000 makes progress per-mille of the duration; updateProgress, the scroll
            // seek and the seek bar listener all use this scale.
            progressBar.setMax(1000);
        }
        durationText = (TextView) rootView.findViewById(R.id.tv_time_duration);
        positionText = (TextView) rootView.findViewById(R.id.tv_time_pos);
        bufferText = (TextView) rootView.findViewById(R.id.time_seekbar);
        loadingText = (TextView) rootView.findViewById(R.id.time_seekbar_relative);
    }

    @Override
    protected void updateProgress()
    {
        int duration = 0;
        // Skipped while the user drags the bar or scroll-seeks, so polling doesn't pull the thumb
        // away from the finger.
        if (!seeking2 && !seeking)
        {
            try
            {
                int position;
                if (mediaPlayer != null)
                {
                    position = mediaPlayer.getCurrentPosition();
                    duration = mediaPlayer.getDuration();
                    if (position > duration)
                    {
                        position = duration;
                    }
                }
                else
                {
                    position = 0;
                }
                // A duration of 1000 ms or less is skipped, because duration/1000 would be 0 and
                // the division below would fail. For example, position 50000 of 200000 gives 50000
                // / 200 = 250.
                if (duration > 1000)
                {
                    int progress = position / (duration/1000);
                    progressBar.setProgress(progress);
                    durationText.setText(TimeUtils.formatTime(mediaPlayer.getDuration(),false));
                    positionText.setText(TimeUtils.formatTime(position,false));
                }

            }
            catch (NullPointerException e) 
            {
            }
        }
    }
    
    private void setOrientation(int duration)
    {
        int total = 100;
        progressBar.setSecondaryProgress(1000*duration/total);
    }
    
    @Override
    public void closePlayer()
    {	
    	((VideoPlayer)context).exitPlayer();
    }

    private void showBottomFragment()
    {
        // Any attached bottom fragment is removed first, then a new one is added with the current
        // showKeyboard value.
        if (bottomFragment != null && bottomFragment.isAdded())
        {
            getChildFragmentManager().beginTransaction().remove(bottomFragment).commitAllowingStateLoss();
            bottomFragment = null;
        }
        bottomFragment =GameViewBottomFragment.newInstance(showKeyboard);
        showKeyboard=false;
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.replace(R.id.game_fragment,bottomFragment);
        ft.commitAllowingStateLoss();

    }

    @Override
    public void onPlayPrepared()
    {
    	// The same setup as initViews' play-info branch; live streams keep the loading indicator
    	// on, while VOD hides it.
    	if( hasPlayInfo() )
		{
            showPlayerViews();
			preparing = false;
			if (playInfo!=null && playInfo.isVod())
			{
            	showLoadingIndicator(false);
			}
			else
			{
				showLoadingIndicator(true);
			}
			// Message 8 calls onMediaReady once the surface is ready, polling every 100 ms until
			// then.
			messageHandler.sendEmpty(8);
		}
        if (null != playInfo)
		{
			RoomInfo info = playInfo.getRoomInfo();
            if (info != null)
            {
                // Share and report are shown or hidden together, based on the share target key.
                if (info!= null && info.shareInfo!=null && !StringUtils.isEmpty(info.shareInfo.mTargetKey))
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
    
    /**
     * Empty body: the calls from initViews and refreshVideoInfo have no effect unless a subclass
     * overrides this.
     */
    public void onVideoInfo(ParseResult pInfo)
    {
    }

    @Override
    protected void onDanmuVisibilityChanged(boolean visible) {
        if (barrageButton != null) {
            if (visible)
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
	public void onClick(View v)
    {
    	// The base class handles its click ids first; the switch below handles the ids known here.
    	super.onClick(v);
        switch(v.getId())
        {
            case R.id.back_icon:
            {
                finishActivity();
                break;
            }
            case R.id.iv_head_icon:
            {
                // Posts a profile event for the room creator on the bus; it needs playInfo to be
                // non-null.
                RoomInfo info = playInfo.getRoomInfo();
                if( info != null )
                {
                    ActionParams params = new ActionParams();
                    params.uid = info.creatorUid;
                    params.avatar = info.creatorAvatar;
                    params.extra = "";
                    ProfileEvent pEvent = new ProfileEvent();
                    pEvent.params = params;
                    pEvent.source = "fromvideo";
                    pEvent.context = context;
                    RxBusHelper.post(pEvent);
                }
                break;
            }
            case R.id.report_icon:
            {
                // The report dialog gets the room's video id; it is reached only from report_icon,
                // which onPlayPrepared shows only when room info exists.
                DynamicsReportDialog dialog=DynamicsReportDialog.newInstance(playInfo.getRoomInfo().videoId);
                dialog.setTitle(getString(R.string.dynamics_report_video_title));
                FragmentManager fragmentManager =getFragmentManager();
                dialog.show(fragmentManager, "reportDynamics");
                break;
            }
            case R.id.btn_setting:
            {
                 // The settings popup is anchored below the top bar, at its top plus its height.
                 showSettingsPopup(v, 0, topView.getHeight()+ topView.getTop());
                 break;
            }
            case R.id.btn_refresh:
            {
                ((VideoPlayer)context).play(true,null,false);
                break;
            }
            case R.id.btn_screenChange:
            {
                ((VideoPlayer)context).switchScreen(0,null);
                break;
            }
            default:
            {
                Logger.info(TAG,"onClicked");
                break;
            }
        }
    }

    @Override
	public boolean onTouch(View v, MotionEvent event) 
    {
		switch (v.getId()) 
        {
			case R.id.resumebutton:
				// The resume button shows a pressed drawable on down and acts on up.
				if( event.getAction() == MotionEvent.ACTION_UP )
				{
					closeButton.setBackgroundResource( R.drawable.resume );
					// After an error, released is set, so the play info is marked unfinished and
					// the host plays again from scratch.
					if (released)
					{
						released = false;
						playInfo.setFinished(false);
						restartPlayback();
	            		updatePlayButton(false,!preparing);
	            		((VideoPlayer)context).play(true, null, true);
	            		break;
					}
					// A stopped player is replayed through the host; otherwise restartStream
					// resumes the current stream.
					if (mediaPlayer.isStopped())
					{
						Logger.error(TAG, "replay this video...");
						((VideoPlayer)context).play(false,null,false);
						userPaused = false;
						showLoadingIndicator(true);
	            		updatePlayButton(false,!preparing);
					}
					else
					{
                        restartStream(true);
					}
				}
				else if( event.getAction() == MotionEvent.ACTION_DOWN )
				{
					closeButton.setBackgroundResource( R.drawable.resume_down );
				}
				break;
			case R.id.playbutton:
				switch (event.getAction())
				{
				case MotionEvent.ACTION_DOWN:
					// The play button acts on down: it pauses if playing, otherwise it follows the
					// same released, stopped or restart order as the resume button. The icon is
					// updated on up.
					if (mediaPlayer.isPlaying())
					{
						pausePlayback(true);
					}
					else 
					{
						if (released) 
						{
							released = false;
							playInfo.setFinished(false);
							((VideoPlayer)context).play(true, null, true);
						}
						else
						{
							if (mediaPlayer.isStopped())
							{
								Logger.error(TAG, "replay this video...");
								((VideoPlayer)context).play(false,null,false);
							}
							else
							{
                                restartStream(true);
							}
						}
					}
					break;
				case MotionEvent.ACTION_UP:
					if (mediaPlayer.isPlaying()) 
					{
						updatePlayButton(true,false);
					}
					else 
					{
						if( mediaPlayer.isStopped() )
						{
							updatePlayButton(false,false);
						}
						else
						{
							updatePlayButton(false,!preparing);
						}
					}
					break;
				}
				break;
		}
		// Returning true on down consumes the press, so the views' own onTouchEvent does not run
		// for it.
		if( event.getAction() == MotionEvent.ACTION_DOWN )
		{
			return true;
		}
		return false;
    }

    protected void setCoverVisible(boolean show)
    {
    	if( bufferIcon != null )
    	{
    		bufferIcon.setVisibility(show?View.VISIBLE:View.GONE);
    	}
    }

    protected void updatePlayButton(boolean play, boolean show)
    	{
		// play=true shows the pause icon and hides the resume button. play=false shows the play
		// icon and sets the resume button to match show, touching it only when its visibility
		// differs.
		if (play)
		{
			if ( playButton2 != null )
			{
				playButton2.setImageResource(R.drawable.btn_pause_selector);
			}
			if( closeButton != null )
			{
				closeButton.setVisibility(View.GONE);
			}
		}
		else
		{
			if ( playButton2 != null )
			{
				playButton2.setImageResource(R.drawable.btn_play_selector);
			}
			if( closeButton != null && show != (closeButton.getVisibility()==View.VISIBLE))
			{
				if (show)
				{
					closeButton.setBackgroundResource( R.drawable.resume );
					closeButton.setVisibility(View.VISIBLE);
				} 
				else
				{

					closeButton.setVisibility(View.GONE);
				}
			}
		}
    }
    
	@Override
	public void onBufferChanged(int percentage)
	{
		// Only stored here; message 5 reads it while the loading percent is visible.
		bufferPercent = percentage;
	}

	@Override
	public void onVideoComplete() 
	{
        userPaused = false;
        // completed keeps onResume from showing a playing state. The player is rewound to 0 and
        // paused, and the progress display is reset.
        completed = true;
        if (mediaPlayer != null)
        {
            mediaPlayer.seekTo(0);
            pausePlayback(true);
            resetProgress();
        }
	}

	@Override
	public void handlePlayError(int error, boolean showTip)
	{
		if (!isActivityGone())
		{
			Toast.makeText(context, R.string.str_getvideosource_failed,Toast.LENGTH_SHORT).show();
			showLoadingIndicator(false);
			setCoverVisible(false);
			updatePlayButton(false,true);
			// Sets released so the next resume or play press takes the full replay path.
			released = true;
		}
	}

	public void refreshVideoInfo() 
	{
		if (null != playInfo && playInfo.getParseResult() != null)
        {
			onVideoInfo(playInfo.getParseResult());
        }
	}

	@Override
	public void switchLine(String cdnName, String definitionName) {
        // Control bars are hidden at once, without animation, before the base class switches line.
        setControlBarVisible(false, false);
        super.switchLine(cdnName, definitionName);
	}

	public boolean setControlBarVisible(boolean show, boolean animation)
	{
        Logger.debug(TAG, "controlBarVisible:" + show + "" + autoPlay);
		// Calls with no change in state return early, so the auto-hide timer is not restarted.
		if( autoPlay == show )
		{
			return autoPlay;
		}
		if( messageHandler != null )
		{
			// Any pending hide is dropped. Showing schedules a new hide 5 s later, so each show
			// gives the bars a fresh 5 s.
			messageHandler.removeMessages(1);
		}
		if( show )
		{
			// Animations run only when a view actually changes visibility.
			if( bottomView.getVisibility() != View.VISIBLE && animation)
			{
				Animation animation_slide = AnimationUtils.loadAnimation(context, R.anim.slide_in_bottom_anim);  
				bottomView.startAnimation(animation_slide);
			}
			bottomView.setVisibility(View.VISIBLE);
			if( topView.getVisibility() != View.VISIBLE && animation)
			{
				Animation animation_fadein = AnimationUtils.loadAnimation(context, R.anim.slide_in_top_anim);  
				topView.startAnimation(animation_fadein);
			}
			topView.setVisibility(View.VISIBLE);
			if( messageHandler != null )
			{
				messageHandler.sendDelayed(1,5000);
			}
		}
		else
		{
			//hide setting
			if( settingsPopup != null )
			{
				settingsPopup.dismiss();
			}
			if( bottomView.getVisibility() != View.GONE && animation )
			{
				Animation animation_slide = AnimationUtils.loadAnimation(context, R.anim.slide_out_bottom_anim);  
				bottomView.startAnimation(animation_slide);
			}
			bottomView.setVisibility(View.GONE);
			if( topView.getVisibility() != View.GONE && animation )
			{
				Animation animation_fadeout = AnimationUtils.loadAnimation(context, R.anim.slide_out_top_anim);  
				topView.startAnimation(animation_fadeout);
			}
			topView.setVisibility(View.GONE);
		}
        autoPlay = show;
		return autoPlay;
	}
	
	private void showLoadingState()
	{
    	topView.setVisibility(View.VISIBLE);
		// The settings icon and its click listener appear only when the settings flag is on.
		if (AppConfig2.settingsEnabled) {
			settingIcon.setVisibility(View.VISIBLE);
			settingIcon.setOnClickListener(this);
		} else {
			settingIcon.setVisibility(View.GONE);
		}
        bottomView.setVisibility(View.VISIBLE);

        refreshButton.setVisibility(View.GONE);

        playButton2.setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.back_icon).setVisibility(View.VISIBLE);
		rootView.findViewById(R.id.btn_screenChange).setVisibility(View.VISIBLE);
		rootView.findViewById(R.id.LoadingProgressBar).setVisibility(View.VISIBLE);

        rootView.findViewById(R.id.video_root_view).setVisibility(View.VISIBLE);
	}
	
	private void showError(String msg)
	{
		// Returns at once without play info.
		if( playInfo == null )
		{
			return;
		}
		// The surface and barrage layer are removed from rootView, and the video area is set to a
		// default background.
		if( surfaceView != null )
		{
			surfaceView.setVisibility(View.GONE);
			((ViewGroup)(rootView)).removeView(surfaceView);
			surfaceView = null;
		}
		if (danmuLayer != null)
		{
			danmuLayer.clear();
			danmuLayer.setVisibility(View.GONE);
			danmuLayer.release();
			((RelativeLayout)(rootView)).removeView(danmuLayer);
		}
			
		Logger.error(TAG, "real error");
		((RelativeLayout)rootView.findViewById( R.id.video_root_view )).setBackgroundResource( R.drawable.default_top_bg );

		if ( menuController !=null)
		{
			menuController.dismiss();
		}
    	if( surfaceView != null )
    	{
    		surfaceView.setVisibility( View.GONE );
    	}
		if (danmuLayer != null)
		{
			danmuLayer.clear();
			danmuLayer.setVisibility(View.GONE);
		}
		topView.setVisibility(View.VISIBLE);
        settingIcon.setVisibility(View.GONE);
        bottomView.setVisibility(View.GONE);

		refreshButton.setVisibility(View.GONE);
		barrageButton.setVisibility(View.GONE);
		playButton2.setVisibility(View.GONE);

		rootView.findViewById(R.id.back_icon).setVisibility(View.VISIBLE);
		rootView.findViewById(R.id.btn_screenChange).setVisibility(View.GONE);
		rootView.findViewById(R.id.LoadingProgressBar).setVisibility(View.GONE);
		rootView.findViewById(R.id.LoadingPercent).setVisibility(View.GONE);
		rootView.findViewById(R.id.LoadingBuffer).setVisibility(View.GONE);
		rootView.findViewById(R.id.resumebutton).setVisibility(View.GONE);
		rootView.findViewById(R.id.video_root_view).setVisibility(View.VISIBLE);

		// Hiding rl_seekbar removes the seek controls in the error state.
		rootView.findViewById(R.id.rl_seekbar).setVisibility(View.GONE);
	}

	protected void refresh()
	{
		((VideoPlayer)context).play(true,null,false);
	}

	@Override
	protected boolean onSingleTapGesture(VideoPlayer_ViewBase.GestureHandler gestureHandler, MotionEvent event)
	{
		// Taps do nothing after release(), because the handler is null. Otherwise they hide the
		// keyboard and toggle the control bars.
		if (messageHandler != null)
		{
			KeyboardUtil.hideKeyboard((Activity)context);
			if( autoPlay )
			{
				setControlBarVisible(false,true);
			}
			else
			{
				setControlBarVisible(true,true);
			}
		}
		return false;
	}

	@Override
	protected boolean onScrollGesture(VideoPlayer_ViewBase.GestureHandler gestureHandler, MotionEvent event, MotionEvent event2,
			float distanceX, float distanceY)
	{
		Logger.debug(TAG, "[doScroll]");
        boolean ret = false;
		if (event != null && event2 != null)
		{
			//滑动方向取决于touchdown时的偏向
			int deltaY = (int) (event.getRawY()-event2.getRawY());
			int deltaX = (int) (event2.getRawX() - event.getRawX());
			// scrollX 0 means the scroll direction is not yet decided, and 3 means seek mode. The
			// mode is picked once per gesture, from the first clearly horizontal movement.
			if( gestureHandler.scrollX == 0 )
			{
				if( maxBufferMs > 0 )
				{
					// Seek mode needs a positive maxBufferMs, more horizontal than vertical
					// movement, and more than 5 px horizontally. scrollY keeps the bar progress at
					// the start.
					if ((Math.abs(deltaY) < Math.abs(deltaX)) && (Math.abs(deltaX)>5))
					{
						seeking = true;
						gestureHandler.scrollX = 3;//seek
						if( progressBar != null )
						{
							gestureHandler.scrollY=progressBar.getProgress();//scroll begin progress
						}
					}
				}
			}
			else if( gestureHandler.scrollX == 3 )
			{
				// seekOffset comes from the base class's calcSeekDelta; the target is clamped
				// below.
				seekOffset = calcSeekDelta(deltaX);
				if(seekOffset != 0)
				{
					int position = mediaPlayer.getCurrentPosition();
					int duration = mediaPlayer.getDuration();
					int current = position+seekOffset;
					// The target is clamped to 0..duration, and the offset is adjusted to match.
					// For example, position 10000 with offset -15000 gives target 0 and offset
					// -10000.
					if (current < 0)
					{
						current = 0;
						seekOffset = 0-position;
					} else if (current > duration)
					{
						current = duration;
						seekOffset = duration-position;
					}
					if( loadingText != null && bufferText != null && seeking )
					{
						bufferText.setVisibility(View.VISIBLE);
						loadingText.setVisibility(View.VISIBLE);
						bufferText.setText(TimeUtils.formatTime(current, false));
						loadingText.setText(TimeUtils.formatTime(seekOffset, true));
					}
					if( duration > 1000 )
					{
						if( progressBar != null )
						{
							// The bar moves to the target on the same per-mille scale as
							// updateProgress.
							int progress=current/(duration/1000);
							progressBar.setProgress(progress);
						}
					}
				}
			}
			// Any scroll with both events present is reported as handled, even before a mode is
			// chosen.
			ret = true;
		}
		return ret;
	}

	private void resetProgress()
	{
		// Shows the resume button, marks the play info finished, and clears seekPosition, the seek
		// texts, the bar and the position text.
		updatePlayButton(false,true);
		if (null != playInfo)
		{
			playInfo.setFinished(true);
		}
		seekPosition = 0;
		if( loadingText != null && bufferText != null )
		{
			bufferText.setVisibility(View.GONE);
			loadingText.setVisibility(View.GONE);
		}
		if( progressBar != null )
		{
			progressBar.setProgress(0);
		}
		if( positionText != null )
		{
			positionText.setText( "00:00" );
		}
	}
	
	private void showPlayerViews()
	{
		// Shows the loading controls and a new bottom fragment; then, with play info, the report
		// icon and normal controls, or else the error layout.
		showLoadingState();
        showBottomFragment();
        if(hasPlayInfo())
        {
            updateReportIcon();
            showCompleteView();
        }
        else
        {
            showError(context.getString(R.string.str_nodata));
        }
	}

    private void updateReportIcon()
    {
        // The report icon is visible only when room info exists.
        if (playInfo.getRoomInfo() == null)
        {
            reportIcon.setVisibility(View.GONE);
        }
        else
        {
            reportIcon.setVisibility(View.VISIBLE);
        }
    }
	
	private void showCompleteView()
	{
		Logger.info(TAG, "on Complete");
		if( surfaceView != null )
		{
			surfaceView.setVisibility( View.VISIBLE );
		}
		if (danmuLayer != null)
		{
			danmuLayer.setVisibility(View.VISIBLE);
		}
		topView.setVisibility(View.VISIBLE);
		if (AppConfig2.settingsEnabled) {
			settingIcon.setVisibility(View.VISIBLE);
			settingIcon.setOnClickListener(this);

		} else {
			settingIcon.setVisibility(View.GONE);
		}
        playButton2.setVisibility(View.VISIBLE);
		bottomView.setVisibility(View.VISIBLE);
		refreshButton.setVisibility(View.GONE);
		// Restarts the 5 s auto-hide so the control bars hide after the view appears.
		if( messageHandler != null )
		{
			messageHandler.removeMessages(1);
			messageHandler.sendDelayed(1,5000);
		}
	}

    @Override
    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        // The bottom fragment gets the key first; the base class handles it only if the fragment
        // declines.
        if (bottomFragment != null && bottomFragment.handleBackKey(keyCode, event)) {
            return true;
        } else {
            return super.handleKeyEvent(keyCode, event);
        }

    }

    @Override
    public boolean dispatchTouch(MotionEvent event) {
        // Only touch-down events are forwarded to the bottom fragment; all other events return
        // false.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (bottomFragment != null) {
                return bottomFragment.handleTouch(event);
            }
        }
        return false;
    }

    public boolean hasBottomFragment()
    {
        // Reports whether the bottom fragment's keyboard is showing, and false when there is no
        // fragment.
        if (bottomFragment != null)
        {
            return bottomFragment.isKeyboardShowing();
        }
    	return false;
    }

    public void dismissBottomFragment()
    {
        // Hides the bottom fragment's panels if one exists.
        if (bottomFragment != null)
        {
            bottomFragment.hidePanels();
        }
    }

    /**
     * Turns seek bar drags into a seekPosition, updates the time texts during the drag, and seeks
     * through message 14 on release.
     */
    class SeekBarListener implements SeekBar.OnSeekBarChangeListener
    {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
		{
			// Ignored once the surface is gone, and for a repeated progress and fromUser pair.
			if( surfaceView != null && (lastProgress2 != progress || lastFromUser != fromUser) )
			{
				lastProgress2 = progress;
				lastFromUser = fromUser; 
				if( fromUser  )
				{
					if( seeking2 )
					{
						// The per-mille progress is mapped back to milliseconds. For example,
						// duration 200000 and progress 250 give 200 * 250 = 50000.
						seekPosition = (mediaPlayer.getDuration()/1000)*progress;
					}
					positionText.setText( TimeUtils.formatTime((int)seekPosition, false) );
					bufferText.setText( TimeUtils.formatTime((int)seekPosition, false) );
					// The offset text is measured from the position at drag start.
					loadingText.setText( TimeUtils.formatTime((int)seekPosition-seekStartPosition, true) );
				}
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) 
		{
			seeking2 = true;
			// Raising seeking2 pauses updateProgress for the whole drag.
			seekStartPosition = mediaPlayer.getCurrentPosition();
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) 
		{
			if( messageHandler != null )
			{
				if( seeking2 )
				{
					seeking2 = false;
				}
				// Any queued seek is dropped, and one seek to the final seekPosition is sent.
				messageHandler.removeMessages(14);
				messageHandler.sendEmpty(14);
			}
		}
    }
}
