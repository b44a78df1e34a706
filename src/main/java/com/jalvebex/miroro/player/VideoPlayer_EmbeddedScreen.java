package com.jalvebex.miroro.player;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.base.bus.BusProvider;
import com.jalvebex.miroro.base.bus.events.UpdateRoomInfoEvent;
import com.jalvebex.miroro.constants.MyUserInfo;
import com.jalvebex.miroro.constants.RoomInfo;
import com.jalvebex.miroro.login.LoginManager;
import com.jalvebex.miroro.player.ui.LoyalFansFragment;
import com.jalvebex.miroro.player.ui.PlayerErrorView;
import com.jalvebex.miroro.player.ui.View_Banrrage_;
import com.jalvebex.miroro.player.ui.miniview.DanmuAlertView;

import tv.miroro.zues.DelayedHandler;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;
import tv.miroro.zues.widget.psts.PagerSlidingTabStrip;
import tv.miroro.zues.widget.viewpager.KasViewPager;

/**
 * 竖屏的直播间：上面播放，下面是聊天和主播两个标签页
 */
public class VideoPlayer_EmbeddedScreen extends VideoPlayer_ViewBase {

    protected RelativeLayout paoIcon;
    protected PagerSlidingTabStrip tabs;
    protected FrescoThumbnailView videoPreview;
    protected RelativeLayout pao;
    protected KasViewPager viewPager;
    /** 房间封面，拉流前显示 */
    protected String cover;

    private int currentPage = 0;
    private DanmuAlertView danmuHeader;
    private EditText danmuInput;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BusProvider.register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.videoplayer_root_view, container, false);
        return rootView;
    }

    protected void initViews() {
        VideoPlayer player = (VideoPlayer) context;
        mediaPlayer = player.getPlayer();
        playInfo = player.getPlayInfo();
        messageHandler = new DelayedHandler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                return onPlayerMessage(msg.what);
            }
        });
        linesNoticeText = (TextView) rootView.findViewById(R.id.tv_lines_notice);
        errorView = (PlayerErrorView) rootView.findViewById(R.id.player_error_view);
        bindAudioViews(rootView);
        SurfaceView surface = new SurfaceView(context);
        surface.getHolder().addCallback(this);
        ((ViewGroup) rootView.findViewById(R.id.video_root_view)).addView(surface, 0,
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        surfaceView = surface;
        initDanmu();
        bindControls();
        if (cover != null && videoPreview != null) {
            videoPreview.loadImage(cover, 0);
        }
        onUpdateRoomInfoEvent(null);
    }

    /** 播放区下面的操作：清晰度、分享、礼物、发弹幕；全屏布局里没有这些 */
    private void bindControls() {
        danmuHeader = (DanmuAlertView) rootView.findViewById(R.id.danmu_header);
        danmuInput = (EditText) rootView.findViewById(R.id.et_danmu);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.btn_player_setting) {
                    showSettingsPopup(v, 0, 0);
                } else if (v.getId() == R.id.btn_player_share) {
                    shareContent(playInfo.getRoomData());
                } else if (v.getId() == R.id.btn_player_gift) {
                    initEmanateView();
                    showGiftView(false, false);
                } else if (v.getId() == R.id.btn_send_danmu) {
                    sendDanmu();
                }
            }
        };
        for (int id : new int[]{R.id.btn_player_setting, R.id.btn_player_share, R.id.btn_player_gift, R.id.btn_send_danmu}) {
            View button = rootView.findViewById(id);
            if (button != null) {
                button.setOnClickListener(listener);
            }
        }
    }

    private void sendDanmu() {
        String message = danmuInput.getText().toString().trim();
        if (message.length() == 0 || playInfo.getRoomInfo() == null) {
            return;
        }
        requestPlayUrl(playInfo.getRoomInfo().roomId, message, "1", null);
        danmuInput.setText("");
    }

    /** 流已在播放（换屏后重建的界面接着播）：收起加载提示 */
    @Override
    protected void onLoadingChange(boolean loading) {
        if (!loading) {
            setLoadingState(false);
            showLoadingIndicator(false);
        }
    }

    /** 11 礼物动画，12 打赏提示，14 拖动后跳到 seekPosition，15 刷新进度，19 收起换线提示 */
    protected boolean onPlayerMessage(int what) {
        if (rootView == null || messageHandler == null) {
            return true;
        }
        switch (what) {
            case 11:
                showGiftAnimation(messageHandler);
                break;
            case 12:
                showNextTipIfReady(messageHandler);
                break;
            case 14:
                if (mediaPlayer != null) {
                    mediaPlayer.seekTo((int) seekPosition);
                }
                break;
            case 15:
                updateProgress();
                messageHandler.sendEmptyMessageDelayed(15, 1000L);
                break;
            case 19:
                hideLinesNotice();
                break;
            default:
                return false;
        }
        return true;
    }

    /** 房间信息到了：显示封面，建聊天和主播标签页 */
    public void onUpdateRoomInfoEvent(UpdateRoomInfoEvent event) {
        final RoomInfo info = playInfo == null ? null : playInfo.getRoomInfo();
        if (info == null || viewPager == null || viewPager.getAdapter() != null) {
            return;
        }
        if (danmuHeader != null && playInfo.anchor != null) {
            if (danmuHeader.isInitialized()) {
                danmuHeader.updateInfo(playInfo.anchor);
            } else {
                danmuHeader.init(context, playInfo.anchor);
            }
        }
        if (videoPreview != null && info.videoThumb != null) {
            videoPreview.loadImage(info.videoThumb, 0);
        }
        final String[] titles = {getString(R.string.player_tab_chat), getString(R.string.player_tab_anchor), getString(R.string.player_tab_loyal_fans)};
        final MyUserInfo me = LoginManager.getInstance().getUserInfo();
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return position == 0 ? View_Banrrage_.builder().withRoomInfo(info).build()
                        : position == 1 ? VideoPlayer_UserPage_.initData().withUid(info.creatorUid).build()
                        : LoyalFansFragment.newInstance(info.roomId, me != null && String.valueOf(info.creatorUid).equals(me.userId));
            }

            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        if (tabs != null) {
            tabs.setViewPager(viewPager);
        }
        viewPager.setCurrentItem(currentPage);
    }

    public void onPaoIconClicked() {
        if (pao != null) {
            pao.setVisibility(pao.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        }
    }

    public void onPageChanged(int curPos) {
        if (viewPager != null && viewPager.getCurrentItem() != curPos) {
            viewPager.setCurrentItem(curPos);
        }
    }

    public void onPageSelected(int position) {
        currentPage = position;
    }

    /** 回到前台：确保画面可见 */
    public void onResumed() {
        if (surfaceView != null) {
            surfaceView.setVisibility(View.VISIBLE);
        }
    }

    /** Back goes to the streamer tab when it is the one shown (its reply bar, picture viewer, news detail). */
    @Override
    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        for (Fragment fragment : getChildFragmentManager().getFragments()) {
            if (fragment instanceof VideoPlayer_UserPage && fragment.getUserVisibleHint()
                    && ((VideoPlayer_UserPage) fragment).handleKeyEvent(keyCode, event)) {
                return true;
            }
        }
        return super.handleKeyEvent(keyCode, event);
    }

    /** The room has no panel that takes a touch first; VideoPlayer hands the touches no view takes to handleTouchEvent. */
    @Override
    public boolean dispatchTouch(MotionEvent event) {
        return false;
    }

    @Override
    public void onDestroy() {
        BusProvider.unregister(this);
        super.onDestroy();
        release();
    }
}
