/*
 * Shows a list of invitation messages in a RecyclerView, choosing one of two row layouts per
 * message. getItemViewType reads the style of the nav item inside each message's share body.
 * onCreateViewHolder inflates the layout and holder for that type, passing the shared click
 * listener. onBindViewHolder computes the type again, casts the holder to match and binds the
 * message with a flag for the final row.
 */
package tv.miroro.athena.ui.adapter.invite;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import tv.miroro.athena.R;
import tv.miroro.athena.model.im.KasImMessage;
import tv.miroro.athena.model.messagebody.ShareMessageBody;
import tv.miroro.im.client.nav.NavItem;
import tv.miroro.zues.widget.adapterview.ListItemClickListener;

/**
 * 麦邀请
 */

public class IMInvitationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes returned by getItemViewType and matched by both onCreateViewHolder and
     * onBindViewHolder.
     */
    private static final int TYPE_MIC = 1;
    private static final int TYPE_MIC_LIVE = 2;

    /**
     * Kept by reference, not copied, so later changes by the caller show on the next layout pass.
     */
    private final List<KasImMessage> items;
    private final ListItemClickListener<KasImMessage> listener;

    public IMInvitationAdapter(List<KasImMessage> items, ListItemClickListener<KasImMessage> listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        KasImMessage message = items.get(position);
        int type = TYPE_MIC;
        // Every message body must be a ShareMessageBody, or this cast throws ClassCastException.
        NavItem item = ((ShareMessageBody) message.mMessageBody).mItem;
        // nav item style: 1 = mic invite, 3 = mic live invite
        switch (item.getStyle()) {
            // Any style other than 1 or 3 keeps the default TYPE_MIC; for example, style 2 uses
            // the mic layout.
            case 1:
                type = TYPE_MIC;
                break;
            case 3:
                type = TYPE_MIC_LIVE;
                break;
        }
        return type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder viewHolder = null;
        View itemView = null;
        switch (viewType) {
            case TYPE_MIC:
                // attachToRoot is false because RecyclerView attaches the row itself.
                itemView = inflater.inflate(R.layout.im_invitation_item_mic, parent, false);
                viewHolder = new MicInvitationViewHolder(itemView, listener);
                break;
            case TYPE_MIC_LIVE:
                itemView = inflater.inflate(R.layout.im_invitation_item_miclive, parent, false);
                viewHolder = new MicLiveInvitationViewHolder(itemView, listener);
                break;
        }


        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // With 5 items, only position 4 sets isLastItem.
        boolean isLastItem = position == getItemCount() - 1;
        KasImMessage message = items.get(position);
        int viewType = getItemViewType(position);

        switch (viewType) {
            case TYPE_MIC:
                MicInvitationViewHolder viewHolder = (MicInvitationViewHolder) holder;
                viewHolder.bind(message, isLastItem);
                break;
            case TYPE_MIC_LIVE:
                MicLiveInvitationViewHolder viewHolder2 = (MicLiveInvitationViewHolder) holder;
                viewHolder2.bind(message, isLastItem);
                break;
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero items.
        return items == null ? 0 : items.size();
    }

}
