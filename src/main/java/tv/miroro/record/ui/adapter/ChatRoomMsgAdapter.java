/*
 * Shows live chat messages in a RecyclerView in one of two modes: a full history or a short "mini"
 * tail of at most two messages. Every incoming batch is appended to both lists, and each list is
 * trimmed by its own rule. The only change notifications sent are for the list the current mode
 * shows, because getItemCount, getMessage and getItemViewType all read from that list. Each
 * message's type is used directly as the view type, which picks the row layout and holder, and
 * onBindViewHolder then fills that holder. A row click passes the bound message to the registered
 * listener.
 */
package tv.miroro.record.ui.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import tv.miroro.record.R;
import tv.miroro.record.RecordManager;
import tv.miroro.record.datastruct.ChatMessage;
import tv.miroro.record.utils.ShaPreUtil;
import tv.miroro.zues.toolkit.richtext.MessageSegment;
import tv.miroro.zues.toolkit.richtext.SegmentParser;
import com.jalvebex.miroro.widget.spanny.Spanny;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;

public class ChatRoomMsgAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    public enum DisplayMode {
        MINI, FULL
    }

    /**
     * Cap on the mini list; addMessages trims against it so MINI mode never shows more than two
     * rows.
     */
    private final int miniLimit = 2;

    /**
     * Starts in MINI, so a new adapter shows the mini list until setDisplayMode switches it.
     */
    private DisplayMode displayMode = DisplayMode.MINI;
    private ArrayList<ChatMessage> fullMsgs = new ArrayList<ChatMessage>();
    private ArrayList<ChatMessage> miniMsgs = new ArrayList<ChatMessage>();
    /**
     * Read once when the adapter is built and compared against msg.uid when binding, so the user's
     * own type 3 rows get no click handler.
     */
    private long selfUserId = 0;

    private OnMsgClickListener listener;

    public ChatRoomMsgAdapter() {
        selfUserId = ShaPreUtil.getInstance().getUidAsLong();
    }

    public interface OnMsgClickListener {
        void onMessageClick(ChatMessage msg);
    }

    /**
     * Switching lists changes every position and the item count, so only a full refresh fits;
     * range notifications would describe the wrong list.
     */
    public void setDisplayMode(DisplayMode mode) {
        displayMode = mode;
        notifyDataSetChanged();
    }

    /**
     * Appends a batch to both lists. shrinkLen, when positive and no larger than the current full
     * list, first drops that many of the oldest full entries, e.g. with 100 stored and shrinkLen
     * 50, indexes 0..49 go and the batch lands from index 50. The mini list then keeps only the
     * newest two messages overall.
     */
    public void addMessages(List<ChatMessage> msgs, int shrinkLen) {
        if (msgs == null || msgs.size() == 0) {
            return;
        }

        int oldLen = fullMsgs.size();
        // When shrinkLen is 0 or more than the stored count, nothing is dropped and the full list
        // just grows.
        if (oldLen >= shrinkLen && shrinkLen > 0) {
            fullMsgs.subList(0, shrinkLen).clear();
            if (displayMode == DisplayMode.FULL) {
                notifyItemRangeRemoved(0, shrinkLen);
            }
            // Re-read after the removal so the insert notification below starts at the new end,
            // not the old one.
            oldLen = fullMsgs.size();
        }
        fullMsgs.addAll(msgs);
        if (displayMode == DisplayMode.FULL) {
            notifyItemRangeInserted(oldLen, msgs.size());
        }

        int miniOldLen = miniMsgs.size();
        int currentMsgLen = msgs.size();
        // Worked case: mini holds 1 and 3 arrive, so extra = 1 + 3 - 2 = 2 and removeable = min(1,
        // 2) = 1; the single old entry goes, gap = 3 - 2 = 1 skips the oldest new message, and the
        // last two new ones fill the mini list.
        if (miniOldLen + currentMsgLen > miniLimit) {
            //extra mean meessages that we need to remove from previous msg list
            int extra = miniOldLen + currentMsgLen - miniLimit;
            //removeable is how many of the currently displayed messages actually get removed
            int removeable = Math.min(miniOldLen, extra);
            // removeable can equal the whole old mini list, leaving it empty before the new
            // messages are added.
            miniMsgs.subList(0, removeable).clear();

            if (displayMode == DisplayMode.MINI) {
                if (removeable > 0) {
                    notifyItemRangeRemoved(0, removeable);
                }
            }

            int oldMdb = miniMsgs.size();
            // insert new messages
            // gap is how many of the new messages are skipped when they alone overflow the mini list
            int gap = currentMsgLen - Math.min(currentMsgLen, miniLimit);
            if (gap > 0) {
                // This shortens the caller's own list in place, so msgs must allow
                // subList().clear() whenever more than two arrive. fullMsgs has already copied
                // every element, so the full history keeps them all.
                msgs.subList(0, gap).clear();
            }
            miniMsgs.addAll(msgs);

            if (displayMode == DisplayMode.MINI) {
                // msgs.size() here is the count after trimming, so the insert range matches what
                // was really added.
                notifyItemRangeInserted(oldMdb, msgs.size());
            }
        } else {
            miniMsgs.addAll(msgs);
            if (displayMode == DisplayMode.MINI) {
                notifyItemRangeInserted(miniOldLen, currentMsgLen);
            }
        }
    }

    /**
     * Replaces both lists with a new set. The removal count is taken from the mode being shown
     * before clearing, so RecyclerView drops exactly the rows it had.
     */
    public void setMessages(List<ChatMessage> msgs) {
        int oldLen = getItemCount();
        fullMsgs.clear();
        miniMsgs.clear();
        notifyItemRangeRemoved(0, oldLen);

        if (msgs == null || msgs.size() == 0) {
            return;
        }

        fullMsgs.addAll(msgs);
        miniMsgs.addAll(msgs);
        // Keeps only the last two entries, e.g. 5 messages clear indexes 0..2 and leave the
        // original indexes 3 and 4.
        if(miniMsgs.size() > miniLimit) {
            miniMsgs.subList(0, miniMsgs.size() - 2).clear();
        }
        notifyItemRangeInserted(0, getItemCount());
    }

    /**
     * Positions index the list of the current mode; a position from the other mode's list can be
     * out of range here.
     */
    private ChatMessage getMessage(int position) {
        return displayMode == DisplayMode.MINI ? miniMsgs.get(position) : fullMsgs.get(position);
    }

    @Override
    public int getItemCount() {
        int count = 0;
        if (displayMode == DisplayMode.MINI) {
            if (miniMsgs != null) {
                count = miniMsgs.size();
            }
        } else {
            if (fullMsgs != null) {
                count = fullMsgs.size();
            }
        }
        return count;
    }

    /**
     * viewType is msg.type, supplied by getItemViewType. Types 3, 4, 41 and 5 share the plain
     * message layout and MsgViewHolder. Types 2 and 21 use the broadcast layout, and type 6 uses a
     * content-only layout.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View view;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // view types are the message types; 6 is the current user's own message, 2 and 21 are broadcasts
        if (viewType == 5) {
            view = inflater.inflate(R.layout.csrec_chat_room_msg_item, parent, false);
            holder = new MsgViewHolder(view);
        } else if (viewType == 6) {
            view = inflater.inflate(R.layout.csrec_chat_room_my_msg_item, parent, false);
            holder = new UserMsgViewHolder(view);
        } else if (viewType == 2
                || viewType == 21) {
            view = inflater.inflate(R.layout.csrec_chat_room_broadcast_msg_item, parent, false);
            holder = new BroadcastViewHolder(view);
        } else if (viewType == 4
                || viewType == 41) {
            view = inflater.inflate(R.layout.csrec_chat_room_msg_item, parent, false);
            holder = new MsgViewHolder(view);
        } else if (viewType == 3) {
            view = inflater.inflate(R.layout.csrec_chat_room_msg_item, parent, false);
            holder = new MsgViewHolder(view);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The message goes on the row as its tag so onClick can read it back without a position
        // lookup.
        ChatMessage msg = getMessage(position);
        holder.itemView.setTag(msg);
        // Recycled rows may carry a listener from an earlier message; clearing it first means only
        // the branches below that set it again make a row clickable.
        holder.itemView.setOnClickListener(null);
        if (holder instanceof MsgViewHolder) {
            MsgViewHolder msgViewHolder = (MsgViewHolder) holder;
            msgViewHolder.nameView.setText("@" + msg.nickname);
            // Resets the avatar to the default image so a recycled row never shows the previous
            // sender's picture while the new one loads or when there is none.
            msgViewHolder.avatar.setImageResource(R.drawable.csrec_default_user_icon);

            if (msg.type == 3) {
                if (msg.avatar != null) {
                    msgViewHolder.avatar.loadImage(msg.avatar, 0);
                }

                // With a gift icon, the text is built from segments: the content text, an image
                // segment (type 2) carrying the gift icon, and, when combo is positive, a count
                // segment (type 4). SegmentParser renders them into one spannable styled with the
                // content view's current text color.
                if (msg.metaInfo.giftIcon != null) {
                    ArrayList<MessageSegment> segments = new ArrayList<MessageSegment>(3);
                    MessageSegment contentSegment = new MessageSegment();
                    contentSegment.text = msg.content;
                    segments.add(contentSegment);

                    MessageSegment inviteSegment = new MessageSegment();
                    inviteSegment.type = 2;
                    inviteSegment.image = msg.metaInfo.giftIcon;
                    segments.add(inviteSegment);

                    if (msg.metaInfo.combo > 0) {
                        MessageSegment transitionSegment = new MessageSegment();
                        transitionSegment.type = 4;
                        transitionSegment.count = msg.metaInfo.combo;
                        segments.add(transitionSegment);
                    }

                    Spanny builder = new Spanny();
                    SegmentParser.parse(holder.itemView.getContext(), builder, segments, 12, msgViewHolder.contentView.getCurrentTextColor(), msgViewHolder.contentView);
                    msgViewHolder.contentView.setText(builder);
                } else {
                    msgViewHolder.contentView.setText(msg.content);
                }

                // Type 3 rows are clickable only for other users' messages.
                if (msg.uid != selfUserId) {
                    msgViewHolder.itemView.setOnClickListener(this);
                }
            } else if (msg.type == 41) {
                //消息iconf为系统图标
                msgViewHolder.avatar.setBackgroundResource(R.drawable.csrec_system_msg_mic_icon_bkg);
                msgViewHolder.avatar.setImageResource(R.drawable.csrec_fsc_system_msg_mic_icon);
                msgViewHolder.avatar.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                msgViewHolder.contentView.setText(msg.content);
                msgViewHolder.nameView.setText("@" + RecordManager.getInstance().getApplication().getString(R.string.csrec_fsc_mic_system_msg));
            } else if (msg.type == 4) {
                //消息iconf为系统图标
                msgViewHolder.avatar.setBackgroundResource(R.drawable.csrec_system_msg_icon_bkg);
                msgViewHolder.avatar.setImageResource(R.drawable.csrec_broadcast_icon);
                msgViewHolder.avatar.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                msgViewHolder.contentView.setText(msg.content);
                msgViewHolder.nameView.setText("@" + RecordManager.getInstance().getApplication().getString(R.string.csrec_system_msg));
            } else {
                // Puts back the default background and CENTER_CROP scaling, since a recycled
                // holder may still have the system-icon styling set by the type 4 or 41 branches.
                msgViewHolder.avatar.setBackgroundResource(R.drawable.csrec_default_user_icon);
                msgViewHolder.avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
                if (msg.avatar != null) {
                    msgViewHolder.avatar.loadImage(msg.avatar, 0);
                }
                msgViewHolder.contentView.setText(msg.content);
                msgViewHolder.nameView.setText("@" + msg.nickname);
                msgViewHolder.itemView.setOnClickListener(this);
            }
        } else if (holder instanceof UserMsgViewHolder) {
            UserMsgViewHolder userHolder = (UserMsgViewHolder) holder;
            userHolder.contentView.setText(msg.content);
        } else if (holder instanceof BroadcastViewHolder) {
            BroadcastViewHolder broadcastHolder = (BroadcastViewHolder) holder;
            // The cover icon and its background depend only on the type: 21 gets one icon pair,
            // every other broadcast type another.
            broadcastHolder.setIconForType(msg.type);
            broadcastHolder.nameView.setText("@" + msg.nickname);
            if (msg.avatar != null) {
                broadcastHolder.avatar.loadImage(msg.avatar, 0);
            } else {
                broadcastHolder.avatar.setImageResource(R.drawable.csrec_default_user_icon);
            }

            // Type 21 content comes from the message's pre-split segments in a fixed dark gray;
            // other broadcast types show the raw content text.
            if (msg.type == 21) {
                Spanny builder = new Spanny();
                SegmentParser.parse(holder.itemView.getContext(), builder, msg.contentSegments, 12, Color.parseColor("#333334"), broadcastHolder.contentView);
                broadcastHolder.contentView.setText(builder);
            } else {
                broadcastHolder.contentView.setText(msg.content);
            }
        }
    }

    /**
     * Row for ordinary and system messages: avatar, "@"-prefixed name and content.
     */
    private class MsgViewHolder extends RecyclerView.ViewHolder {
        FrescoThumbnailView avatar;
        TextView nameView;
        TextView contentView;

        public MsgViewHolder(View itemView) {
            super(itemView);
            avatar = (FrescoThumbnailView) itemView.findViewById(R.id.csrec_msg_owner_icon);
            nameView = (TextView) itemView.findViewById(R.id.csrec_msg_owner_name);
            contentView = (TextView) itemView.findViewById(R.id.csrec_msg_content);
        }
    }

    /**
     * Row for types 2 and 21: like a message row, plus a cover icon over the avatar that
     * setIconForType sets per type.
     */
    private class BroadcastViewHolder extends RecyclerView.ViewHolder {
        FrescoThumbnailView avatar;
        ImageView coverIcon;
        TextView nameView;
        TextView contentView;

        public BroadcastViewHolder(View itemView) {
            super(itemView);
            avatar = (FrescoThumbnailView) itemView.findViewById(R.id.csrec_msg_owner_icon);
            coverIcon = (ImageView) itemView.findViewById(R.id.csrec_msg_owner_icon_cover);
            nameView = (TextView) itemView.findViewById(R.id.csrec_msg_owner_name);
            contentView = (TextView) itemView.findViewById(R.id.csrec_msg_content);
        }

        public void setIconForType(int type) {
            if (type == 21) {
                coverIcon.setImageResource(R.drawable.csrec_fsc_system_msg_mic_icon);
                coverIcon.setBackgroundResource(R.drawable.csrec_system_msg_mic_icon_bkg);
            } else {
                coverIcon.setImageResource(R.drawable.csrec_broadcast_icon);
                coverIcon.setBackgroundResource(R.drawable.csrec_broadcast_msg_bkg);
            }
        }
    }

    /**
     * Row for type 6, content only. Line wrapping is turned on once here so long messages span
     * several lines.
     */
    private class UserMsgViewHolder extends RecyclerView.ViewHolder {
        TextView contentView;

        public UserMsgViewHolder(View itemView) {
            super(itemView);
            contentView = (TextView) itemView.findViewById(R.id.csrec_user_msg);
            contentView.setSingleLine(false);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the raw type lets onCreateViewHolder pick a layout per message type and keeps
        // RecyclerView from reusing a holder across types.
        ChatMessage msg = getMessage(position);
        return msg.type;
    }

    @Override
    public void onClick(View v) {
        // The tag was set in onBindViewHolder. Only rows given this adapter as click listener
        // reach here, so the tag is always a ChatMessage.
        ChatMessage msg = (ChatMessage) v.getTag();
        if (listener != null) {
            listener.onMessageClick(msg);
        }
    }

    public void setOnMsgClickListener(OnMsgClickListener l) {
        listener = l;
    }
}
