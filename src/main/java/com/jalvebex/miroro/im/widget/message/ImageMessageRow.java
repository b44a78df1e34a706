/*
 * Row for picture and emoji messages. layoutType 3 or 4 selects the layout and the isFromSelf flag
 * passed to EmojiManager. updateContent reads ButtonContent and loads either the picture URL or an
 * emoji drawable. For type "2" the emoji result is cached on the content object through state,
 * drawableId and resultDrawableId, so later binds reuse it instead of measuring again.
 */
package com.jalvebex.miroro.im.widget.message;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.base.bus.events.BusEvent;
import com.jalvebex.miroro.im.message.content.ButtonContent;
import com.jalvebex.miroro.parser.ApiClient;

import tv.miroro.zues.bus.RxBusHelper;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.widget.emoji.EmojiManager;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;

/**
 * 表情消息
 */
public class ImageMessageRow extends BaseMessageRow {

    private View contentView;
    private FrescoThumbnailView imageView;
    /**
     * Has no initializer on purpose: initLayout sets it during the super constructor, and an
     * initializer would reset it afterwards.
     */
    private boolean isFromSelf;

    public ImageMessageRow(Context context, int layoutType) {
        super(context, layoutType);
    }

    @Override
    public void initLayout(int layoutType) {
        int layoutId = -1;
        // Type 3 inflates the "to" layout with isFromSelf false, and type 4 the "from" layout with
        // true. Any other type inflates nothing and leaves every view null.
        if (layoutType == 3) {
            layoutId = R.layout.im_item_message_image_to;
            isFromSelf = false;
        } else if (layoutType == 4) {
            layoutId = R.layout.im_item_message_image_from;
            isFromSelf = true;
        }
        if (layoutId != -1) {
            LayoutInflater.from(context).inflate(layoutId, this, true);
            timeView = (TextView) findViewById(R.id.tv_time);
            avatarView = (FrescoThumbnailView) findViewById(R.id.msg_image);
            nicknameView = (TextView) findViewById(R.id.tv_nickname);
            imageView = (FrescoThumbnailView) findViewById(R.id.msg_content);
            imageView.setAnimated(true);
            contentView = findViewById(R.id.ll_content);
        }
    }

    @Override
    public void updateContent() {
        if (null == message) {
            return;
        }
        // The cast assumes the message content is a ButtonContent. An empty type leaves the row
        // visible with no image loaded.
        final ButtonContent content = (ButtonContent) message.content;
        contentView.setVisibility(View.VISIBLE);
        avatarView.setVisibility(View.VISIBLE);

        String type = content.type;
        if (StringUtils.isEmpty(type)) {
            return;
        }
        // A picture loads from its URL; of the emoji, only types "1" and "2" load an image.
        if (type.equals(ButtonContent.TYPE_IMAGE)) {
            imageView.loadImage(ApiClient.absolute(content.url), R.drawable.default_live_small);
        } else if (type.equals("1") || type.equals("2")) {
            if (type.equals("2")) {
                // state 0 means not measured yet, 1 shows drawableId while resultDrawableId is
                // kept, and 2 shows resultDrawableId.
                if (content.state == 0) {
                    EmojiManager.LoadListener listener = null;
                    if (!StringUtils.isEmpty(content.resultId)) {
                        // With a resultId, EmojiManager's finish callback moves the content to
                        // state 2 and posts BusEvent 22. The next bind then loads
                        // resultDrawableId.
                        listener = new EmojiManager.LoadListener() {
                            @Override
                            public void onFinished() {
                                content.state = 2;
                                RxBusHelper.sendEvent(new BusEvent(22, null));
                            }
                        };
                    }
                    int[] emoji = EmojiManager.getInstance().measureEmoji(context, content.text, content.resultId, listener, isFromSelf);
                    if (emoji != null) {
                        // emoji[0] is shown now and stored as drawableId, while emoji[1] is kept
                        // as the result drawable for state 2.
                        imageView.loadResource(emoji[0]);
                        content.state = 1;
                        content.resultDrawableId = emoji[1];
                        content.drawableId = emoji[0];
                    } else {
                        // An unmeasurable emoji goes straight to state 2 with the unsupported
                        // drawable in both slots, so later binds skip measuring.
                        content.state = 2;
                        content.resultDrawableId = R.drawable.unsupport_emoji;
                        content.drawableId = R.drawable.unsupport_emoji;
                        imageView.loadResource(R.drawable.unsupport_emoji);
                    }
                } else if (content.state == 1) {
                    imageView.loadResource(content.drawableId);
                } else if (content.state == 2) {
                    imageView.loadResource(content.resultDrawableId);
                }
            } else {
                // Type "1" is measured on every bind, with no listener and nothing cached on the
                // content.
                int[] emoji = EmojiManager.getInstance().measureEmoji(context, content.text, content.resultId, null, isFromSelf);
                if (emoji != null) {
                    imageView.loadResource(emoji[0]);
                } else {
                    imageView.loadResource(R.drawable.unsupport_emoji);
                }
            }
        }
    }

}
