/*
 * Plays cached voice-message audio through one shared MediaPlayer, and through a click listener
 * downloads a missing file before playing it. The listener first checks whether audio is playing:
 * it always stops it, and if the clicked message has the same url it only refreshes. Otherwise it
 * resolves the cache path with IMUtils.getVoiceFilePath, downloads into a ".tmp" file that is
 * renamed on success, then calls play. The singleton keeps the body being played and sets its
 * mFileState back to 0 when another body takes over. Each state change sends handler message 1,
 * which posts an IMMessageEvent on the RxBus unless the host Activity is finishing.
 */
package tv.miroro.im.core.utils;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.View;


import java.io.File;
import java.io.IOException;

import tv.miroro.athena.ChatSessionManager;
import tv.miroro.athena.model.event.IMMessageEvent;
import tv.miroro.athena.model.im.KasImMessage;
import tv.miroro.athena.model.messagebody.VoiceMessageBody;
import tv.miroro.athena.toolkit.http.HttpClient;
import tv.miroro.athena.toolkit.http.HttpHandler;
import com.jalvebex.miroro.utils.WeakHandler;
import tv.miroro.zues.bus.RxBusHelper;
import tv.miroro.zues.utils.KasLog;
import tv.miroro.zues.utils.Utils;

/**
 * 音频播放器
 */
public class VoicePlayer {
    private static final String TAG = "VoicePlayer";
    private static VoicePlayer instance;
    private MediaPlayer mediaPlayer;
    private VoiceMessageBody playingBody;

    /**
     * Lazily creates the single shared player; the null check is repeated inside the lock so two
     * threads that both pass the first check still create only one instance.
     */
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
     * 释放资源,此函数会销毁播放器,请在退出时调用
     */
    public static void release() {
        if (instance != null) {
            instance.releasePlayer();
        }
        instance = null;
    }

