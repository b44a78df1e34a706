/*
 * A process-wide singleton that wraps one lazily created MediaPlayer and plays a voice clip from
 * the local path derived from its URL. play sets the previous playingBody's state to 0, records
 * the new body, resets the player and prepares it asynchronously. Playback begins in onPrepared,
 * and on completion the player is stopped and the result reported through VoicePlayCallback.
 * releaseInstance frees the MediaPlayer and drops the singleton, so the next getInstance builds a
 * fresh one.
 */
package com.jalvebex.miroro.im.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.jalvebex.miroro.im.bean.messagebody.VoiceMessageBody;
import com.jalvebex.miroro.utils.KasLog;
import com.jalvebex.miroro.utils.KasUtil;

import java.io.File;

/**
 *语音播放
 *
 */
public class VoicePlayer {
    private static VoicePlayer instance;
    private VoiceMessageBody playingBody;
    private MediaPlayer mediaPlayer;

    public static VoicePlayer getInstance() {
        if (instance == null) {
            synchronized (VoicePlayer.class) {
                if (instance == null) {
                    instance = new VoicePlayer();
                }
            }
        }
        return instance;
    }

    /**
     * 销毁当前所有的资源。
     */
    public static void releaseInstance() {
        if (instance != null) {
            instance.releasePlayer();
        }
        instance = null;
    }

    /**
     * 播放语音消息
     * @param voiceMessageBody 消息体
     */
    public boolean play(Context context, final VoiceMessageBody voiceMessageBody,
                        final VoicePlayCallback callback) {
        // A null context or body reports onPlayFailed and returns false without touching the
        // player.
        if (context == null || voiceMessageBody == null) {
            if (callback != null) {
                callback.onPlayFailed(voiceMessageBody);
            }
            return false;
        }
        boolean success = true;
        String filePath = IMUtils.getVoiceFilePath(context, voiceMessageBody.remoteUrl);
        // The path is empty only when the body's remoteUrl is empty.
        if (KasUtil.isEmpty(filePath)) {
            KasLog.error("VoicePlayer", "invalid path param!");
            if (callback != null) {
                callback.onPlayFailed(voiceMessageBody);
            }
            success = false;
        } else {
            File file = new File(filePath);
            if (file.exists() && !file.isDirectory()) {
                if (playingBody != null) {
                    playingBody.state = 0;
                }
                playingBody = voiceMessageBody;

                // reset returns a reused player to the idle state so setDataSource can be called
                // again.
                resetPlayer();
                // Audio routing is set only when the player is created: normal mode, speakerphone
                // off, music stream.
                if (mediaPlayer == null) {
                    mediaPlayer = new MediaPlayer();
                    AudioManager audioManager =
                            (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                    audioManager.setMode(AudioManager.MODE_NORMAL);
                    audioManager.setSpeakerphoneOn(false);
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                }

                try {
                    mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        public void onPrepared(MediaPlayer mp) {
                            mp.start();
                        }
                    });

                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            // On completion the player is reset before the callback runs, so
                            // isPlaying is already false inside it.
                            stop();
                            if (callback != null) {
                                callback.onPlayCompleted(voiceMessageBody);
                            }
                        }
                    });
                    mediaPlayer.setDataSource(filePath);
                    // prepareAsync returns at once, so onPlayStarted fires before any sound plays.
                    mediaPlayer.prepareAsync();
                    if (callback != null) {
                        callback.onPlayStarted(voiceMessageBody);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    KasLog.error("VoicePlayer", "use mediaplayer play voice : " + filePath + " failed");
                    stop();
                    if (callback != null) {
                        callback.onPlayFailed(voiceMessageBody);
                    }
                    success = false;
                }
            } else {
                KasLog.error("VoicePlayer", "voice file : "
                        + filePath + " does not exists");
                if (callback != null) {
                    callback.onPlayFailed(voiceMessageBody);
                }
                success = false;
            }
        }
        return success;
    }

    /**
     * 判断播放器的状态
     */
    public boolean isPlaying() {
        if (mediaPlayer != null) {
            return mediaPlayer.isPlaying();
        } else {
            return false;
        }
    }

    /**
     * Only resets the player. playingBody is kept, so getPlayingBody still returns the last clip.
     */
    public void stop() {
        resetPlayer();
    }

    /**
     * 获取播放的语音
     */
    public VoiceMessageBody getPlayingBody() {
        return playingBody;
    }

    private void resetPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
        }
    }

    /**
     * Nulling the field after release makes the next play create a new MediaPlayer.
     */
    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Every call passes back the body that play was given.
     */
    public interface VoicePlayCallback {
        public void onPlayStarted(VoiceMessageBody voiceBody);
        public void onPlayCompleted(VoiceMessageBody voiceBody);
        public void onPlayFailed(VoiceMessageBody voiceBody);
    }
}
