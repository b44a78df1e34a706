/*
 * Shows a text chat message, either as a notice in the time view or as a bubble of emoji or rich
 * text that offers copy and report on a long press. initView picks the layout from the direction,
 * and setupCustomView fills it from the message body. The row also serves as Drawable.Callback, so
 * the emoji drawables it creates can redraw and animate inside contentText.
 */
package tv.miroro.im.core.widget.message;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.span.SimpleDraweeSpanTextView;

import tv.miroro.athena.R;
import tv.miroro.athena.model.event.IMCopyReportEvent;
import tv.miroro.athena.model.messagebody.TextMessageBody;
import tv.miroro.zues.widget.emoji.EmojiManager;
import tv.miroro.zues.bus.RxBusHelper;
import tv.miroro.zues.toolkit.richtext.RichTextHelper;
import tv.miroro.zues.utils.Utils;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;
import com.jalvebex.miroro.widget.spanny.Spanny;

/**
 * 文本消息显示
 */
@SuppressLint("ViewConstructor")
public class TextMessageRow extends BaseMessageRow implements Drawable.Callback, View.OnLongClickListener {

    public static final int DEFAULT_TEXT_SIZE = 14;

    private View contentLayout;
    private SimpleDraweeSpanTextView contentText;

    public TextMessageRow(Context context, int direction) {
        super(context, direction);
    }

    @Override
    public void initView(int direction) {
        // Directions 1 and 10 use the outgoing layout and 2 the incoming one; any other direction
        // inflates nothing and leaves every view field null.
        int layoutId = -1;
        if (direction == 1 || direction == 10) {
            layoutId = R.layout.im_item_message_text_to;
        } else if (direction == 2) {
            layoutId = R.layout.im_item_message_text_from;
        }

        if (layoutId != -1) {
            LayoutInflater.from(mContext).inflate(layoutId, this, true);
            mTime = findViewById(R.id.tv_time);
            mAvatar = findViewById(R.id.msg_image);
            mNickName = findViewById(R.id.tv_nickname);
            contentText = findViewById(R.id.msg_content);
            contentLayout = findViewById(R.id.ll_content);
        }
    }

    @Override
    public void setupCustomView() {
        if (mMessage != null) {
            TextMessageBody textBody = (TextMessageBody) mMessage.mMessageBody;
            // type 6 is shown as a plain notice in the time view
            if (mMessage.mMsgType == 6) {
                contentLayout.setVisibility(View.GONE);
                mAvatar.setVisibility(View.GONE);
                mTime.setVisibility(View.VISIBLE);
                mTime.setText(textBody.mText);
            } else {
                contentLayout.setVisibility(View.VISIBLE);
                mAvatar.setVisibility(View.VISIBLE);

                // An empty list, or a list holding a single entry of type -1, is treated as plain
                // text: it goes through the emoji manager at the view's own pixel text size, with
                // this row as the drawables' callback. Otherwise the entries are rendered by
                // RichTextHelper at DEFAULT_TEXT_SIZE in black.
                if (Utils.isEmpty(textBody.mRichTextList) || (textBody.mRichTextList.size() == 1 && textBody.mRichTextList.get(0).mType == -1)) {
                    contentText.setText(EmojiManager.getInstance().createSpannable(mContext, textBody.mText, (int) contentText.getTextSize(), this));
                } else {
                    Spanny richText = new Spanny();
                    RichTextHelper.append(mContext, richText, textBody.mRichTextList, DEFAULT_TEXT_SIZE, ContextCompat.getColor(mContext, R.color.im_kas_black), contentText);
                    contentText.setText(richText);
                }
            }
        }
    }

    @Override
    public void invalidateDrawable(Drawable drawable) {
        // A drawable reporting a change only needs contentText, which shows it, to redraw; the
        // null checks cover a direction that inflated no layout.
        if (contentText != null) {
            contentText.invalidate();
        }
    }

    @Override
    public void scheduleDrawable(Drawable who, Runnable what, long when) {
        if (contentText != null) {
            // The value of when is an absolute uptime, so it is turned into a delay: a frame due
            // at now plus 100 ms is posted 100 ms later.
            contentText.postDelayed(what, when - SystemClock.uptimeMillis());
        }
    }

    @Override
    public void unscheduleDrawable(Drawable who, Runnable what) {
        if (contentText != null) {
            contentText.removeCallbacks(what);
        }
    }

    @Override
    protected void setupBaseListeners() {
        super.setupBaseListeners();
        // Needs contentText, so this relies on initView having inflated a layout for the row's
        // direction.
        contentText.setOnLongClickListener(this);
    }

    @Override
    public boolean onLongClick(View v) {
        // Incoming messages (direction 2) post event 101 and all others post 100; returning true
        // consumes the long press, so no click follows it.
        if (mMessage.mMsgDirect == 2) {
            //自己可以拷贝和举报别人的消息
            RxBusHelper.post(new IMCopyReportEvent(101, contentText, mMessage.mFrom.mId));
        } else {
            //别人只能拷贝自己的消息
            RxBusHelper.post(new IMCopyReportEvent(100, contentText, mMessage.mFrom.mId));
        }
        return true;
    }
}
