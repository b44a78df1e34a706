/*
 * Feeds a RecyclerView with chat messages and picks one row widget for each message kind and
 * direction. getItemViewType turns a message's type code and direction into one of the VIEW_TYPE
 * constants. onCreateViewHolder passes that constant to createRow to build the matching
 * BaseMessageRow. onBindViewHolder hands the message, its position and this adapter to the row's
 * bindView. The message list is shared by reference through setMessages and getMessages and is
 * read again on every call. Codes with no mapping become -1 and end up as a plain View that is
 * never bound.
 */
package tv.miroro.athena.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import tv.miroro.athena.model.im.KasImMessage;
import tv.miroro.athena.model.messagebody.ShareMessageBody;
import tv.miroro.athena.widget.message.BaseMessageRow;
import tv.miroro.athena.widget.message.EmojiMessageRow;
import tv.miroro.athena.widget.message.GameInvitationReceiveMessageRow;
import tv.miroro.athena.widget.message.GameInvitationSendMessageRow;
import tv.miroro.athena.widget.message.ImageMessageRow;
import tv.miroro.athena.widget.message.MicLikeMessageRow;
import tv.miroro.athena.widget.message.ShareMessageRow;
import tv.miroro.athena.widget.message.SystemMessageRow;
import tv.miroro.athena.widget.message.TencentMessageRow;
import tv.miroro.athena.widget.message.TextMessageRow;
import tv.miroro.athena.widget.message.VoiceMessageRow;

public class IMMessageAdapter extends RecyclerView.Adapter<IMMessageAdapter.ViewHolder> {

    private Context context;
    /**
     * May be null until setMessages runs; getItemCount treats null as empty, but getItemViewType
     * and bindMessageRow index it directly.
     */
    private List<KasImMessage> messages;

    /**
     * View type codes; each IN/OUT pair shares one row class in createRow, and the code itself is
     * passed on to the row's constructor.
     */
    public static final int VIEW_TYPE_TEXT_IN = 1;
    public static final int VIEW_TYPE_TEXT_OUT = 2;
    public static final int VIEW_TYPE_EMOJI_IN = 3;
    public static final int VIEW_TYPE_EMOJI_OUT = 4;
    public static final int VIEW_TYPE_VOICE_IN = 5;
    public static final int VIEW_TYPE_VOICE_OUT = 6;
    public static final int VIEW_TYPE_SHARE_IN = 7;
    public static final int VIEW_TYPE_SHARE_OUT = 8;
    public static final int VIEW_TYPE_SYSTEM = 9;
    public static final int VIEW_TYPE_TEXT_NEUTRAL = 10;
    public static final int VIEW_TYPE_IMAGE_IN = 11;
    public static final int VIEW_TYPE_IMAGE_OUT = 12;
    public static final int VIEW_TYPE_TENCENT = 13;
    public static final int VIEW_TYPE_MIC_LIKE = 14;
    public static final int VIEW_TYPE_GAME_INVITE_SEND = 15;
    public static final int VIEW_TYPE_GAME_INVITE_RECEIVE = 16;

    public IMMessageAdapter(Context context) {
        this.context = context;
    }

    /**
     * Only stores the reference; nothing here notifies the RecyclerView, so callers must call a
     * notify method after changing or replacing the list.
     */
    public void setMessages(List<KasImMessage> messages) {
        this.messages = messages;
    }

    public List<KasImMessage> getMessages() {
        return messages;
    }

    /**
     * Direction 1 selects the IN variant and any other value the OUT variant, e.g. type 3 with
     * direction 1 gives VIEW_TYPE_VOICE_IN (5) and with direction 2 gives VIEW_TYPE_VOICE_OUT (6);
     * types 5, 6, 8 and 9 ignore direction, and codes outside 1..9 return -1.
     */
    @Override
    public int getItemViewType(int position) {
        KasImMessage message = messages.get(position);
        int type = -1;
        int msgType = message.mMsgType;
        int msgDirection = message.mMsgDirect;
        switch (msgType) {
            case 1:
                type = msgDirection == 1 ? VIEW_TYPE_TEXT_IN : VIEW_TYPE_TEXT_OUT;
                break;
            case 2:
                type = msgDirection == 1 ? VIEW_TYPE_EMOJI_IN : VIEW_TYPE_EMOJI_OUT;
                break;
            case 3:
                type = msgDirection == 1 ? VIEW_TYPE_VOICE_IN : VIEW_TYPE_VOICE_OUT;
                break;
            case 4:
                // Type 4 messages must carry a ShareMessageBody with a non-null item; any other
                // body class makes this cast throw ClassCastException.
                ShareMessageBody body = (ShareMessageBody) message.mMessageBody;
                int shareType = body.mItem.getType();
                // shares of these types are shown as game invitations
                if (303 == shareType
                    || 302 == shareType
                    || 305 == shareType
                    || 304 == shareType
                    || 100000 == shareType){
                    // Here direction 1 maps to the SEND row and other values to the RECEIVE row,
                    // e.g. share type 302 with direction 1 gives VIEW_TYPE_GAME_INVITE_SEND (15).
                    type = msgDirection == 1 ? VIEW_TYPE_GAME_INVITE_SEND : VIEW_TYPE_GAME_INVITE_RECEIVE;
                }else {
                    type = msgDirection == 1 ? VIEW_TYPE_SHARE_IN : VIEW_TYPE_SHARE_OUT;
                }
                break;
            case 5:
                type = VIEW_TYPE_SYSTEM;
                break;
            case 6:
                type = VIEW_TYPE_TEXT_NEUTRAL;
                break;
            case 7:
                type = msgDirection == 1 ? VIEW_TYPE_IMAGE_IN : VIEW_TYPE_IMAGE_OUT;
                break;
            case 8:
                type = VIEW_TYPE_TENCENT;
                break;
            case 9:
                type = VIEW_TYPE_MIC_LIKE;
                break;
            default:
                break;
        }
        return type;
    }

