package com.jalvebex.miroro.player;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.base.bus.BusProvider;
import com.jalvebex.miroro.base.bus.events.MessageEvent;
import com.jalvebex.miroro.base.bus.events.NotifyEvent;
import com.jalvebex.miroro.base.bus.events.SendGameGiftEvent;
import com.jalvebex.miroro.base.bus.events.ShowEditBarEvent;
import com.jalvebex.miroro.base.bus.events.StartRoomEvent;
import com.jalvebex.miroro.base.bus.events.UpdateRoomInfoEvent;
import com.jalvebex.miroro.constants.GiftData;
import com.jalvebex.miroro.constants.ImageInfo;
import com.jalvebex.miroro.constants.PlayUrl;
import com.jalvebex.miroro.constants.RoomInfo;
import com.jalvebex.miroro.constants.RoomSource;
import com.jalvebex.miroro.constants.UserRoomInfo;
import com.jalvebex.miroro.data.UserProfile;
import com.jalvebex.miroro.network.RequestManager;
import com.jalvebex.miroro.parser.ApiCallback;
import com.jalvebex.miroro.parser.GiftParser;
import com.jalvebex.miroro.presenter.GameViewBottomPresenter;
import com.jalvebex.miroro.view.base.BaseActivity;
import com.jalvebex.miroro.view.fragment.im.IMEntranceFragment;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import tv.miroro.hades.model.ShareInfo;
import tv.miroro.zues.player.BasePlayer;
import tv.miroro.zues.player.KasPlayer;
import tv.miroro.zues.player.PlayEngineManager;
import tv.miroro.zues.player.PlayerEventListener;
import tv.miroro.zues.widget.kpswitch.util.KeyboardUtil;

/**
 * 直播间、视频的播放界面：竖屏时嵌入式播放，横屏时全屏播放
 */
public class VideoPlayer extends BaseActivity {

    /** 当前打开的房间，分享到私信的房间与它相同时不再重复打开 */
    public static String sRoomId;
    /** 进入房间时的媒体音量，回到前台时恢复 */
    public static int savedVolume;

    /** 当前房间的数据 */
    protected PlayerState playerState = new PlayerState();
    protected PlayInfo playInfo = new PlayInfo();

    public AudioManager audioManager;
    public RoomSource roomSource;
    /** 回到前台时是否重新拉流 */
    public boolean needReload = false;
    /** 当前播放的是备用播放器（切换线路时新线路在另一个播放器上准备） */
    public boolean secondaryActive = false;
    public boolean giftEffectEnabled = true;
    /** 切到声音线路后续播的位置，-1 表示没有 */
    public int audioSeekPosition = -1;
    /** 用户拖动过进度 */
    public boolean userSeeked = false;

    private BasePlayer primaryPlayer;
    private BasePlayer secondaryPlayer;
    private BasePlayer player;
    private Uri intentUri;
    private VideoPlayer_ViewBase screen;
    private boolean stopped = false;

