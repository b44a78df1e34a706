/*
 * Shows a voice message as a bar whose width grows with its duration, with a duration label, an
 * optional status marker and an icon for the playback state. updateContent reads the audio
 * content's duration and state on every bind. It resizes the bar and installs a fresh
 * VoicePlayClickListener on the container. It then sets the icon for one of five state branches,
 * starting or stopping the frame animation as needed. Each branch sets the visibility of both the
 * progress bar and the icon, so a reused row carries no stale state.
 */
package com.jalvebex.miroro.im.widget.message;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.im.message.content.AudioContent;
import com.jalvebex.miroro.im.voice.ImUtils;
import com.jalvebex.miroro.im.voice.VoicePlayClickListener;

import tv.miroro.zues.widget.fresco.FrescoThumbnailView;

/**
 * 消息-语音
 */

public class VoiceMessageRow extends BaseMessageRow {

    private LinearLayout voiceContainer;
    private TextView voiceLengthView;
    private ProgressBar loadingBar;
    private ImageView voiceIcon;
    private TextView statusView;
    private TextView durationView;

    /**
     * Evaluated once per row, after the BaseMessageRow constructor has run, so it reads context as
     * that constructor left it.
     */
    private int maxVoiceWidth = context.getResources().getDimensionPixelSize(R.dimen.im_message_voice_max_length);

    public VoiceMessageRow(Context context, int position) {
        super(context, position);
    }

    @Override
    public void initLayout(int viewType) {
        int layoutId = -1;
        if (viewType == 5) {
            layoutId = R.layout.im_item_message_voice_to;
        } else if (viewType == 6) {
            layoutId = R.layout.im_item_message_voice_from;
        }

        if (layoutId != -1) {
            LayoutInflater.from(context).inflate(layoutId, this, true);
            timeView = (TextView) findViewById(R.id.tv_time);
            avatarView = (FrescoThumbnailView) findViewById(R.id.msg_image);
            nicknameView = (TextView) findViewById(R.id.tv_nickname);
            voiceLengthView = (TextView) findViewById(R.id.tv_voice_length);
            statusView = (TextView) findViewById(R.id.tv_msg_status);
            durationView = (TextView) findViewById(R.id.tv_msg_duration);
            voiceIcon = (ImageView) findViewById(R.id.iv_msg_voice);
            voiceContainer = (LinearLayout) findViewById(R.id.ll_voice_container);
            loadingBar = (ProgressBar) findViewById(R.id.pb_waiting);

            // Hidden at inflate time; afterwards only playback state 1 shows it.
            loadingBar.setVisibility(GONE);
        }
    }

    @Override
    public void updateContent() {
        if (message != null) {
            // Type 1 never shows the status marker; other types show it only for messages not sent
            // by the current user.
            if (message.type == 1) {
                statusView.setVisibility(GONE);
            } else {
                statusView.setVisibility(message.isSelf ? GONE : VISIBLE);
            }
            AudioContent content = (AudioContent) message.content;
            int voiceLength = content.duration;
            durationView.setText(ImUtils.formatVoiceDuration(getContext(), voiceLength));

            int lengthWidth;
            // Width scales linearly up to 15 seconds: 6 seconds gives 6 / 15 = 0.4, so 120 px when
            // the maximum is 300 px, and anything from 15 seconds up gets the full maximum.
            if (voiceLength < 15) {
                double percent = voiceLength * 1.0 / 15.0;
                lengthWidth = (int) (percent * maxVoiceWidth);
            } else {
                lengthWidth = maxVoiceWidth;
            }

            ViewGroup.LayoutParams params = voiceLengthView.getLayoutParams();
            params.width = lengthWidth;
            voiceLengthView.setLayoutParams(params);
            // set playing status
            final VoicePlayClickListener listener = new VoicePlayClickListener(context, message);
            voiceContainer.setOnClickListener(listener);
            int playState = content.state;
            // State 1 shows the spinner instead of the icon, 2 shows a network error icon, and 3
            // shows the static final frame in the direction's style.
            if (playState == 1) {
                loadingBar.setVisibility(VISIBLE);
                voiceIcon.setVisibility(GONE);
            } else if (playState == 3) {
                loadingBar.setVisibility(GONE);
                voiceIcon.setVisibility(VISIBLE);
                if (message.type == 2) {
                    voiceIcon.setImageResource(R.drawable.im_chatfrom_voice_playing03);
                } else {
                    voiceIcon.setImageResource(R.drawable.im_chatto_voice_playing03);
                }
            } else if (playState == 2) {
                loadingBar.setVisibility(GONE);
                voiceIcon.setVisibility(VISIBLE);
                voiceIcon.setImageResource(R.drawable.im_net_error);
            } else if (playState == 4) {
                loadingBar.setVisibility(GONE);
                voiceIcon.setVisibility(VISIBLE);
                if (message.type == 2) {
                    voiceIcon.setImageResource(R.drawable.im_animation_voice_from);
                } else {
                    voiceIcon.setImageResource(R.drawable.im_animation_voice_to);
                }

                // The animation is started in a posted runnable rather than directly, after the
                // new image resource has been set.
                post(new Runnable() {
                    @Override
                    public void run() {
                        Drawable drawable = voiceIcon.getDrawable();
                        if (drawable != null && drawable instanceof AnimationDrawable) {
                            ((AnimationDrawable) drawable).start();
                        }
                    }
                });
            } else {
                // Any other state stops a running animation before resetting to the static frame,
                // so a row that stops playing does not keep animating.
                loadingBar.setVisibility(GONE);
                voiceIcon.setVisibility(VISIBLE);
                Drawable drawable = voiceIcon.getDrawable();
                if (drawable != null && drawable instanceof AnimationDrawable) {
                    ((AnimationDrawable) drawable).stop();
                }

                if (message.type == 2) {
                    voiceIcon.setImageResource(R.drawable.im_chatfrom_voice_playing03);
                } else {
                    voiceIcon.setImageResource(R.drawable.im_chatto_voice_playing03);
                }
            }
        }
    }
}