    /**
     * 播放音频
     *
     * @param context  上下文
     * @param body     对应的消息体
     * @param callback 播放回调
     * @return 是否开始播放
     */
    private boolean play(Context context, final VoiceMessageBody body, final VoicePlayCallback callback) {
        // The do/while(false) lets each failed check break to one exit point, where onError is
        // reported once for every failure path, including the exception path.
        boolean ret = true;
        do {
            if (context == null || body == null) {
                ret = false;
                break;
            }

            String voicePath = IMUtils.getVoiceFilePath(context, body.url);
            if (Utils.isEmpty(voicePath)) {
                KasLog.e(TAG, "invalid path param!");
                ret = false;
                break;
            }

            File file = new File(voicePath);
            if (!file.exists() || file.isDirectory()) {
                KasLog.e(TAG, "voice file : " + voicePath + " does not exists");
                ret = false;
                break;
            }

            // Sets the previously playing body's state back to 0 before the new body replaces it
            // as the tracked one.
            if (playingBody != null) {
                playingBody.mFileState = 0;
            }
            playingBody = body;
            // Stops and resets any current playback, returning the player to the idle state that
            // setDataSource requires.
            resetPlayer();
            // The player and audio routing (normal mode, speakerphone off, music stream) are set
            // up only when the player is first created; later calls reuse the reset player.
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
                AudioManager audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
                audioManager.setMode(AudioManager.MODE_NORMAL);
                audioManager.setSpeakerphoneOn(false);
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            }

            try {
                // Playback starts only when asynchronous preparation finishes; both listeners are
                // set again on every call so they refer to the current body and callback.
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mp.start();
                    }
                });
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // Resetting first leaves the player idle, so isPlaying() is already false
                        // when onComplete runs.
                        stop();
                        if (callback != null) {
                            callback.onComplete(body);
                        }
                    }
                });
                mediaPlayer.setDataSource(voicePath);
                mediaPlayer.prepareAsync();

                // onStart fires as soon as prepareAsync has been queued, before any audio is
                // heard.
                if (callback != null) {
                    callback.onStart(body);
                }
            } catch (Exception e) {
                e.printStackTrace();
                ret = false;
                KasLog.e(TAG, "use mediaplayer play voice : " + voicePath + " failed");
                stop();
                break;
            }
        } while (false);
        if (!ret && callback != null) {
            callback.onError(body);
        }
        return ret;
    }

    public boolean isPlaying() {
        // False when no player exists yet and also while preparation is still running, because
        // isPlaying only turns true after start().
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    public void stop() {
        resetPlayer();
    }

    public VoiceMessageBody getPlayingBody() {
        return playingBody;
    }

    /**
     * Keeps the MediaPlayer object for reuse, unlike releasePlayer, which also frees it and nulls
     * the field.
     */
    private void resetPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
        }
    }

    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    interface VoicePlayCallback {
        void onStart(VoiceMessageBody body);

        void onComplete(VoiceMessageBody body);

        void onError(VoiceMessageBody body);
    }

    /**
     * One listener per message; its context must be an Activity, because isHostFinishing casts it.
     */
    public static class VoicePlayClickListener implements View.OnClickListener {
        public static final String TAG = "VoicePlayClickListener";

        private Context context;
        private KasImMessage message;
        private VoiceMessageBody messageBody;
        /**
         * True while a download runs, so repeated clicks are ignored until the download succeeds
         * or fails.
         */
        private boolean downloading = false;
        /**
         * Every state change goes through message 1, so the event post passes through the
         * handler's message queue.
         */
        private WeakHandler handler = new WeakHandler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    // 刷新播放状态
                    case 1:
                        postPlayEvent();
                        break;
                }
                return false;
            }
        });

        public VoicePlayClickListener(Context context, KasImMessage message) {
            this.context = context;
            this.message = message;
        }

        @Override
        public void onClick(View v) {
            if (message == null) {
                return;
            }
            if (downloading) {
                return;
            }

            // A click while audio plays always stops it; a click on the same url is the toggle-off
            // case and only refreshes, any other message goes on to play below.
            if (VoicePlayer.getInstance().isPlaying()) {
                VoiceMessageBody playingBody = VoicePlayer.getInstance().getPlayingBody();
                VoiceMessageBody clickBody = (VoiceMessageBody) message.mMessageBody;
                if (playingBody != null) {
                    playingBody.mFileState = 0;
                }
                VoicePlayer.getInstance().stop();

                if (playingBody.url.equals(clickBody.url)) {
                    handler.sendEmptyMessage(1);
                    return;
                }
            }

            messageBody = (VoiceMessageBody) message.mMessageBody;
            String voicePath = IMUtils.getVoiceFilePath(context, messageBody.url);
            final File cacheFile = new File(voicePath);
            // A missing cache file starts a download into a fresh .tmp sibling, so a partial
            // download never sits at the path play() checks.
            if (!cacheFile.exists()) {
                File tmpFile = new File(voicePath + ".tmp");
                if (tmpFile.exists()) {
                    tmpFile.delete();
                }
                try {
                    tmpFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    HttpClient.getInstance().downloadFile(messageBody.url, tmpFile, new HttpHandler<File>() {
                        @Override
                        public void onStart() {
                            KasLog.debug(TAG, "donwload start");
                            downloading = true;
                            messageBody.mFileState = 1;
                            handler.sendEmptyMessage(1);
                        }

                        @Override
                        public void onSuccess(File file) {
                            // Results are dropped while the Activity is finishing, which leaves
                            // downloading and the state unchanged.
                            if (!isHostFinishing()) {
                                KasLog.debug(TAG, "donwload success");
                                // Renaming puts the complete file at the cached path, so later
                                // clicks skip the download.
                                file.renameTo(cacheFile);
                                downloading = false;
                                messageBody.mFileState = 3;
                                // Auto-plays the downloaded clip unless another clip started
                                // meanwhile; then only the view is refreshed.
                                if (!VoicePlayer.getInstance().isPlaying()) {
                                    playVoice(cacheFile.getAbsolutePath());
                                } else {
                                    handler.sendEmptyMessage(1);
                                }
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, String errorMsg) {
                            if (!isHostFinishing()) {
                                KasLog.debug(TAG, "donwload fail");
                                downloading = false;
                                messageBody.mFileState = 2;
                                handler.sendEmptyMessage(1);
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    downloading = false;
                    messageBody.mFileState = 2;
                    handler.sendEmptyMessage(1);
                    KasLog.e(TAG, "download " + messageBody.url + " fail: " + e.toString());
                }
            } else {
                playVoice(voicePath);
            }
        }

        private void playVoice(String filePath) {
            // Starting playback marks the message as listened and hands it to ChatSessionManager
            // as unsaved; completion and error both set the body's state back to 0.
            VoicePlayer.getInstance().play(context, messageBody, new VoicePlayCallback() {
                @Override
                public void onStart(VoiceMessageBody body) {
                    message.mListened = true;
                    ChatSessionManager.getInstance().addUnsavedMessage(message);
                    messageBody.mFileState = 4;
                    handler.sendEmptyMessage(1);
                }

                @Override
                public void onComplete(VoiceMessageBody body) {
                    messageBody.mFileState = 0;
                    handler.sendEmptyMessage(1);
                }

                @Override
                public void onError(VoiceMessageBody body) {
                    messageBody.mFileState = 0;
                    handler.sendEmptyMessage(1);
                }
            });
        }

        private boolean isHostFinishing() {
            // A null context counts as finishing, so no state change or event happens without a
            // host.
            return context == null || ((Activity) context).isFinishing();
        }

        private void postPlayEvent() {
            if (!isHostFinishing()) {
                RxBusHelper.post(new IMMessageEvent(4, null));
            }
        }
    }
}
