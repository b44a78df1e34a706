/*
 * Plays voice clips one at a time through a single shared MediaPlayer, finding each file from the
 * clip's URL with ImUtils.getVoiceFilePath and remembering the clip being played. play checks the
 * context, the clip and the file, resets the previous clip's state, then prepares the player
 * asynchronously and starts it once it is ready. Start, completion and error are reported through
 * a VoicePlayListener. stop only resets the player so it can be reused; releaseInstance frees it
 * and drops the singleton, so the next getInstance builds a fresh one.
 */
package com.jalvebex.miroro.im.voice;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.jalvebex.miroro.im.message.content.AudioContent;

import java.io.File;

import tv.miroro.zues.utils.Logger;
import tv.miroro.zues.utils.StringUtils;

/**
 * 语音播放器
 */
public class VoicePlayer
{
    private static VoicePlayer instance;
    //播放器
    private MediaPlayer player;
    //当前语音
    private AudioContent currentVoice;

    /**
     * Created lazily on the first call, with the class lock guarding creation.
     */
    public static VoicePlayer getInstance()
    {
        if (instance == null) {
            synchronized (VoicePlayer.class) {
                if (instance == null) {
                    instance = new VoicePlayer();
                }
            }
        }
        return instance;
    }

    public static void releaseInstance()
    {
        if (instance != null) {
            instance.releasePlayer();
        }
        instance = null;
    }

    /**
     * 播放指定语音文件
     *
     * @param context    上下文
     * @param voice      被播放的语音素材
     * @param listener   播放监听者
     * @return 是否成功开始播放
     */
    public boolean play(Context context, final AudioContent voice, final VoicePlayListener listener)
    {
        // Each early failure calls onPlayError before returning false, so callers reset their
        // views through a single callback.
        if (context == null || voice == null) {
            if (listener != null) {
                listener.onPlayError(voice);
            }
            return false;
        }
        String path = ImUtils.getVoiceFilePath(context, voice.url);
        if (StringUtils.isEmpty(path)) {
            Logger.error("VoicePlayer", "invalid path param!");
            if (listener != null) {
                listener.onPlayError(voice);
            }
            return false;
        }

        File file = new File(path);
        if (!file.exists() || file.isDirectory()) {
            Logger.error("VoicePlayer", "voice file : " + path + " does not exists");
            if (listener != null) {
                listener.onPlayError(voice);
            }
            return false;
        }

        // The clip being replaced gets state 0 before currentVoice moves to the new one.
        if (currentVoice != null) {
            currentVoice.state = 0;
        }
        currentVoice = voice;
        // A reused player must go back to the idle state, which MediaPlayer requires before
        // setDataSource can be called.
        resetPlayer();

        // The player and audio routing are set up only on first use or after releasePlayer; later
        // calls reuse the same player.
        if (player == null) {
            player = new MediaPlayer();
            AudioManager audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
            audioManager.setMode(AudioManager.MODE_NORMAL);
            audioManager.setSpeakerphoneOn(false);
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        }
        try {
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
            {
                @Override
                public void onPrepared(MediaPlayer playerMed)
                {
                    // Playback starts only once asynchronous preparation has finished.
                    playerMed.start();
                }
            });
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
            {
                @Override
                public void onCompletion(MediaPlayer player)
                {
                    // On completion the player is reset before the listener is told.
                    stop();
                    if (listener != null) {
                        listener.onPlayComplete(voice);
                    }
                }
            });
            player.setDataSource(path);
            player.prepareAsync();
            // onPlayStart fires as soon as preparation is queued, before any audio is heard.
            if (listener != null) {
                listener.onPlayStart(voice);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("VoicePlayer",
                    "use mediaplayer play voice : " + path + " failed");
            stop();
            if (listener != null) {
                listener.onPlayError(voice);
            }
            return false;
        }

        return true;
    }

    public boolean isPlaying()
    {
        // Returns false while the player is still preparing, since MediaPlayer.isPlaying reports
        // only active playback.
        return player != null && player.isPlaying();
    }

    public void stop()
    {
        resetPlayer();
    }

    public AudioContent getCurrentVoice()
    {
        return currentVoice;
    }

    /**
     * Stops and resets the player, leaving it idle but still allocated; currentVoice is left
     * unchanged.
     */
    private void resetPlayer()
    {
        if (player != null) {
            player.stop();
            player.reset();
        }
    }

    /**
     * Frees the player's resources and clears the field, so the next play creates a new player.
     */
    private void releasePlayer()
    {
        if (player != null) {
            player.stop();
            player.reset();
            player.release();
            player = null;
        }
    }

    public interface VoicePlayListener
    {
        void onPlayStart(AudioContent voiceContent);

        void onPlayComplete(AudioContent voiceContent);

        void onPlayError(AudioContent voiceContent);
    }
}
