package tv.miroro.record.ui.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import tv.miroro.record.R;
import tv.miroro.record.datastruct.DanmuItem;
import tv.miroro.zues.toolkit.span.SpanItem;

/**
 * Chat lines of a room. MINI shows only the newest two, FULL all that are kept (the newest 80).
 * A line is its name spans then its content spans when the device built them, else
 * "name: content".
 */
public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.MsgViewHolder> implements View.OnClickListener {

    public enum DisplayMode {
        MINI,
        FULL
    }

    public interface OnItemClickListener {
        void onItemClick(DanmuItem item);
    }

    private static final int MAX_MESSAGES = 80;
    private static final int MINI_COUNT = 2;

    private final ArrayList<DanmuItem> messages = new ArrayList<>();
    private DisplayMode mode = DisplayMode.MINI;
    private OnItemClickListener itemClickListener;

    public void setItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setMode(DisplayMode mode) {
        this.mode = mode;
        notifyDataSetChanged();
    }

    /**
     * Replaces the lines shown; a null list clears them.
     */
    public void setMessages(List<DanmuItem> items) {
        messages.clear();
        add(items);
    }

    /**
     * mode 0 appends the items to the lines shown, any other mode replaces them.
     */
    public void setMessages(List<DanmuItem> items, int mode) {
        if (mode != 0) {
            messages.clear();
        }
        add(items);
    }

    private void add(List<DanmuItem> items) {
        if (items != null) {
            messages.addAll(items);
        }
        if (messages.size() > MAX_MESSAGES) {
            messages.subList(0, messages.size() - MAX_MESSAGES).clear();
        }
        notifyDataSetChanged();
    }

    private DanmuItem getVisibleMessage(int position) {
        return messages.get(messages.size() - getItemCount() + position);
    }

    @Override
    public int getItemCount() {
        return mode == DisplayMode.MINI ? Math.min(MINI_COUNT, messages.size()) : messages.size();
    }

    @Override
    public MsgViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.csrec_public_room_msg_item, parent, false);
        view.setOnClickListener(this);
        return new MsgViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MsgViewHolder holder, int position) {
        DanmuItem item = getVisibleMessage(position);
        holder.itemView.setTag(item);
        holder.contentText.setText(buildLine(holder.itemView.getContext(), item));
    }

    static CharSequence buildLine(Context context, DanmuItem item) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        if (item.nameSpans != null || item.contentSpans != null) {
            appendSpans(context, builder, item.nameSpans);
            appendSpans(context, builder, item.contentSpans);
            return builder;
        }
        String name = !TextUtils.isEmpty(item.nickname) ? item.nickname : item.userName;
        if (TextUtils.isEmpty(name) && item.user != null) {
            name = item.user.nickname;
        }
        if (!TextUtils.isEmpty(name)) {
            builder.append(name).append(": ");
        }
        builder.append(!TextUtils.isEmpty(item.content) ? item.content : (item.text == null ? "" : item.text));
        return builder;
    }

    /**
     * Type 1 is coloured text (style 1 bold), an icon resource shows as an image, a url icon (type
     * 2) is left out, anything else is plain text.
     */
    private static void appendSpans(Context context, SpannableStringBuilder builder, List<SpanItem> spans) {
        if (spans == null) {
            return;
        }
        for (SpanItem span : spans) {
            int start = builder.length();
            if (span.icon > 0) {
                Drawable drawable = ContextCompat.getDrawable(context, span.icon);
                if (drawable != null) {
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                    builder.append(' ');
                    builder.setSpan(new ImageSpan(drawable), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            } else if (span.type != 2 && span.text != null) {
                builder.append(span.text);
                if (span.type == 1) {
                    builder.setSpan(new ForegroundColorSpan(span.color), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    if (span.style == 1) {
                        builder.setSpan(new StyleSpan(Typeface.BOLD), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (itemClickListener != null && v.getTag() instanceof DanmuItem) {
            itemClickListener.onItemClick((DanmuItem) v.getTag());
        }
    }

    static class MsgViewHolder extends RecyclerView.ViewHolder {
        final TextView contentText;

        MsgViewHolder(View itemView) {
            super(itemView);
            contentText = (TextView) itemView.findViewById(R.id.csrec_tv_msg);
        }
    }
}
