package tv.miroro.record.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import tv.miroro.im.client.message.category.mic.apply.ImMicRoomApplyNotifyMessage;
import tv.miroro.im.client.user.ImUser;
import tv.miroro.record.R;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;

/**
 * Pending mic applications. Agreeing to one takes its row out of the list before the listener
 * hears of it, so getItemCount in the listener already counts the ones left.
 */
public class ApplyAdapter extends RecyclerView.Adapter<ApplyAdapter.ApplyViewHolder> implements View.OnClickListener {

    public interface OnApplyClickListener {
        void onApplyClick(ImMicRoomApplyNotifyMessage message);
    }

    private final List<ImMicRoomApplyNotifyMessage> items = new ArrayList<>();
    private OnApplyClickListener listener;

    /**
     * The items are copied; the caller still notifies the rows it announces.
     */
    public void setItems(List<ImMicRoomApplyNotifyMessage> messages) {
        items.clear();
        if (messages != null) {
            items.addAll(messages);
        }
    }

    public void setOnApplyClickListener(OnApplyClickListener listener) {
        this.listener = listener;
    }

    @Override
    public ApplyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.csrec_fscmic_invitefriend_dialog_item, parent, false);
        return new ApplyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ApplyViewHolder holder, int position) {
        ImMicRoomApplyNotifyMessage message = items.get(position);
        ImUser user = message.getUser();
        if (user != null && !TextUtils.isEmpty(user.getAvatar())) {
            holder.avatar.loadImage(user.getAvatar(), 0);
        } else {
            holder.avatar.setImageResource(R.drawable.csrec_iv_public_room_default_icon_male);
        }
        holder.nickname.setText(user == null ? "" : user.getNickname());
        holder.agreeButton.setText(R.string.csrec_apply_agree);
        holder.agreeButton.setTag(message);
        holder.agreeButton.setOnClickListener(this);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onClick(View v) {
        ImMicRoomApplyNotifyMessage message = (ImMicRoomApplyNotifyMessage) v.getTag();
        int position = items.indexOf(message);
        if (position < 0) {
            return;
        }
        items.remove(position);
        notifyItemRemoved(position);
        if (listener != null) {
            listener.onApplyClick(message);
        }
    }

    static class ApplyViewHolder extends RecyclerView.ViewHolder {
        final FrescoThumbnailView avatar;
        final TextView nickname;
        final TextView agreeButton;

        ApplyViewHolder(View itemView) {
            super(itemView);
            avatar = (FrescoThumbnailView) itemView.findViewById(R.id.iv_icon);
            nickname = (TextView) itemView.findViewById(R.id.tv_username);
            agreeButton = (TextView) itemView.findViewById(R.id.tv_invite);
        }
    }
}
