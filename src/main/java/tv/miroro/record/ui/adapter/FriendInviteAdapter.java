package tv.miroro.record.ui.adapter;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.List;

import tv.miroro.record.R;
import tv.miroro.record.ui.onlinelive.FscMicInviteFriendDialog.ContactItem;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;

/**
 * Friends and recent users to invite to the mic. An offline contact's avatar is grey; a tap on
 * Invite turns the row to Invited (not selectable any more) and tells the listener. In the wide
 * landscape dialog (orientation 0) a contact's points show beside the name.
 */
public class FriendInviteAdapter extends RecyclerView.Adapter<FriendInviteAdapter.ContactViewHolder> implements View.OnClickListener {

    public interface OnItemClickListener {
        void onItemClick(ContactItem item);
    }

    private List<ContactItem> items;
    private int orientation;
    private OnItemClickListener listener;
    private final ColorMatrixColorFilter normalFilter;
    private final ColorMatrixColorFilter grayFilter;

    public FriendInviteAdapter() {
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(1);
        normalFilter = new ColorMatrixColorFilter(cm);
        cm = new ColorMatrix();
        cm.setSaturation(0);
        grayFilter = new ColorMatrixColorFilter(cm);
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    /**
     * The list is kept by reference; the caller notifies the rows it changes.
     */
    public void setItems(List<ContactItem> items) {
        this.items = items;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.csrec_fscmic_invitefriend_dialog_item, parent, false);
        return new ContactViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ContactViewHolder holder, int position) {
        ContactItem item = items.get(position);
        if (!TextUtils.isEmpty(item.avatarUrl)) {
            holder.avatar.loadImage(item.avatarUrl, 0);
        } else {
            holder.avatar.setImageResource(R.drawable.csrec_iv_public_room_default_icon_male);
        }
        holder.avatar.setColorFilter(item.online ? normalFilter : grayFilter);
        holder.nickname.setText(TextUtils.isEmpty(item.remark) ? item.nickname : item.remark);
        if (orientation == 0 && item.point >= 0) {
            holder.pointText.setVisibility(View.VISIBLE);
            holder.pointText.setText(String.valueOf(item.point));
        } else {
            holder.pointText.setVisibility(View.GONE);
        }
        holder.inviteButton.setTag(item);
        holder.inviteButton.setOnClickListener(this);
        holder.inviteButton.setEnabled(item.selectable);
        holder.inviteButton.setText(item.selectable ? R.string.csrec_invite_dialog_item_invite : R.string.csrec_invite_dialog_item_invited);
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        ContactItem item = (ContactItem) v.getTag();
        item.selectable = false;
        v.setEnabled(false);
        ((TextView) v).setText(R.string.csrec_invite_dialog_item_invited);
        if (listener != null) {
            listener.onItemClick(item);
        }
    }

    static class ContactViewHolder extends RecyclerView.ViewHolder {
        final FrescoThumbnailView avatar;
        final TextView nickname;
        final TextView pointText;
        final TextView inviteButton;

        ContactViewHolder(View itemView) {
            super(itemView);
            avatar = (FrescoThumbnailView) itemView.findViewById(R.id.iv_icon);
            nickname = (TextView) itemView.findViewById(R.id.tv_username);
            pointText = (TextView) itemView.findViewById(R.id.tv_gold_num);
            inviteButton = (TextView) itemView.findViewById(R.id.tv_invite);
        }
    }
}
