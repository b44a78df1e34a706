package tv.miroro.record.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import tv.miroro.record.R;
import tv.miroro.record.rtc.CSRtcQQGroup;
import tv.miroro.record.rtc.CSRtcUserInfo;
import tv.miroro.record.rtc.RtcMicInfo;
import tv.miroro.record.utils.UserManager;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;

/**
 * The mic seats of a voice room: capacity seats, each showing the member the mic slots place
 * there (or, before any slot list came, the members in order), else an empty or locked seat.
 * The owner's seat is marked, and the local user's seat shows when his mic is closed or sound is
 * muted.
 */
public class MemberAdapter extends RecyclerView.Adapter<MemberAdapter.SeatViewHolder> implements View.OnClickListener {

    public interface MemberAdapterListener {
        /**
         * type 1 for the room owner's seat, 0 for the others.
         */
        void onMemberClick(int type, CSRtcUserInfo userInfo);

        /**
         * isMute is the slot's mute flag: 1 for a locked seat.
         */
        void onEmptySeatClick(int position, int isMute);
    }

    private final ArrayList<CSRtcUserInfo> members = new ArrayList<>();
    private RtcMicInfo.RtcMicSlot[] micSlots;
    private int capacity;
    private long adminUid;
    private CSRtcQQGroup qqGroup;
    private boolean soundMuted;
    private boolean micClosed;
    private MemberAdapterListener listener;

    public void setListener(MemberAdapterListener listener) {
        this.listener = listener;
    }

    public void setMembers(ArrayList<CSRtcUserInfo> infos) {
        members.clear();
        if (infos != null) {
            members.addAll(infos);
        }
        notifyDataSetChanged();
    }

    public void setMicSlots(RtcMicInfo.RtcMicSlot[] slots) {
        this.micSlots = slots;
        notifyDataSetChanged();
    }

    public int getCapacity() {
        return capacity;
    }

    public void setCapacity(int capacity) {
        this.capacity = capacity;
        notifyDataSetChanged();
    }

    public void setAdminUid(long uid) {
        this.adminUid = uid;
        notifyDataSetChanged();
    }

    public void setQQGroup(CSRtcQQGroup group) {
        this.qqGroup = group;
        notifyDataSetChanged();
    }

    public void setSoundMuted(boolean muted) {
        this.soundMuted = muted;
        notifyDataSetChanged();
    }

    public void setMicClosed(boolean closed) {
        this.micClosed = closed;
        notifyDataSetChanged();
    }

    private RtcMicInfo.RtcMicSlot slotAt(int position) {
        if (micSlots != null) {
            for (RtcMicInfo.RtcMicSlot slot : micSlots) {
                if (slot != null && slot.position == position) {
                    return slot;
                }
            }
        }
        return null;
    }

    private CSRtcUserInfo memberById(long uid) {
        for (CSRtcUserInfo info : members) {
            if (info.getUid() == uid) {
                return info;
            }
        }
        return null;
    }

    /**
     * The member on this seat, or null for an empty seat.
     */
    private CSRtcUserInfo memberAt(int position) {
        if (micSlots == null) {
            return position < members.size() ? members.get(position) : null;
        }
        RtcMicInfo.RtcMicSlot slot = slotAt(position);
        return slot == null || slot.uid <= 0 ? null : memberById(slot.uid);
    }

    @Override
    public SeatViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.csrec_activity_public_room_members_item, parent, false);
        view.setOnClickListener(this);
        return new SeatViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SeatViewHolder holder, int position) {
        holder.itemView.setTag(position);
        CSRtcUserInfo member = memberAt(position);
        if (member == null) {
            RtcMicInfo.RtcMicSlot slot = slotAt(position);
            boolean locked = slot != null && slot.mute == 1;
            holder.avatar.loadImage("res:///" + (locked ? R.drawable.csrec_public_room_member_lock_n : R.drawable.csrec_public_room_member_free_n), 0);
            holder.nickname.setText(R.string.csrec_mic_seat_empty);
            holder.state.setText("");
            return;
        }
        holder.avatar.loadImage(member.getAvatar(), R.drawable.csrec_default_user_icon);
        holder.nickname.setText(member.getNickName());
        StringBuilder state = new StringBuilder();
        if (member.getUid() == adminUid) {
            state.append(holder.itemView.getContext().getString(R.string.csrec_mic_seat_admin));
            if (qqGroup != null) {
                state.append(" QQ");
            }
        }
        if (member.getUid() == UserManager.getInstance().getUid()) {
            if (micClosed) {
                state.append(' ').append(holder.itemView.getContext().getString(R.string.csrec_fsc_mic_mute));
            }
            if (soundMuted) {
                state.append(' ').append(holder.itemView.getContext().getString(R.string.csrec_float_mute_all));
            }
        }
        holder.state.setText(state.toString().trim());
    }

    @Override
    public int getItemCount() {
        return capacity;
    }

    @Override
    public void onClick(View v) {
        if (listener == null || !(v.getTag() instanceof Integer)) {
            return;
        }
        int position = (Integer) v.getTag();
        CSRtcUserInfo member = memberAt(position);
        if (member != null) {
            listener.onMemberClick(member.getUid() == adminUid ? 1 : 0, member);
        } else {
            RtcMicInfo.RtcMicSlot slot = slotAt(position);
            listener.onEmptySeatClick(position, slot == null ? 0 : slot.mute);
        }
    }

    static class SeatViewHolder extends RecyclerView.ViewHolder {
        final FrescoThumbnailView avatar;
        final TextView nickname;
        final TextView state;

        SeatViewHolder(View itemView) {
            super(itemView);
            avatar = (FrescoThumbnailView) itemView.findViewById(R.id.csrec_iv_public_room_member);
            nickname = (TextView) itemView.findViewById(R.id.csrec_tv_nickname);
            state = (TextView) itemView.findViewById(R.id.csrec_tv_member_state);
        }
    }
}