    /** Whether the chat keyboard is up over the player. */
    protected boolean keyboardVisible = false;
    /** Whether the player controls show. */
    protected boolean controlsVisible = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        primaryPlayer = PlayEngineManager.getInstance().getPlayer();
        secondaryPlayer = new KasPlayer();
        primaryPlayer.setEventListener(new PlayerListener(false));
        secondaryPlayer.setEventListener(new PlayerListener(true));
        player = primaryPlayer;
        readIntent();
        BusProvider.register(this);
        showScreen();
        loadRoom();
    }

    private void readIntent() {
        playInfo.roomId = getIntent().getStringExtra("roomId");
        playInfo.videoId = getIntent().getStringExtra("videoId");
        playInfo.source = getIntent().getStringExtra("json_str");
        sRoomId = playInfo.roomId;
    }

    /** 竖屏嵌入式，横屏全屏 */
    private void showScreen() {
        screen = isInFullScreen() ? VideoPlayer_FullScreen_.builder().build()
                : playInfo.isVod() ? VideoPlayer_Game.newInstance(null, false, false)
                : VideoPlayer_EmbeddedScreen_.builder().build();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.video_player_content, screen).commitAllowingStateLoss();
    }

    /** 取房间信息和播放地址，取到后开始播放 */
    private void loadRoom() {
        RequestManager.getInstance().getPlayUrl(new ApiCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String body, JSONObject json) {
                if (isFinishing()) {
                    return;
                }
                JSONObject data = json.optJSONObject("data");
                if (data == null) {
                    return;
                }
                onRoomLoaded(data);
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                if (!isFinishing() && screen != null) {
                    screen.handlePlayError(errCode, false);
                }
            }
        }, playInfo.roomId, playInfo.videoId);
    }

    private void onRoomLoaded(JSONObject data) {
        RoomInfo info = new RoomInfo();
        info.roomId = data.optString("roomId");
        info.creatorUid = data.optString("uid");
        info.creator = data.optString("nickname");
        info.avatar = data.optString("avatar");
        info.gender = data.optString("gender");
        info.content = data.optString("name");
        info.videoThumb = data.optString("cover");
        info.liveStatus = data.optBoolean("live") ? "1" : "0";
        info.ownerUid = info.creatorUid;
        info.liveId = data.optString("liveId");
        info.fansCount = data.optString("fansCount");
        info.intro = data.optString("signature");
        info.tags = new ArrayList<>();
        JSONArray tags = data.optJSONArray("tags");
        for (int i = 0; tags != null && i < tags.length(); i++) {
            info.tags.add(tags.optString(i));
        }
        JSONArray images = data.optJSONArray("images");
        for (int i = 0; images != null && i < images.length(); i++) {
            ImageInfo image = new ImageInfo();
            image.id = images.optJSONObject(i).optString("id");
            image.avatar = images.optJSONObject(i).optString("avatar");
            info.images.add(image);
        }
        playInfo.setRoomInfo(info);

        GiftData roomData = new GiftData();
        roomData.room = info.roomId;
        roomData.gifts = GiftParser.parseRoomGifts(data.optJSONArray("gifts"));
        roomData.roomInfo = new UserRoomInfo();
        roomData.roomInfo.id = info.creatorUid;
        roomData.roomInfo.roomId = info.roomId;
        roomData.roomInfo.nickname = info.creator;
        roomData.roomInfo.avatar = info.avatar;
        roomData.roomInfo.gender = info.gender;
        roomData.roomInfo.title = info.content;
        roomData.roomInfo.thumb = info.videoThumb;
        roomData.roomInfo.category = data.optString("gameName");
        // 房间的分享设置：分享时没写的标题、正文、缩略图取这里的
        roomData.roomInfo.shareInfo = new ShareInfo();
        roomData.roomInfo.shareInfo.mTitle = info.content;
        roomData.roomInfo.shareInfo.mContent = roomData.roomInfo.category;
        roomData.roomInfo.shareInfo.mThumbnail = info.videoThumb;
        info.shareInfo = roomData.roomInfo.shareInfo; // the streamer page's shares read them here
        playInfo.setRoomData(roomData);

        UserProfile anchor = new UserProfile();
        anchor.nickname = info.roomId;
        anchor.userKey = info.creator;
        anchor.phone = info.avatar;
        anchor.gender = info.gender;
        anchor.region = info.creatorUid;
        anchor.province = data.optString("online");
        anchor.bio = info.fansCount; // the header's fans
        anchor.online = data.optBoolean("isSubscribed");
        playInfo.anchor = anchor;
        if (playInfo.isVod()) {
            // 游戏视频：底部的视频信息和评论由它取
            playerState.setSourceConfig(GameViewBottomPresenter.toOrder(data, playInfo.videoId));
            // 顶栏的分享、举报：视频的 id、标题和房间的分享设置（缩略图、正文由它补上）
            info.videoId = playInfo.videoId;
            info.title = info.content;
            info.shareInfo.mTargetKey = info.videoId;
        }
        BusProvider.post(new UpdateRoomInfoEvent());

        String url = data.optString("playUrl");
        if (TextUtils.isEmpty(url)) {
            // 主播不在线：只显示房间信息
            return;
        }
        PlayUrl line = new PlayUrl();
        line.name = info.content;
        line.url = url;
        line.sdUrl = url;
        line.hdUrl = data.optString("hdUrl"); // a definition the room lacks stays empty, and its choice hidden
        line.shdUrl = data.optString("shdUrl");
        playInfo.playUrls = new ArrayList<>();
        playInfo.playUrls.add(line);
        playInfo.setCurrentPlayUrl(line);
        play(true, Uri.parse(url), false);
    }

    /**
     * 播放 uri（为 null 时播放当前地址）。reload 为 false 且当前流已准备好时直接继续播放；
     * 否则在空闲的播放器上打开，准备好后由播放界面切换过去（switchPlayerSource）。
     */
    public void play(boolean reload, Uri uri, boolean retry) {
        if (uri != null) {
            intentUri = uri;
        }
        if (intentUri == null) {
            loadRoom();
            return;
        }
        if (!reload && player.isPrepared()) {
            player.play();
            return;
        }
        // 已在播放时新线路先在空闲的播放器上准备，不打断当前画面
        BasePlayer next = !player.isPrepared() ? player : secondaryActive ? primaryPlayer : secondaryPlayer;
        playInfo.setPrepared(false);
        next.setDataSource(intentUri);
        next.open();
    }

    /** mode 1 切到声音模式：重建播放界面，由它在 onResume 里只播声音 */
    public void changeMode(int mode, Uri uri, boolean completed) {
        playInfo.pendingAudio = mode == 1 && !completed;
        if (uri != null) {
            intentUri = uri;
        }
        showScreen();
    }

    /** 横竖屏切换：横屏即全屏 */
    public void switchScreen(int mode, Uri uri) {
        setRequestedOrientation(isInFullScreen() ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    public Uri getIntentUri() {
        return intentUri;
    }

    public PlayInfo getPlayInfo() {
        return playInfo;
    }

    public BasePlayer getPrimaryPlayer() {
        return primaryPlayer;
    }

    public BasePlayer getSecondaryPlayer() {
        return secondaryPlayer;
    }

    public void setPlayer(BasePlayer player) {
        this.player = player;
    }

    /** 正在出声的播放器 */
    public BasePlayer getPlayer() {
        return player;
    }

    /** New lines of the room's chat: the screen shows them as danmu and plays the effects of the gifts among them (type 2). */
    public void onChatMessages(ArrayList<com.jalvebex.miroro.constants.ChatMessage> messages) {
        if (screen == null) {
            return;
        }
        com.jalvebex.miroro.constants.ParseResult result = new com.jalvebex.miroro.constants.ParseResult();
        result.data = messages;
        ArrayList<com.jalvebex.miroro.constants.ChatMessage> gifts = new ArrayList<>();
        for (com.jalvebex.miroro.constants.ChatMessage message : messages) {
            if ("2".equals(message.type)) {
                gifts.add(message);
            }
        }
        if (!gifts.isEmpty()) {
            result.giftExtras = new android.util.SparseArray<>();
            result.giftExtras.put(1, gifts);
        }
        screen.handlePlayResponse(result);
    }

    /** Stops both players; the screen stays open (finishPlayer also closes it). */
    public void exitPlayer() {
        primaryPlayer.stop();
        secondaryPlayer.stop();
    }

    public void finishPlayer() {
        primaryPlayer.stop();
        secondaryPlayer.stop();
        finish();
    }

    /** Back goes to the shown screen first; if it consumes the key, the room stays open. */
    @Override
    public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
        if (screen != null && screen.handleKeyEvent(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /** A touch goes to the shown screen first (a touch above the game video's open comment bar closes it); one that no view takes drives the screen's gestures (a tap on the video shows its control bar, a drag seeks). */
    @Override
    public boolean dispatchTouchEvent(android.view.MotionEvent ev) {
        return screen != null && screen.dispatchTouch(ev) || super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(android.view.MotionEvent event) {
        return screen != null && screen.handleTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        showScreen();
    }

    @Override
    protected void onDestroy() {
        BusProvider.unregister(this);
        secondaryPlayer.release();
        PlayEngineManager.destroy();
        if (playInfo.roomId != null && playInfo.roomId.equals(sRoomId)) {
            sRoomId = null;
        }
        super.onDestroy();
    }

    /** 打开另一个房间：在本界面换房间重新加载 */
    public void onStartRoomEvent(StartRoomEvent event) {
        if (event == null || TextUtils.isEmpty(event.roomId) || event.roomId.equals(playInfo.roomId)) {
            return;
        }
        primaryPlayer.stop();
        secondaryPlayer.stop();
        playInfo = new PlayInfo();
        playInfo.roomId = event.roomId;
        sRoomId = event.roomId;
        intentUri = null;
        showScreen();
        loadRoom();
    }

    public void onShowEditBarEvent(ShowEditBarEvent event) {
        setKeyboardVisible(true);
    }

    public void onNotifyEvent(NotifyEvent event) {
    }

    public void onMessageEvent(MessageEvent event) {
    }

    public void onSendGameGiftEvent(SendGameGiftEvent event) {
    }

    /** 延时停止：界面仍不在前台时停止拉流，回来时重新加载 */
    public void onDelayedStop() {
        if (stopped) {
            player.stop();
            needReload = true;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        stopped = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopped = true;
        onDelayedStop();
    }

    /** 把播放器的回调交给当前的播放界面 */
    private class PlayerListener implements PlayerEventListener {
        private final boolean secondary;

        PlayerListener(boolean secondary) {
            this.secondary = secondary;
        }

        private boolean current() {
            return screen != null && secondary == (player == secondaryPlayer);
        }

        @Override
        public void reset() {
        }

        @Override
        public void onBufferingUpdate(int percent) {
            if (current()) {
                screen.onBufferChanged(percent);
            }
        }

        @Override
        public void onCompletion() {
            if (current()) {
                screen.onVideoComplete();
            }
        }

        @Override
        public void onPrepared() {
            playInfo.setPrepared(true);
            if (screen != null) {
                if (current()) {
                    screen.loadAndPlay();
                } else {
                    // 新线路在空闲的播放器上准备好了：切过去
                    screen.switchPlayerSource();
                }
                screen.onPlayPrepared();
            }
        }

        @Override
        public void onError(int code) {
            if (screen != null) {
                screen.handlePlayError(code, true);
            }
        }

        @Override
        public void onBufferingStart() {
        }

        @Override
        public void onBufferingEnd() {
        }

        @Override
        public void onPlay() {
            if (current()) {
                screen.onPlayStarted();
            }
        }

        @Override
        public void onPause() {
        }

        @Override
        public void onStop() {
            if (current()) {
                screen.onPlayerStop();
            }
        }
    }

    public PlayerState getPlayerState() {
        return playerState;
    }

    /** 横屏播放即为全屏 */
    public boolean isInFullScreen() {
        return getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                || getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
    }

    /** 暂停正在播放的流 */
    public void pausePlayback() {
        if (player != null && player.isPlaying()) {
            player.pause();
        }
    }

    /** Closes the IM panel shown over the room. */
    public void closeImEntrance() {
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof IMEntranceFragment) {
                getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
            }
        }
    }

    public void setKeyboardVisible(boolean visible) {
        keyboardVisible = visible;
        if (!visible) {
            KeyboardUtil.hideKeyboard(this);
        }
    }

    public void showControls(boolean show) {
        controlsVisible = show;
    }

    /** Immersive: the navigation bar hides until the user swipes it in. */
    public void updateImmersive(boolean immersive) {
        getWindow().getDecorView().setSystemUiVisibility(immersive
                ? android.view.View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | android.view.View.SYSTEM_UI_FLAG_HIDE_NAVIGATION : 0);
    }

    public boolean isStatusBarHidden() {
        return (getWindow().getAttributes().flags & android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    public void applyStatusBar(boolean hidden) {
        if (hidden) {
            getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /** The chat panel is gone: its keyboard with it, and the controls come back. */
    public void onChatPanelDestroyed() {
        keyboardVisible = false;
        showControls(true);
    }

    /** The IM server's anti-addiction notice (a share of nav type 600): its message over the room. */
    public void showAnitiAddictionDialog(String message, int operation) {
        new android.app.AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(R.string.alert_dialog_ok, null)
                .show();
    }
}
