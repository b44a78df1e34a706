/*
 * Feeds a RecyclerView with chat messages. getItemViewType turns each message's numeric type and
 * direction into a view-type constant, onCreateViewHolder builds the matching BaseMessageRow
 * subclass for that constant, and onBindViewHolder hands the message, its position and this
 * adapter to the row's bindView. The message list is held by reference from setMessages and read
 * by getMessage, indexOf and getMessages. While no list is set, getItemCount reports zero, so the
 * other callbacks are not reached. A message type with no mapping ends up as a blank View that is
 * never bound.
 */
package tv.miroro.im.core.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import tv.miroro.athena.model.im.KasImMessage;
import tv.miroro.athena.model.messagebody.ShareMessageBody;
import tv.miroro.im.core.widget.message.BaseMessageRow;
import tv.miroro.im.core.widget.message.EmojiMessageRow;
import tv.miroro.im.core.widget.message.ImageMessageRow;
import tv.miroro.im.core.widget.message.MicLikeMessageRow;
import tv.miroro.im.core.widget.message.ShareMessageRow;
import tv.miroro.im.core.widget.message.SystemMessageRow;
import tv.miroro.im.core.widget.message.TencentMessageRow;
import tv.miroro.im.core.widget.message.TextMessageRow;
import tv.miroro.im.core.widget.message.VoiceMessageRow;

public class IMMessageAdapter extends BaseMessageRow.Adapter {
    /**
     * Sent and received variants get separate view types, so RecyclerView never reuses a row built
     * for one direction to show the other; createMessageRow also passes the type on to each row's
     * constructor.
     */
    public static final int TYPE_TEXT_SENT = 1;
    public static final int TYPE_TEXT_RECEIVED = 2;
    public static final int TYPE_EMOJI_SENT = 3;
    public static final int TYPE_EMOJI_RECEIVED = 4;
    public static final int TYPE_VOICE_SENT = 5;
    public static final int TYPE_VOICE_RECEIVED = 6;
    public static final int TYPE_SHARE_SENT = 7;
    public static final int TYPE_SHARE_RECEIVED = 8;
    public static final int TYPE_SYSTEM = 9;

    public static final int TYPE_TEXT_ALT = 10;

    public static final int TYPE_IMAGE_SENT = 11;
    public static final int TYPE_IMAGE_RECEIVED = 12;

    public static final int TYPE_TENCENT = 13;

    public static final int TYPE_MIC_LIKE = 14;
    @Deprecated
    public static final int TYPE_LIVE_END = 15;
    @Deprecated
    public static final int TYPE_RED_PACKET = 16;


    public static final int TYPE_INPUT = 100;
    public static final int TYPE_OUTPUT = 101;

    private Context context;
    private List<KasImMessage> messages;

    public IMMessageAdapter(Context context) {
        this.context = context;
    }

    public void setMessages(List<KasImMessage> messages) {
        this.messages = messages;
    }

    @Override
    public int getItemViewType(int position) {
        KasImMessage message = messages.get(position);
        // The type stays -1 for any mMsgType outside 1 to 9; createMessageRow then returns null
        // and the holder gets an empty View.
        int type = -1;
        final int mMsgType = message.mMsgType;
        final int mMsgDirect = message.mMsgDirect;
        // An mMsgDirect of 1 selects the sent variant, and any other value selects received. For
        // example, type 3 with direction 1 gives TYPE_VOICE_SENT (5), and with direction 2 gives
        // TYPE_VOICE_RECEIVED (6). Cases 5, 6, 8 and 9 ignore direction.
        switch (mMsgType) {
            case 1:
                type = mMsgDirect == 1 ? TYPE_TEXT_SENT : TYPE_TEXT_RECEIVED;
                break;
            case 2:
                type = mMsgDirect == 1 ? TYPE_EMOJI_SENT : TYPE_EMOJI_RECEIVED;
                break;
            case 3:
                type = mMsgDirect == 1 ? TYPE_VOICE_SENT : TYPE_VOICE_RECEIVED;
                break;
            case 4:
                // A type-4 message whose body is not a ShareMessageBody fails here with
                // ClassCastException, before any row is created.
                final ShareMessageBody shareMessageBody = (ShareMessageBody) message.mMessageBody;
                type = mMsgDirect == 1 ? TYPE_SHARE_SENT : TYPE_SHARE_RECEIVED;
                break;
            case 5:
                type = TYPE_SYSTEM;
                break;
            case 6:
                type = TYPE_TEXT_ALT;
                break;
            case 7:
                type = mMsgDirect == 1 ? TYPE_IMAGE_SENT : TYPE_IMAGE_RECEIVED;
                break;
            case 8:
                type = TYPE_TENCENT;
                break;
            case 9:
                type = TYPE_MIC_LIKE;
                break;
        }
        return type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createMessageViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindMessageViewHolder((ViewHolder) holder, position);
    }

