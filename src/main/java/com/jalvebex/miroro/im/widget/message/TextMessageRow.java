/*
 * Displays a text chat message either as a bubble with avatar or, for category 6, as a centred
 * line in the time view. Plain text goes through the emoji manager, while structured segments go
 * through the segment parser. The row acts as the Drawable.Callback for emoji drawables,
 * forwarding redraw and scheduling requests to the content view. A long press posts a bus event
 * that carries the content view, with a code chosen by message direction.
 */
package com.jalvebex.miroro.im.widget.message;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.base.bus.events.BusEvent;
import com.jalvebex.miroro.im.message.content.TextContent;

import tv.miroro.zues.bus.RxBusHelper;
import tv.miroro.zues.toolkit.richtext.SegmentParser;
import tv.miroro.zues.utils.StringUtils;
import com.jalvebex.miroro.widget.spanny.Spanny;
import com.facebook.drawee.span.SimpleDraweeSpanTextView;
import tv.miroro.zues.widget.emoji.EmojiManager;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;

/**
 * 消息-文本
 */

public class TextMessageRow extends BaseMessageRow implements Drawable.Callback, View.OnLongClickListener {

    private SimpleDraweeSpanTextView contentView;
    private View contentLayout;

    public TextMessageRow(Context context, int position) {
        super(context, position);
    }

    @Override
    public void initLayout(int viewType) {
        int layoutId = -1;
        // Types 1 and 10 share the outgoing layout and 2 uses the incoming one; any other type
        // inflates nothing, leaving contentView null for updateContent and setupListeners.
        if (viewType == 1 || viewType == 10) {
            layoutId = R.layout.im_item_message_text_to;
        } else if (viewType == 2) {
            layoutId = R.layout.im_item_message_text_from;
        }

        if (layoutId != -1) {
            LayoutInflater.from(context).inflate(layoutId, this, true);
            timeView = (TextView) findViewById(R.id.tv_time);
            avatarView = (FrescoThumbnailView) findViewById(R.id.msg_image);
            nicknameView = (TextView) findViewById(R.id.tv_nickname);
            contentView = (SimpleDraweeSpanTextView) findViewById(R.id.msg_content);
            contentLayout = findViewById(R.id.ll_content);
        }
    }

    @Override
    public void updateContent() {
        if (message != null) {
            TextContent content = (TextContent) message.content;
            // Category 6 is shown as a centred line in the time view, with no bubble or avatar.
            // Both branches set visibility explicitly, so a reused row switching between the two
            // forms displays correctly.
            if (message.category == 6) {
                contentLayout.setVisibility(GONE);
                avatarView.setVisibility(GONE);
                timeView.setVisibility(VISIBLE);
                timeView.setText(content.text);
            } else {
                contentLayout.setVisibility(VISIBLE);
                avatarView.setVisibility(VISIBLE);
                // A single segment of type -1 is handled like no segments at all, as plain text
                // with emoji, sized to the view's current text size.
                if (StringUtils.isEmpty(content.segments) || (content.segments.size() == 1 && content.segments.get(0).type == -1)) {
                    contentView.setText(EmojiManager.getInstance().createSpannable(context, content.text, (int) contentView.getTextSize(), this));
                } else {
                    Spanny ss = new Spanny();
                    SegmentParser.parse(context, ss, content.segments, 14, ContextCompat.getColor(context, R.color.kas_black), contentView);
                    contentView.setText(ss);
                }
            }
        }
    }

    @Override
    public void invalidateDrawable(Drawable who) {
        if (contentView != null) {
            contentView.invalidate();
        }
    }

    @Override
    public void scheduleDrawable(Drawable who, Runnable what, long when) {
        if (contentView != null) {
            // when is an absolute uptime in milliseconds, so it is turned into a delay relative to
            // now; a time already past gives a delay of zero or less.
            contentView.postDelayed(what, when - SystemClock.uptimeMillis());
        }
    }

    @Override
    public void unscheduleDrawable(Drawable who, Runnable what) {
        if (contentView != null) {
            contentView.removeCallbacks(what);
        }
    }

    @Override
    protected void setupListeners() {
        super.setupListeners();
        // Attached after the base listeners, and relies on initLayout having found contentView.
        contentView.setOnLongClickListener(this);
    }

    @Override
    public boolean onLongClick(View v) {
        // Type 2 posts event 63 and all other types post event 62; returning true consumes the
        // press so no click follows it.
        if (message.type == 2) {
            RxBusHelper.post2(new BusEvent(63, contentView));
        } else {
            RxBusHelper.post2(new BusEvent(62, contentView));
        }
        return true;
    }
}
