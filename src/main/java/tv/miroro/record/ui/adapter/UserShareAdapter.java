package tv.miroro.record.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import tv.miroro.im.client.message.category.chat.ImUserShareChatMessage;
import tv.miroro.im.client.nav.NavItem;
import tv.miroro.im.client.user.ImUser;
import tv.miroro.record.R;
import tv.miroro.record.RtcService;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;

/**
 * A single listener, the adapter itself, handles every row. The clicked message is read back from
 * the row's tag.
 */
public class UserShareAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    private OnUserShareClickListener listener;

    public static class ShareMessageViewHolder extends RecyclerView.ViewHolder {
        FrescoThumbnailView avatar;
        TextView nickname;
        TextView navName;

        public ShareMessageViewHolder(View itemView) {
            super(itemView);
            avatar = (FrescoThumbnailView) itemView.findViewById(R.id.iv_image);
            nickname = (TextView) itemView.findViewById(R.id.tv_title);
            navName = (TextView) itemView.findViewById(R.id.tv_content);
        }
    }

    private List<ImUserShareChatMessage> messages = new ArrayList<ImUserShareChatMessage>();

    /**
     * The old size is captured before clearing so the removal notice covers every old row. Items
     * are copied, so later changes to the caller's list are not reflected. A null or empty input
     * leaves the adapter empty.
     */
    public void setItems(List<ImUserShareChatMessage> msgs) {
        int oldLen = messages.size();
        messages.clear();
        notifyItemRangeRemoved(0, oldLen);
        if (msgs != null && msgs.size() != 0) {
            messages.addAll(msgs);
            notifyItemRangeInserted(0, messages.size());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createShareViewHolder(parent, viewType);
    }

    public ShareMessageViewHolder createShareViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.csrec_fsc_mic_invite_item, parent, false);
        return new ShareMessageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindShareViewHolder((ShareMessageViewHolder) holder, position);
    }

    public void bindShareViewHolder(ShareMessageViewHolder holder, int position) {
        ImUserShareChatMessage im = messages.get(position);

        // Both the user and the nav item are dereferenced without checks, so every message must
        // carry them.
        ImUser imUser = im.getUser();
        NavItem navItem = im.getNavItem();

        if (!TextUtils.isEmpty(imUser.getAvatar())) {
            holder.avatar.loadImage(imUser.getAvatar(), 0);
        } else {
            // With no avatar URL, a default picture chosen by gender is shown instead.
            holder.avatar.setImageResource(RtcService.getDefaultIconByGender(imUser.getGender()));
        }

        holder.nickname.setText(imUser.getNickname());
        holder.navName.setText(navItem.getName());
        // onClick reads the message back from this tag.
        holder.itemView.setTag(im);
        holder.itemView.setOnClickListener(this);
    }

    @Override
    public int getItemCount() {
        return messages != null ? messages.size() : 0;
    }

    @Override
    public void onClick(View v) {
        ImUserShareChatMessage msg = (ImUserShareChatMessage) v.getTag();
        if (listener != null) {
            listener.onUserShareClick(msg);
        }
    }

    public interface OnUserShareClickListener {
        void onUserShareClick(ImUserShareChatMessage msg);
    }

    public void setOnUserShareClickListener(OnUserShareClickListener listener) {
        this.listener = listener;
    }

}