    /**
     * Falls back to a bare View for -1 or any code createRow does not know, so RecyclerView still
     * receives a non-null holder.
     */
    public ViewHolder createMessageViewHolder(ViewGroup parent, int viewType) {
        BaseMessageRow row = createRow(viewType);
        if (row == null) {
            return new ViewHolder(new View(parent.getContext()));
        }
        ViewHolder holder = new ViewHolder(row);
        return holder;
    }

    public void bindMessageRow(ViewHolder holder, int position) {
        KasImMessage message = messages.get(position);
        // createMessageViewHolder wraps a BaseMessageRow for known view types and a plain View
        // otherwise, which is left unbound.
        if (!(holder.itemView instanceof BaseMessageRow)) {
            return;
        }
        BaseMessageRow row = (BaseMessageRow) holder.itemView;
        // Binding is left entirely to the row; this method only picks the message by position.
        row.bindView(message, position, this);
    }

    /**
     * Adds nothing to RecyclerView.ViewHolder; the row itself is the itemView, and bindMessageRow
     * gets it back by casting itemView.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createMessageViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        bindMessageRow(holder, position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so RecyclerView asks for no view types or bindings before
        // setMessages runs.
        return messages == null ? 0 : messages.size();
    }

    private BaseMessageRow createRow(int viewType) {
        BaseMessageRow row = null;
        switch (viewType) {
            case VIEW_TYPE_TEXT_IN:
            case VIEW_TYPE_TEXT_OUT:
                row = new TextMessageRow(context, viewType);
                break;
            case VIEW_TYPE_EMOJI_IN:
            case VIEW_TYPE_EMOJI_OUT:
                row = new EmojiMessageRow(context, viewType);
                break;
            case VIEW_TYPE_VOICE_IN:
            case VIEW_TYPE_VOICE_OUT:
                row = new VoiceMessageRow(context, viewType);
                break;
            case VIEW_TYPE_SHARE_IN:
            case VIEW_TYPE_SHARE_OUT:
                row = new ShareMessageRow(context, viewType);
                break;
            case VIEW_TYPE_SYSTEM:
                row = new SystemMessageRow(context, viewType);
                break;
            // TEXT_NEUTRAL reuses TextMessageRow, so text rows come in three variants told apart
            // only by the viewType handed to the constructor.
            case VIEW_TYPE_TEXT_NEUTRAL:
                row = new TextMessageRow(context, viewType);
                break;
            case VIEW_TYPE_IMAGE_IN:
            case VIEW_TYPE_IMAGE_OUT:
                row = new ImageMessageRow(context, viewType);
                break;
            case VIEW_TYPE_TENCENT:
                row = new TencentMessageRow(context, viewType);
                break;
            case VIEW_TYPE_MIC_LIKE:
                row = new MicLikeMessageRow(context, viewType);
                break;
            case VIEW_TYPE_GAME_INVITE_SEND:
                row = new GameInvitationSendMessageRow(context, viewType);
                break;
            case VIEW_TYPE_GAME_INVITE_RECEIVE:
                row = new GameInvitationReceiveMessageRow(context, viewType);
                break;
            default:
                break;
        }
        return row;
    }

    /**
     * Bounds-checked lookup that returns null for a null list or a position outside 0..size-1,
     * where messages.get would throw.
     */
    public KasImMessage getMessage(int position){
        if (messages != null && position >= 0 && position < messages.size()){
            return messages.get(position);
        }
        return null;
    }

    /**
     * Returns -1 for a null list or message; otherwise List.indexOf, which matches by equals and
     * gives the first match.
     */
    public int indexOfMessage(KasImMessage message){
        if (messages != null && message != null){
            return messages.indexOf(message);
        }
        return -1;
    }
}
