/*
 * Shows a voice chat message whose bubble width follows the clip's duration and whose icon
 * reflects the audio file's state. initView inflates the outgoing or incoming layout from the
 * direction. setupCustomView then sets the unread marker, the duration text, the bubble width, a
 * playback click listener bound to the current message, and a loading, error, static or animated
 * icon.
 */
package tv.miroro.im.core.widget.message;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import tv.miroro.athena.R;
import tv.miroro.athena.model.messagebody.VoiceMessageBody;
import tv.miroro.im.core.utils.IMUtils;
import tv.miroro.im.core.utils.VoicePlayer;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;

/**
 * 语音消息显示
 */
@SuppressLint("ViewConstructor")
public class VoiceMessageRow extends BaseMessageRow {

    /**
     * 最长显示的语音消息的长度
     */
    private int maxVoiceWidth = mContext.getResources().getDimensionPixelSize(R.dimen.im_message_voice_max_length);
    /**
     * 语音长度显示的View，长度根据语音的长度来决定
     */
    private TextView voiceLengthText;
    /**
     * 语音是否是未读的标识
     */
    private TextView statusText;
    /**
     * 语音长度显示的View
     */
    private TextView durationText;
    /**
     * 播放语音的Icon的View
     */
    private ImageView voiceIcon;
    /**
     * 语音Container，设置点击事件
     */
    private LinearLayout voiceContainer;
    /**
     * 播放语音等待动画的View
     */
    private ProgressBar loadingProgress;

    public VoiceMessageRow(Context context, int direction) {
        super(context, direction);
    }

    @Override
    public void initView(int direction) {
        int layoutId = -1;
        // Direction 5 uses the outgoing layout and 6 the incoming one; any other direction
        // inflates nothing and leaves the view fields null.
        if (direction == 5) {
            layoutId = R.layout.im_item_message_voice_to;
        } else if (direction == 6) {
            layoutId = R.layout.im_item_message_voice_from;
        }

        if (layoutId != -1) {
            LayoutInflater.from(mContext).inflate(layoutId, this, true);
            mTime = findViewById(R.id.tv_time);
            mAvatar = findViewById(R.id.msg_image);
            mNickName = findViewById(R.id.tv_nickname);
            voiceLengthText = findViewById(R.id.tv_voice_length);
            statusText = findViewById(R.id.tv_msg_status);
            durationText = findViewById(R.id.tv_msg_duration);
            voiceIcon = findViewById(R.id.iv_msg_voice);
            voiceContainer = findViewById(R.id.ll_voice_container);
            loadingProgress = findViewById(R.id.pb_waiting);
            // The waiting spinner starts hidden; setupCustomView shows it only for file state 1.
            loadingProgress.setVisibility(View.GONE);
        }
    }

    @Override
    public void setupCustomView() {
        if (mMessage == null) {
            return;
        }

        // Own messages (direction 1) never show the unread marker; all others show it until the
        // clip has been listened to.
        if (mMessage.mMsgDirect == 1) {
            statusText.setVisibility(GONE);
        } else {
            statusText.setVisibility(mMessage.mListened ? GONE : VISIBLE);
        }

        VoiceMessageBody voiceBody = (VoiceMessageBody) mMessage.mMessageBody;
        int duration = voiceBody.mDuration;
        durationText.setText(IMUtils.getVoiceLengthText(getContext(), duration));

        // width grows with the duration up to 15, then stays at the maximum
        int voiceLength;
        // Example: with a maximum of 300 px, duration 6 gives 6 / 15 × 300 = 120 px. Duration 0
        // gives a zero-width bar, and 15 or more gives the full 300 px.
        if (duration < 15) {
            voiceLength = (int) (duration * 1.0 / 15 * maxVoiceWidth);
        } else {
            voiceLength = maxVoiceWidth;
        }
        ViewGroup.LayoutParams layoutParams = voiceLengthText.getLayoutParams();
        layoutParams.width = voiceLength;
        voiceLengthText.setLayoutParams(layoutParams);

        // A new listener is created on every bind, so a click plays the message shown now and not
        // one bound earlier.
        VoicePlayer.VoicePlayClickListener voiceListener = new VoicePlayer.VoicePlayClickListener(mContext, mMessage);
        voiceContainer.setOnClickListener(voiceListener);

        int fileState = voiceBody.mFileState;
        // State 1 shows only the spinner, 3 the static frame for the message's direction, 2 the
        // network error icon and 4 the playing animation; any other state stops an animation and
        // returns to the static frame.
        if (fileState == 1) {
            loadingProgress.setVisibility(View.VISIBLE);
            voiceIcon.setVisibility(View.GONE);
        } else if (fileState == 3) {
            loadingProgress.setVisibility(View.GONE);
            voiceIcon.setVisibility(View.VISIBLE);
            if (mMessage.mMsgDirect == 2) {
                voiceIcon.setImageResource(R.drawable.im_chatfrom_voice_playing03);
            } else {
                voiceIcon.setImageResource(R.drawable.im_chatto_voice_playing03);
            }
        } else if (fileState == 2) {
            loadingProgress.setVisibility(View.GONE);
            voiceIcon.setVisibility(View.VISIBLE);
            voiceIcon.setImageResource(R.drawable.im_net_error);
        } else if (fileState == 4) {
            loadingProgress.setVisibility(View.GONE);
            voiceIcon.setVisibility(View.VISIBLE);

            if (mMessage.mMsgDirect == 2) {
                voiceIcon.setImageResource(R.drawable.im_animation_voice_from);
            } else {
                voiceIcon.setImageResource(R.drawable.im_animation_voice_to);
            }

            // Starting the animation is posted to the view's message queue instead of being done
            // inline, and it goes ahead only if the icon still exists and holds an
            // AnimationDrawable.
            post(() -> {
                if (voiceIcon != null) {
                    Drawable drawable = voiceIcon.getDrawable();
                    if (drawable instanceof AnimationDrawable) {
                        ((AnimationDrawable) drawable).start();
                    }
                }
            });
        } else {
            loadingProgress.setVisibility(View.GONE);
            voiceIcon.setVisibility(View.VISIBLE);
            // The current drawable may still be the animation from an earlier state-4 bind, so it
            // is stopped before the static image replaces it.
            Drawable drawable = voiceIcon.getDrawable();
            if (drawable instanceof AnimationDrawable) {
                ((AnimationDrawable) drawable).stop();
            }
            if (mMessage.mMsgDirect == 2) {
                voiceIcon.setImageResource(R.drawable.im_chatfrom_voice_playing03);
            } else {
                voiceIcon.setImageResource(R.drawable.im_chatto_voice_playing03);
            }
        }
    }
}
