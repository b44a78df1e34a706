/*
 * Message row that shows an emoji either as a fixed image or, for type "2", as an animation
 * followed by a result image. initView picks the sent or received layout from the row type and
 * records which side it is on. setupCustomView reads the EmojiMessageBody and asks EmojiManager
 * for drawable ids. Progress of a type "2" emoji is kept on the message body itself, so a row
 * drawn again for the same message shows the current stage instead of replaying from the start.
 */
package tv.miroro.athena.widget.message;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import tv.miroro.athena.R;
import tv.miroro.athena.model.event.IMMessageEvent;
import tv.miroro.athena.model.messagebody.EmojiMessageBody;
import tv.miroro.zues.widget.emoji.EmojiManager;
import tv.miroro.zues.bus.RxBusHelper;
import tv.miroro.zues.utils.Utils;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;

@SuppressLint("ViewConstructor")
public class EmojiMessageRow extends BaseMessageRow {

    private FrescoThumbnailView emojiContent;
    private View contentLayout;
    /**
     * Set in initView while the superclass constructor runs; it has no initializer, so that value
     * is not overwritten afterwards.
     */
    private boolean isReceived;

    public EmojiMessageRow(Context context, int type) {
        super(context, type);
    }

    @Override
    public void initView(int type) {
        // Type 3 is the sent layout and type 4 the received one; any other type inflates nothing
        // and leaves the views unassigned.
        int layout = -1;
        if (type == 3) {
            layout = R.layout.im_item_message_emoji_to;
            isReceived = false;

        } else if (type == 4) {
            layout = R.layout.im_item_message_emoji_from;
            isReceived = true;
        }

        if (layout != -1) {
            LayoutInflater.from(mContext).inflate(layout, this, true);
            mTime = findViewById(R.id.tv_time);
            mAvatar = findViewById(R.id.msg_image);
            mNickName = findViewById(R.id.tv_nickname);
            emojiContent = findViewById(R.id.msg_content);
            emojiContent.setAnimated(true);
            contentLayout = findViewById(R.id.ll_content);
        }
    }

    @Override
    public void setupCustomView() {
        if (mMessage == null) {
            return;
        }
        EmojiMessageBody msgBody = (EmojiMessageBody) mMessage.mMessageBody;
        contentLayout.setVisibility(VISIBLE);
        mAvatar.setVisibility(VISIBLE);
        String type = msgBody.mType;
        // Only types "1" and "2" are drawn. An empty or other type shows the unsupported emoji.
        if (Utils.isEmpty(type) || !type.equals("1") && !type.equals("2")) {
            emojiContent.loadResource(R.drawable.im_unsupport_emoji);
            return;
        }
        if (type.equals("2")) {
            // States: 0 = not played yet, 1 = playing, 2 = showing the result
            if (msgBody.mState == 0) {
                // A listener is passed only when there is a result id to reveal. When loading
                // finishes, the body moves to state 2 and an IMMessageEvent is posted on the
                // RxBus.
                EmojiManager.LoadListener listener = null;
                if (!Utils.isEmpty(msgBody.mResultId)) {
                    listener = new EmojiManager.LoadListener() {
                        @Override
                        public void onFinished() {
                            msgBody.mState = 2;
                            RxBusHelper.post(new IMMessageEvent(4, null));
                        }
                    };
                }
                int[] imagIds = EmojiManager.getInstance().measureEmoji(mContext, msgBody.mText,
                        msgBody.mResultId, listener, isReceived);
                // Index 0 is the drawable shown first and index 1 is the result. Both are stored
                // on the message body, so later binds in state 1 or 2 reload them without asking
                // EmojiManager again.
                if (imagIds != null) {
                    emojiContent.loadResource(imagIds[0]);
                    msgBody.mState = 1;
                    msgBody.mResultDrawableId = imagIds[1];
                    msgBody.mDrawableId = imagIds[0];
                } else {
                    msgBody.mState = 2;
                    msgBody.mResultDrawableId = R.drawable.im_unsupport_emoji;
                    msgBody.mDrawableId = R.drawable.im_unsupport_emoji;
                    emojiContent.loadResource(R.drawable.im_unsupport_emoji);
                }
            } else if (msgBody.mState == 1) {
                emojiContent.loadResource(msgBody.mDrawableId);
            } else if (msgBody.mState == 2) {
                emojiContent.loadResource(msgBody.mResultDrawableId);
            }
        } else {
            int[] imagIds = EmojiManager.getInstance().measureEmoji(mContext, msgBody.mText,
                    msgBody.mResultId, null, isReceived);
            if (imagIds != null) {
                emojiContent.loadResource(imagIds[0]);
            } else {
                emojiContent.loadResource(R.drawable.im_unsupport_emoji);
            }
        }
    }
}
