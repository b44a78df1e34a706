/*
 * Lists friends to invite in a RecyclerView, each row with avatar, nickname, an invite button and
 * either a points count or a role icon. Offline friends' avatars are drawn in grayscale through a
 * color filter built once in the constructor. Each item's selected flag sets the button's enabled
 * state and label. A click clears that flag and updates the button at once, then hands the item to
 * the listener, so a rebind shows the same state. The item list is read directly from the
 * reference given to setItems.
 */
package tv.miroro.record.ui.adapter;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import tv.miroro.record.R;
import tv.miroro.record.RecordManager;
import tv.miroro.record.ui.onlinelive.FscInviteFriendDialog;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;

public class InviteAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    private List<FscInviteFriendDialog.InviteFriendItem> items;
    private OnInviteItemClickListener listener;
    /**
     * Compared with 0 in bindInviteViewHolder to decide whether type 4 rows show the points count;
     * it defaults to 0 until set.
     */
    private int orientation;
    private ColorMatrixColorFilter normalFilter;
    private ColorMatrixColorFilter grayFilter;

    /**
     * Saturation 1 leaves colors unchanged, and saturation 0 removes all color, giving grayscale.
     * A new ColorMatrix is made for the gray filter rather than reusing the first one.
     */
    public InviteAdapter() {
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(1);
        normalFilter = new ColorMatrixColorFilter(cm);
        cm = new ColorMatrix();
        cm.setSaturation(0);
        grayFilter = new ColorMatrixColorFilter(cm);
    }

    class InviteViewHolder extends RecyclerView.ViewHolder {
        FrescoThumbnailView avatar;
        TextView nickname;
        TextView goldNum;
        ImageView roleIcon;
        TextView inviteButton;

        public InviteViewHolder(View itemView) {
            super(itemView);
            avatar = (FrescoThumbnailView) itemView.findViewById(R.id.iv_icon);
            nickname = (TextView) itemView.findViewById(R.id.tv_username);
            goldNum = (TextView) itemView.findViewById(R.id.tv_gold_num);
            roleIcon = (ImageView) itemView.findViewById(R.id.iv_role);
            inviteButton = (TextView) itemView.findViewById(R.id.tv_invite);
        }
    }

    /**
     * 0 is the wide landscape dialog, which has room for the points column.
     */
    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    /**
     * Keeps the caller's list without notifying the RecyclerView; items are read on each bind, so
     * changes show once a refresh is requested.
     */
    public void setItems(List<FscInviteFriendDialog.InviteFriendItem> items) {
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createInviteViewHolder(parent, viewType);
    }

    public InviteViewHolder createInviteViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.csrec_fscmic_invitefriend_dialog_item, parent, false);
        return new InviteViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindInviteViewHolder((InviteViewHolder) holder, position);
    }

    public void bindInviteViewHolder(InviteViewHolder holder, int position) {
        FscInviteFriendDialog.InviteFriendItem item = items.get(position);
        // Every branch sets a filter, including the default-image one, so a recycled row never
        // keeps the previous friend's gray or color state.
        if (!TextUtils.isEmpty(item.avatar)) {
            holder.avatar.loadImage(item.avatar, 0);
            if (item.online) {
                holder.avatar.setColorFilter(normalFilter);
            } else {
                holder.avatar.setColorFilter(grayFilter);
            }
        } else {
            holder.avatar.setImageResource(R.drawable.csrec_iv_public_room_default_icon_male);
            holder.avatar.setColorFilter(normalFilter);
        }

        holder.nickname.setText(item.nickname);
        // The item is tagged on the button itself, because the click listener is on the button and
        // reads the item back from the view it receives.
        holder.inviteButton.setTag(item);
        holder.inviteButton.setOnClickListener(this);
        // The button's enabled state and label both follow item.selected, so an invited row still
        // reads as invited after it is recycled and rebound.
        holder.inviteButton.setEnabled(item.selected);

        if (item.selected) {
            holder.inviteButton.setText(RecordManager.getInstance().getApplication().getString(R.string.csrec_invite_dialog_item_invite));
        } else {
            holder.inviteButton.setText(RecordManager.getInstance().getApplication().getString(R.string.csrec_invite_dialog_item_invited));
        }

        // Gift rows (type 4) show the giver's points in the wide landscape dialog and hide the role
        // icon. Type 2 rows show a role icon: role 1 uses the owner drawable, role 2 the manager
        // drawable, and role 3 hides it. All other types hide both.
        if (item.type == 4 && orientation == 0) {
            // Each branch sets the visibility of both views, because recycled rows may still have
            // either one shown from a previous item.
            holder.roleIcon.setVisibility(View.GONE);
            holder.goldNum.setVisibility(View.VISIBLE);
            holder.goldNum.setText(String.valueOf(item.point));
        } else if (item.type == 2) {
            holder.goldNum.setVisibility(View.GONE);
            // Made visible first and then hidden again for role 3. A role other than 1, 2 or 3
            // keeps whatever image the recycled view last had.
            holder.roleIcon.setVisibility(View.VISIBLE);
            if (item.role == 3) {
                holder.roleIcon.setVisibility(View.GONE);
            } else if (item.role == 1) {
                holder.roleIcon.setImageResource(R.drawable.csrec_group_owner);
            } else if (item.role == 2) {
                holder.roleIcon.setImageResource(R.drawable.csrec_group_maneger);
            }
        } else {
            holder.goldNum.setVisibility(View.GONE);
            holder.roleIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public void onClick(View v) {
        // The tag is set in bindInviteViewHolder, so it is the item for this row.
        FscInviteFriendDialog.InviteFriendItem item = (FscInviteFriendDialog.InviteFriendItem) v.getTag();
        // Clearing selected on the shared item means that when this row is bound again it stays
        // disabled with the invited label. The view is also updated directly, so the change shows
        // at once without a notify call.
        item.selected = false;
        v.setEnabled(false);
        TextView tv = (TextView) v;
        tv.setText(RecordManager.getInstance().getApplication().getString(R.string.csrec_invite_dialog_item_invited));
        // The listener is called after the local state changes, so it sees the item with selected
        // already false.
        if (listener != null) {
            listener.onInviteItemClick(item);
        }
    }

    public interface OnInviteItemClickListener {
        void onInviteItemClick(FscInviteFriendDialog.InviteFriendItem item);
    }

    public void setOnInviteItemClickListener(OnInviteItemClickListener listener) {
        this.listener = listener;
    }
}
