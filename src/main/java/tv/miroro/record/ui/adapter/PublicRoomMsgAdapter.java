/*
 * Holds a room's chat messages and shows them in two modes: MINI shows only the last two messages
 * and FULL shows all stored messages. Each row renders the message's content segments into a new
 * Spanny through SegmentParser, using the adapter's text size and colour. addMessage trims the
 * oldest messages and picks its notify call by mode; setDisplayMode and setMessages rebind
 * everything.
 */
package tv.miroro.record.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import tv.miroro.record.R;
import tv.miroro.record.datastruct.ChatMessage;
import tv.miroro.zues.toolkit.richtext.SegmentParser;
import com.jalvebex.miroro.widget.spanny.Spanny;
import com.facebook.drawee.span.SimpleDraweeSpanTextView;

/**
 * PublicRoomMsgAdapter
 *
 */
public class PublicRoomMsgAdapter extends RecyclerView.Adapter {

    private ArrayList<ChatMessage> messages = new ArrayList<>();
    private final int miniCount = 2;
    /**
     * White by default; the constructor replaces it with the resource colour when a context is
     * given.
     */
    private int textColor = Color.parseColor("#ffffff");
    private int textSize = 12;

    private DisplayMode displayMode = DisplayMode.MINI;

    public PublicRoomMsgAdapter(Context context){
        if (context != null) {
            textColor = context.getResources().getColor(R.color.csrec_public_room_msg_text_color);
        }
    }

    public void addMessage(ChatMessage msg){
        int count = messages.size();
        // Once the list holds more than 80 before adding, the oldest are dropped down to 80;
        // example: 83 gives rn 3, indices 0 to 2 are removed, and after the add 81 remain.
        if (count > 80){
            int rn = count - 80;
            messages.subList(0, rn).clear();
            notifyItemRangeRemoved(0, rn);
            // Re-read so the insert notification below points at the new end of the list.
            count = messages.size();
        }
        messages.add(msg);
        if (displayMode == DisplayMode.MINI) {
            // In MINI mode adding shifts which two messages are visible, so all rows are
            // refreshed.
            notifyDataSetChanged();
        } else {
            // count equals the index of the message just appended.
            notifyItemInserted(count);
        }
    }

    public void setMessages(ArrayList<ChatMessage> msgs){
        // A null list leaves the current messages in place; otherwise the given messages are
        // copied into the adapter's own list.
        if(msgs != null){
            messages.clear();
            messages.addAll(msgs);

            notifyDataSetChanged();
        }
    }

    public void setDisplayMode(DisplayMode mode){
        displayMode = mode;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createMsgViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindMsgViewHolder((MsgViewHolder) holder, position);
    }

    public MsgViewHolder createMsgViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.csrec_public_room_msg_item, parent, false);
        return new MsgViewHolder(view);
    }

    public void bindMsgViewHolder(MsgViewHolder holder, int position) {
        ChatMessage msg = getVisibleMessage(position);
        // A fresh builder per bind keeps spans from a recycled row from carrying over.
        Spanny builder = new Spanny();
        SegmentParser.appendSegments(holder.itemView.getContext(), builder, msg.contentSegments, textSize, textColor, 127, holder.contentText);
        holder.contentText.setText(builder);
    }

    private ChatMessage getVisibleMessage(int pos) {
        if (displayMode == DisplayMode.MINI) {
            int count = messages.size();
            // Example: 5 messages give the sublist from index 3 to 5, so position 0 is message 3;
            // with 1 message the sublist holds just that one.
            int start = Math.min(miniCount, count);
            List<ChatMessage> msgList = messages.subList(count - start, count);
            return msgList.get(pos);
        }
        return messages.get(pos);
    }

    @Override
    public int getItemCount() {
        int count = messages == null ? 0 : messages.size();
        // Caps the count at miniCount in MINI mode so it matches the sublist that
        // getVisibleMessage reads from.
        if (count > 0 && displayMode == DisplayMode.MINI){
            count = Math.min(count, miniCount);
        }

        return count;
    }

    class MsgViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeSpanTextView contentText;

        public MsgViewHolder(View itemView) {
            super(itemView);
            contentText = (SimpleDraweeSpanTextView)itemView.findViewById(R.id.csrec_tv_msg);
        }
    }

    public enum DisplayMode {
        MINI,
        FULL
    }
}
