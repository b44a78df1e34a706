/*
 * Shows a fixed grid of ten seats for a voice room, where each slot holds a member, a free open
 * seat or a locked seat, and members also get a speaking indicator. Callers push the member list
 * and the open seat count through setMembers, setMembersWithSeats or setOpenSeatCount, and feed
 * volume reports into updateSpeaking, which keeps a uid-to-speaking map; each of these redraws the
 * ten slots. bindMember combines the list, the seat count and the map to pick the avatar and the
 * indicator. It also stores the position on the item view so onClick can route a tap to one of
 * three listener callbacks.
 */
package tv.miroro.record.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import tv.miroro.record.R;
import tv.miroro.record.RtcService;
import tv.miroro.record.network.imageloader.ImageLoader;
import tv.miroro.record.rtc.CSRtcEngine;
import tv.miroro.record.rtc.CSRtcUserInfo;
import tv.miroro.record.utils.ShaPreUtil;

public class PublicRoomMembersAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    /**
     * Exactly one callback fires per tap: onMemberClick when the slot holds a member, otherwise
     * onOpenSeatClick or onLockedSeatClick depending on whether the position is below the open
     * seat count.
     */
    public interface OnMemberClickListener {
        void onOpenSeatClick(int position, int openSeats);
        void onLockedSeatClick(int position, int openSeats);
        void onMemberClick(int position, CSRtcUserInfo member);
    }

    class MemberViewHolder extends RecyclerView.ViewHolder {

        private SimpleDraweeView avatarView;
        private ImageView voiceView;

        public MemberViewHolder(View itemView) {
            super(itemView);
            avatarView = (SimpleDraweeView) itemView.findViewById(R.id.csrec_iv_public_room_member);
            voiceView = (ImageView) itemView.findViewById(R.id.csrec_view_voice_lab);
        }
    }


    /**
     * The slot count is fixed and getItemCount returns it whatever the list size, so list entries
     * past index nine are never shown.
     */
    private final int maxMembers = 10;
    /**
     * Empty slots at positions below this value show as free and the rest as locked; for example,
     * with 3 members and 5 open seats, positions 3 and 4 are free and 5 to 9 are locked.
     */
    private int openSeatCount = 10;
    private ArrayList<CSRtcUserInfo> members = new ArrayList<>(10);

    /**
     * Keyed by uid cast to int; a missing key or a false value both mean not speaking.
     */
    private HashMap<Integer, Boolean> speakingStates = new HashMap<>();
    /**
     * Read once when the adapter is created; volume entries with uid 0 are stored under this uid.
     */
    private int selfUid = (int) ShaPreUtil.getInstance().getUidAsLong();

    private OnMemberClickListener memberClickListener;

    /**
     * Keeps the current open seat count.
     */
    public void setMembers(ArrayList<CSRtcUserInfo> members) {
        setMembersWithSeats(members, openSeatCount);
    }

    /**
     * The list is stored by reference, so later changes the caller makes to it show up on the next
     * bind. This always notifies the full ten-slot range, even when nothing changed.
     */
    public void setMembersWithSeats(ArrayList<CSRtcUserInfo> members, int openSeatCount) {
        this.members = members;
        this.openSeatCount = openSeatCount;

        notifyItemRangeChanged(0, maxMembers);
    }

    /**
     * Marks who is speaking from (uid, volume) pairs and redraws only if some state flipped or a
     * uid appeared for the first time. A null array clears the map, which turns every indicator
     * off.
     */
    public void updateSpeaking(CSRtcEngine.IntPair[] volumes) {
        // Collect users with none zero volume
        boolean changed = false;
        if (null == volumes) {
            speakingStates.clear();
            changed = true;
        } else {
            HashSet<Integer> speaking = new HashSet<>();
            int localVolume = 0;
            for (CSRtcEngine.IntPair volume : volumes) {
                int uid = volume.first;
                // Uid 0 stands for the local user and is remapped to selfUid; seeing it also sets
                // localVolume, which skips the reset pass below.
                if (uid == 0) {
                    uid = selfUid;
                    localVolume = 1;
                }

                // Any positive volume counts as speaking; for example, the pair (42, 0) stores
                // false for 42 and sets changed only if 42 was true before or had not been seen.
                boolean isSpeaking = volume.second > 0;
                if (speakingStates.containsKey(uid)) {
                    if (speakingStates.get(uid) != isSpeaking) {
                        changed = true;
                    }
                } else {
                    changed = true;
                }

                speakingStates.put(uid, isSpeaking);
                speaking.add(uid);
            }

            // Reset users without none zero volume
            if (localVolume == 0) {
                for (Integer user : speakingStates.keySet()) {
                    if (user == selfUid) {
                        continue;
                    }

                    if (!speaking.contains(user)) {
                        speakingStates.put(user, false);
                        changed = true;
                    }
                }
            }
        }

        if (changed) {
            notifyItemRangeChanged(0, maxMembers);
        }
    }

    /**
     * Skips the redraw when the count is unchanged.
     */
    public void setOpenSeatCount(int openSeatCount) {
        if (this.openSeatCount != openSeatCount) {
            this.openSeatCount = openSeatCount;
            notifyItemRangeChanged(0, maxMembers);
        }
    }

    @Override
    public int getItemCount() {
        return maxMembers;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createMemberViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindMember((MemberViewHolder) holder, position);
    }

    public MemberViewHolder createMemberViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.csrec_activity_public_room_members_item, parent, false);
        return new MemberViewHolder(view);
    }

    /**
     * The avatar is the member's URL if set; otherwise a gender default for a member, or else a
     * free or locked seat drawable depending on the position versus openSeatCount.
     */
    public void bindMember(MemberViewHolder holder, int position) {
        String url = null;
        boolean speaking = false;

        CSRtcUserInfo member = getMember(position);
        if (member != null) {

            url = member.getAvatar();

            int id = (int) member.getUid();
            if (speakingStates.containsKey(id) && speakingStates.get(id)) {
                speaking = true;
            } else {
                speaking = false;
            }
        }

        // Visibility is set on every bind because recycled holders may still carry a previous
        // slot's state.
        holder.voiceView.setVisibility(speaking? View.VISIBLE : View.GONE);

        // onClick reads this position back to find the slot.
        holder.itemView.setTag(position);

        if (TextUtils.isEmpty(url)) {
            if (member != null) {
                url = "res:///" + RtcService.getDefaultIconByGender(member.getGender());
            } else if (position < openSeatCount) {
                url = "res:///" + R.drawable.csrec_public_room_member_free_n;
            } else {
                url = "res:///" + R.drawable.csrec_public_room_member_lock_n;
            }
        }

        // The avatar view's tag caches the last URL loaded into it, so a rebind with the same URL,
        // such as after a volume update, skips reloading the image.
        String u = (String) holder.avatarView.getTag();
        if (u == null || !u.equals(url)) {
            holder.avatarView.setTag(url);
            ImageLoader.getInstance().displayImage(url, holder.avatarView);
        }
        holder.itemView.setOnClickListener(this);
    }

    /**
     * Positions past the end of the list return null, which callers treat as an empty seat.
     */
    private CSRtcUserInfo getMember(int position) {
        if (position >= members.size()) {
            return null;
        }

        return members.get(position);
    }

    @Override
    public void onClick(View v) {

        int position = (int) v.getTag();
        if (memberClickListener != null) {
            CSRtcUserInfo member = getMember(position);
            if (member != null) {
                memberClickListener.onMemberClick(position, member);
            } else {
                if (position < openSeatCount) {
                    memberClickListener.onOpenSeatClick(position, openSeatCount);
                } else {
                    memberClickListener.onLockedSeatClick(position, openSeatCount);
                }
            }
        }
    }

    public void setMemberClickListener(OnMemberClickListener memberClickListener) {
        this.memberClickListener = memberClickListener;
    }
}
