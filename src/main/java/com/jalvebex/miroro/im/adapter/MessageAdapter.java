/*
 * Supplies a RecyclerView with chat message rows, where each row view is itself a BaseMessageRow
 * subclass. getItemViewType combines a message's category and type into one of ten view types.
 * createRow maps those types onto five row classes and passes the view type into each row's
 * constructor. Binding hands the message, its position and the adapter to the row. The message
 * list is set from outside and read on every count, type and bind call.
 */
package com.jalvebex.miroro.im.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.jalvebex.miroro.im.model.ChatMessage;
import com.jalvebex.miroro.im.widget.message.BaseMessageRow;
import com.jalvebex.miroro.im.widget.message.ImageMessageRow;
import com.jalvebex.miroro.im.widget.message.ShareMessageRow;
import com.jalvebex.miroro.im.widget.message.SystemMessageRow;
import com.jalvebex.miroro.im.widget.message.TextMessageRow;
import com.jalvebex.miroro.im.widget.message.VoiceMessageRow;

import java.util.List;

public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.MessageViewHolder> {
    private List<ChatMessage> messages;
    private Context context;

    public MessageAdapter(Context context) {
        this.context = context;
    }

    /**
     * Stores the reference only, without notifying observers.
     */
    public void setMessages(List<ChatMessage> messages) {
        this.messages = messages;
    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createMessageViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(MessageViewHolder holder, int position) {
        bindRow(holder, position);
    }

    @Override
    public int getItemViewType(int position) {
        int viewType;
        // Example: category 3 with type 1 gives 5, a voice row, and with any other type gives 6;
        // category 5 gives 9 whatever its type.
        int category = messages.get(position).category;
        int type = messages.get(position).type;
        // categories 1-4 each map to two row types, chosen by the message type
        switch (category) {
            case 1:
                if (type == 1) {
                    viewType = 1;
                } else {
                    viewType = 2;
                }
                break;
            case 2:
                if (type == 1) {
                    viewType = 3;
                } else {
                    viewType = 4;
                }
                break;
            case 3:
                if (type == 1) {
                    viewType = 5;
                } else {
                    viewType = 6;
                }
                break;
            case 4:
                if (type == 1) {
                    viewType = 7;
                } else {
                    viewType = 8;
                }
                break;
            case 5:
                viewType = 9;
                break;
            case 6:
                viewType = 10;
                break;
            default:
                // Unknown categories give -1, which createRow has no case for.
                viewType = -1;
                break;
        }
        return viewType;
    }

    @Override
    public int getItemCount() {
        // The list is null until setMessages is called, and that counts as zero rows.
        return messages == null ? 0 : messages.size();
    }

    private BaseMessageRow createRow(int itemViewType) {
        // Stays null for -1 or any other unlisted type, and createMessageViewHolder then swaps in
        // a placeholder.
        BaseMessageRow row = null;
        switch (itemViewType) {
            case 1:
            case 2:
                row = new TextMessageRow(context, itemViewType);
                break;
            case 3:
            case 4:
                row = new ImageMessageRow(context, itemViewType);
                break;
            case 5:
            case 6:
                row = new VoiceMessageRow(context, itemViewType);
                break;
            case 7:
            case 8:
                row = new ShareMessageRow(context, itemViewType);
                break;
            case 9:
                row = new SystemMessageRow(context, itemViewType);
                break;
            case 10:
                // Type 10 reuses the text row class, which receives 10 as its type.
                row = new TextMessageRow(context, itemViewType);
                break;
        }
        return row;
    }

    public ChatMessage getMessage(int position) {
        // Returns null instead of throwing when the list is null or the position lies outside
        // 0..size-1.
        return messages != null && position >= 0 && position < messages.size() ? messages.get(position) : null;
    }

    public MessageViewHolder createMessageViewHolder(ViewGroup parent, int viewType) {
        BaseMessageRow row = createRow(viewType);
        // An unknown view type gets an empty placeholder view instead of a row.
        View itemView = row != null ? row : new View(context);
        // A row spans the list's width, so sent messages line up on the right.
        itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        MessageViewHolder viewHolder = new MessageViewHolder(itemView);
        return viewHolder;
    }

    public void bindRow(MessageViewHolder holder, int position) {
        // Read before the placeholder check, so the position must be valid even for placeholder
        // rows.
        ChatMessage msg = messages.get(position);
        // Placeholder views for unknown view types have nothing to bind.
        if (!(holder.itemView instanceof BaseMessageRow)) {
            return;
        }
        // The cast holds because createMessageViewHolder makes the row itself the holder's
        // itemView for every known view type.
        BaseMessageRow messageRow = (BaseMessageRow) holder.itemView;
        messageRow.bind(msg, position, this);
    }

    /**
     * Adds nothing of its own; it exists because RecyclerView.ViewHolder is abstract.
     */
    public static class MessageViewHolder extends RecyclerView.ViewHolder {
        public MessageViewHolder(View itemView) {
            super(itemView);
        }
    }
}
