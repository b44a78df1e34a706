package com.jalvebex.game;

import android.content.Context;

/**
 * The voice channel of a game room. INSTANCE keeps the channel and mute state; it carries no
 * audio (the host hands in a real one through GameHotelConfig).
 */
public class GameRtcService {
    public static final GameRtcService INSTANCE = new GameRtcService();

    protected Context context;
    protected boolean joined;
    protected boolean localMuted;
    protected boolean remoteMuted;
    protected boolean outputMuted;

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public void joinChannel() {
        joined = context != null;
    }

    public void leaveChannel() {
        joined = false;
    }

    public void leaveRoom() {
        leaveChannel();
    }

    public void release() {
        leaveChannel();
        context = null;
    }

    public void muteLocalAudio(boolean muted) {
        localMuted = muted;
    }

    public void muteRemoteAudio(boolean muted) {
        remoteMuted = muted;
    }

    public void setAudioOutputMuted(boolean muted) {
        outputMuted = muted;
    }
}