    /**
     * Unknown view types still get a holder, because ViewHolder rejects a null itemView; the plain
     * View keeps the list laid out without content.
     */
    public ViewHolder createMessageViewHolder(ViewGroup parent, int viewType) {
        BaseMessageRow messageRow = createMessageRow(viewType);
        if (messageRow == null) {
            return new ViewHolder(new View(parent.getContext()));
        }
        return new ViewHolder(messageRow);
    }

    public void bindMessageViewHolder(ViewHolder holder, int position) {
        KasImMessage message = messages.get(position);
        // createMessageViewHolder wraps a BaseMessageRow for known view types and a plain View
        // otherwise, which is left unbound.
        if (!(holder.itemView instanceof BaseMessageRow)) {
            return;
        }
        BaseMessageRow messageRow = (BaseMessageRow) holder.itemView;
        // The row receives the adapter itself, which gives it access to getMessage, indexOf and
        // getMessages.
        messageRow.bindView(message, position, this);
    }

    @Override
    public int getItemCount() {
        return messages == null ? 0 : messages.size();
    }

    @Override
    public KasImMessage getMessage(int position) {
        // Out-of-range positions and a missing list return null instead of throwing; on a
        // 5-element list, position 5 or -1 yields null.
        return (null != messages && position >= 0 && position < messages.size()) ? messages.get(position) : null;
    }

    @Override
    public int indexOf(KasImMessage iMessage) {
        // Returns -1 when either the list or the message is null; otherwise List.indexOf returns
        // the first element equal to iMessage.
        return null != messages && null != iMessage ? messages.indexOf(iMessage) : -1;
    }

    @Override
    public List<KasImMessage> getMessages() {
        // Returns the same list instance given to setMessages, so changes made through it alter
        // what the adapter shows, but no notify call is made here.
        return messages;
    }

    /**
     * TYPE_TEXT_ALT shares TextMessageRow with both text directions. The deprecated types,
     * TYPE_INPUT, TYPE_OUTPUT and -1 all return null.
     */
    private BaseMessageRow createMessageRow(int viewType) {
        BaseMessageRow messageRow = null;
        switch (viewType) {
            case TYPE_TEXT_SENT:
            case TYPE_TEXT_RECEIVED:
            case TYPE_TEXT_ALT:
                messageRow = new TextMessageRow(context, viewType);
                break;
            case TYPE_EMOJI_SENT:
            case TYPE_EMOJI_RECEIVED:
                messageRow = new EmojiMessageRow(context, viewType);
                break;
            case TYPE_VOICE_SENT:
            case TYPE_VOICE_RECEIVED:
                messageRow = new VoiceMessageRow(context, viewType);
                break;
            case TYPE_SHARE_SENT:
            case TYPE_SHARE_RECEIVED:
                messageRow = new ShareMessageRow(context, viewType);
                break;
            case TYPE_SYSTEM:
                messageRow = new SystemMessageRow(context, viewType);
                break;
            case TYPE_IMAGE_SENT:
            case TYPE_IMAGE_RECEIVED:
                messageRow = new ImageMessageRow(context, viewType);
                break;
            case TYPE_TENCENT:
                messageRow = new TencentMessageRow(context, viewType);
                break;
            case TYPE_MIC_LIKE:
                messageRow = new MicLikeMessageRow(context, viewType);
                break;
        }
        return messageRow;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
