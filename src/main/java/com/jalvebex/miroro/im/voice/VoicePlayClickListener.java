/*
 * Handles taps on a voice chat message. A tap on the clip that is playing stops it. Any other tap
 * plays the clip's local file from ImUtils.getVoiceFilePath through the shared VoicePlayer,
 * downloading it first to a .tmp file that is renamed into place. Each change writes a numeric
 * state into the message's AudioContent and sends MSG_UPDATE_STATE to the handler, which posts bus
 * event 22 while the activity is not finishing so views can redraw. The downloading flag makes
 * this listener ignore taps until its download ends.
 */
package com.jalvebex.miroro.im.voice;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.jalvebex.miroro.base.bus.events.BusEvent;
import com.jalvebex.miroro.im.model.ChatMessage;
import com.jalvebex.miroro.im.message.content.AudioContent;
import com.jalvebex.miroro.im.session.ChatSessionManager;
import com.jalvebex.miroro.parser.ApiClient;

import java.io.File;
import java.io.IOException;

import tv.miroro.zues.MessageHandler;
import tv.miroro.zues.bus.RxBusHelper;
import tv.miroro.zues.utils.Logger;

/**
 * 语音消息的点击播放
 */
public class VoicePlayClickListener implements View.OnClickListener
{
    private ChatMessage message;
    /**
     * Set from message.content on each play attempt; the download and playback callbacks write its
     * state.
     */
    private AudioContent voiceContent;
    private Context context;
    /**
     * Set by the download start callback and cleared on success, failure or a thrown exception.
     */
    private boolean downloading = false;

    public VoicePlayClickListener(Context context, ChatMessage message)
    {
        this.context = context;
        this.message = message;
    }

    @Override
    public void onClick(View view)
    {
        if (message == null || downloading) {
            return;
        }
    
        //若当前状态为正在播放，则停止播放
        if (VoicePlayer.getInstance().isPlaying()) {
            AudioContent currentVoice = VoicePlayer.getInstance().getCurrentVoice();
            // The content is cast to AudioContent, so this listener must only be attached to voice
            // messages.
            AudioContent clickingVoice = (AudioContent) message.content;
            if (currentVoice != null) {
                // The interrupted clip's state is reset to 0 before stopping, so its view no
                // longer shows it as playing.
                currentVoice.state = 0;
            }
            VoicePlayer.getInstance().stop();
            //若点击的消息是正在播放的消息，则在停止播放后返回，不再进行后续操作
            if (currentVoice.url.equals(clickingVoice.url)) {
                handler.sendEmptyMessage(MSG_UPDATE_STATE);
                return;
            }
        }

        //播放语音
        voiceContent = (AudioContent) message.content;
        String voicePath = ImUtils.getVoiceFilePath(context, voiceContent.url);
        final File target = new File(voicePath);
        if (target.exists()) {
            playFile(voicePath);
        } else {
            //去下载远程语音文件
            File tmpFile = new File(voicePath + ".tmp");
            // A leftover partial file from an earlier attempt is removed and an empty one created;
            // if creation fails, the exception is printed and the download still starts.
            if (tmpFile.exists()) {
                tmpFile.delete();
            }
            try {
                tmpFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                ApiClient.getInstance().download(voiceContent.url, tmpFile, new ApiClient.DownloadCallback()
                {
                    @Override
                    public void onStart()
                    {
                        Logger.debug("VoicePlayClickListener", "donwload start");
                        downloading = true;
                        voiceContent.state = 1;
                        handler.sendEmptyMessage(MSG_UPDATE_STATE);
                    }

                    @Override
                    public void onProgress(int progress)
                    {

                    }

                    @Override
                    public void onSuccess(File tempFile)
                    {
                        if (!isContextGone()) {
                            Logger.debug("VoicePlayClickListener", "donwload success");
                            // The finished download is renamed to the final path that VoicePlayer
                            // resolves from the same URL. If another clip started in the meantime,
                            // the file is kept and only the state is refreshed, so that clip keeps
                            // playing.
                            tempFile.renameTo(target);
                            downloading = false;
                            voiceContent.state = 3;
                            if (!VoicePlayer.getInstance().isPlaying()) {
                                playFile(target.getAbsolutePath());
                            } else {
                                handler.sendEmptyMessage(MSG_UPDATE_STATE);
                            }

                        }
                    }

                    @Override
                    public void onFailure()
                    {
                        if (!isContextGone()) {
                            Logger.debug("VoicePlayClickListener", "donwload fail");
                            downloading = false;
                            voiceContent.state = 2;
                            handler.sendEmptyMessage(MSG_UPDATE_STATE);
                        }
                    }
                });

            } catch (Exception e) {
                // An exception thrown by the download call itself is handled like onFailure.
                e.printStackTrace();
                downloading = false;
                voiceContent.state = 2;
                handler.sendEmptyMessage(MSG_UPDATE_STATE);
                Logger.error("VoicePlayClickListener", "download " + voiceContent.url + " fail: " + e.toString());
            }
        }

    }

    private void playFile(String voicePath)
    {
        VoicePlayer.getInstance().play(context, voiceContent, new VoicePlayer.VoicePlayListener()
        {
            @Override
            public void onPlayStart(AudioContent voiceContent)
            {
                // Playback start sets isSelf on the message and saves it through
                // ChatSessionManager before the state changes to 4.
                VoicePlayClickListener.this.message.isSelf = true;
                ChatSessionManager.getInstance().updateMessage(VoicePlayClickListener.this.message);
                VoicePlayClickListener.this.voiceContent.state = 4;
                handler.sendEmptyMessage(MSG_UPDATE_STATE);
            }

            @Override
            public void onPlayComplete(AudioContent voiceContent)
            {
                VoicePlayClickListener.this.voiceContent.state = 0;
                handler.sendEmptyMessage(MSG_UPDATE_STATE);
            }

            @Override
            public void onPlayError(AudioContent voiceContent)
            {
                VoicePlayClickListener.this.voiceContent.state = 0;
                handler.sendEmptyMessage(MSG_UPDATE_STATE);
            }
        });
    }

    private boolean isContextGone()
    {
        // The context is cast to Activity, so the listener must be built with an Activity context.
        return context == null || ((Activity) context).isFinishing();
    }

    /**
     * Every state change goes through this handler, whose callback turns MSG_UPDATE_STATE into
     * postPlayEvent and ignores all other codes.
     */
    private MessageHandler handler = new MessageHandler(new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message msg)
        {
            switch (msg.what) {
                case MSG_UPDATE_STATE:
                    postPlayEvent();
                    break;
                default:
                    break;
            }

            return false;
        }
    });

    private static final int MSG_UPDATE_STATE = 1;

    private void postPlayEvent()
    {
        if (!isContextGone()) {
            RxBusHelper.sendEvent(new BusEvent(22, null));
        }
    }
}
