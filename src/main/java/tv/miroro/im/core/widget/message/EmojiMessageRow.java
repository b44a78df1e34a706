/*
 * Shows an emoji message as a single image, in an incoming or outgoing layout chosen by view type.
 * Type "1" bodies are resolved through EmojiManager on every bind. Type "2" bodies are resolved
 * once, and the chosen drawables and a state value are written back onto the message body so later
 * binds of the same message reuse them. A type "2" emoji with a result id can also finish later
 * and switch to its result drawable.
 */
package tv.miroro.im.core.widget.message;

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

    private FrescoThumbnailView emojiView;

    private View contentLayout;
    private boolean isFromOther;

    public EmojiMessageRow(Context context, int viewType) {
        super(context, viewType);
    }

    @Override
    public void initView(int viewType) {
        // viewType 3 selects the outgoing layout and 4 the incoming one; any other value inflates
        // nothing and leaves every view, including the inherited ones, null.
        int resourceId = -1;
        if (viewType == 3) {
            resourceId = R.layout.im_item_message_emoji_to;
            isFromOther = false;
        } else if (viewType == 4) {
            resourceId = R.layout.im_item_message_emoji_from;
            isFromOther = true;
        }

        if (resourceId != -1) {
            LayoutInflater.from(mContext).inflate(resourceId, this, true);
            mTime = (TextView) findViewById(R.id.tv_time);
            mAvatar = (FrescoThumbnailView) findViewById(R.id.msg_image);
            mNickName = (TextView) findViewById(R.id.tv_nickname);
            emojiView = (FrescoThumbnailView) findViewById(R.id.msg_content);
            emojiView.setAnimated(true);
            contentLayout = findViewById(R.id.ll_content);
        }
    }

    @Override
    public void setupCustomView() {
        if (mMessage != null) {
            // The message body must be an EmojiMessageBody or this cast throws.
            final EmojiMessageBody emojiMessageBody = (EmojiMessageBody) mMessage.mMessageBody;
            contentLayout.setVisibility(VISIBLE);
            mAvatar.setVisibility(VISIBLE);

            String type = emojiMessageBody.mType;

            // An empty type, or a type other than "1" or "2", shows the unsupported emoji.
            if (!Utils.isEmpty(type)) {
                if (type.equals("1") || type.equals("2")) {
                    // type "2" keeps its resolved drawables and state on the message body
                    if (type.equals("2")) {
                        // State as used here: 0 means not yet measured, 1 showing the measured
                        // drawable, 2 showing the result drawable or the fallback. Any other value
                        // loads nothing, so a reused row keeps its previous image.
                        if (emojiMessageBody.mState == 0) {
                            EmojiManager.LoadListener listener = null;
                            // A listener exists only when the body has a result id; without one a
                            // successful measure leaves the state at 1.
                            if (!Utils.isEmpty(emojiMessageBody.mResultId)) {
                                listener = new EmojiManager.LoadListener() {
                                    @Override
                                    public void onFinished() {
                                        // Marks the body finished and posts an IMMessageEvent on
                                        // the bus; the next bind in state 2 loads
                                        // mResultDrawableId.
                                        emojiMessageBody.mState = 2;
                                        RxBusHelper.post(new IMMessageEvent(4, null));
                                    }
                                };
                            }
                            // A non-null result holds the drawable to show now at index 0 and the
                            // result drawable at index 1; null means the emoji could not be
                            // resolved.
                            int[] resourceData = EmojiManager.getInstance().measureEmoji(mContext, emojiMessageBody.mText, emojiMessageBody.mResultId, listener, isFromOther);
                            if (resourceData != null) {
                                emojiView.loadResource(resourceData[0]);

                                emojiMessageBody.mState = 1;
                                emojiMessageBody.mResultDrawableId = resourceData[1];
                                emojiMessageBody.mDrawableId = resourceData[0];
                            } else {
                                // A failed measure is stored as state 2 with the fallback in both
                                // slots, so later binds show it without measuring again.
                                emojiMessageBody.mState = 2;
                                emojiMessageBody.mResultDrawableId = R.drawable.im_unsupport_emoji;
                                emojiMessageBody.mDrawableId = R.drawable.im_unsupport_emoji;
                                emojiView.loadResource(R.drawable.im_unsupport_emoji);
                            }
                        } else if (emojiMessageBody.mState == 1) {
                            emojiView.loadResource(emojiMessageBody.mDrawableId);
                        } else if (emojiMessageBody.mState == 2) {
                            emojiView.loadResource(emojiMessageBody.mResultDrawableId);
                        }
                    } else {
                        // Type "1" is measured on every bind with no listener and nothing stored
                        // on the body, and only index 0 of the result is used.
                        final int[] result = EmojiManager.getInstance().measureEmoji(mContext, emojiMessageBody.mText, emojiMessageBody.mResultId, null, isFromOther);
                        if (result != null) {
                            emojiView.loadResource(result[0]);
                        } else {
                            emojiView.loadResource(R.drawable.im_unsupport_emoji);
                        }
                    }
                } else {
                    emojiView.loadResource(R.drawable.im_unsupport_emoji);
                }
            } else {
                emojiView.loadResource(R.drawable.im_unsupport_emoji);
            }
        }
    }

}
