/*
 * Shows a fixed grid of ten member slots for a voice room. A slot with a member shows the avatar,
 * or a gender default, plus a voice icon when speakingMap marks that uid as speaking. An empty
 * slot whose index is below freeSlots shows a free image; later empty slots show a locked image. A
 * click calls one of three listener methods depending on what the slot holds. updateSpeakers
 * merges speaking reports into speakingMap, and every change rebinds the whole ten-slot range.
 */
package tv.miroro.record.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import tv.miroro.record.R;
import tv.miroro.record.RtcService;
import tv.miroro.record.rtc.CSRtcEngine;
import tv.miroro.record.rtc.CSRtcUserInfo;
import tv.miroro.record.utils.ShaPreUtil;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;

public class PublicRoomMemberAdapter extends RecyclerView.Adapter implements View.OnClickListener{

    private MemberClickListener listener;
    /**
     * getItemCount always returns this value, whatever the member list size is.
     */
    private final int maxCount = 10;
    /**
     * Example: 3 members and freeSlots 6 make slots 3 to 5 free and slots 6 to 9 locked.
     */
    private int freeSlots = maxCount;

    private ArrayList<CSRtcUserInfo> members = new ArrayList<>(maxCount);
    private HashMap<Integer, Boolean> speakingMap = new HashMap<>();
    /**
     * The local uid cut down to int; the speaker report uses uid 0 for it, so it is mapped back
     * here.
     */
    private int selfId;

    public PublicRoomMemberAdapter(){
        selfId = (int)ShaPreUtil.getInstance().getUidAsLong();
    }

    public void setMembers(ArrayList<CSRtcUserInfo> infos){
        // Keeps the current freeSlots value.
        updateMembers(infos,freeSlots);
    }

    public void updateMembers(ArrayList<CSRtcUserInfo> infos,int freeSlots){
        // The list is held by reference and must not be null, since getMember calls size on it.
        members = infos;
        this.freeSlots = freeSlots;
        // Items are marked changed rather than inserted because the count is fixed at ten.
        notifyItemRangeChanged(0,maxCount);
    }

    public void updateSpeakers(CSRtcEngine.IntPair[] speakers) {
        // A null report clears every speaking state and always triggers a refresh.
        boolean needRefresh = true;
        if (speakers == null){
            speakingMap.clear();
        } else {
            needRefresh = false;
            Set<Integer> uids = new HashSet<>();
            boolean hasSelf = false;
            for (CSRtcEngine.IntPair p : speakers) {
                // uid 0 stands for the local user
                int uid = p.first == 0 ? selfId : p.first;
                if (p.first == 0){
                    hasSelf = true;
                }
                // A positive second value counts as speaking.
                boolean speaking = p.second > 0;
                // A refresh is needed only for a new uid or a speaking state that flips.
                if (speakingMap.containsKey(uid)){
                    boolean isTheSame = speakingMap.get(uid).booleanValue() == speaking;
                    if (!isTheSame) {
                        needRefresh = true;
                    }
                } else {
                    needRefresh = true;
                }
                speakingMap.put(uid, speaking);
                uids.add(uid);
            }

            // When the report leaves out the local user, every other stored uid missing from it is
            // set to not speaking; example: map {5 true, 7 true} and report [(5, 3)] make 7 false.
            // When uid 0 is present, missing entries keep their old value.
            if (!hasSelf){
                for (Integer uid : speakingMap.keySet()){
                    if (uid != selfId && !uids.contains(uid)){
                        // Overwriting an existing key is not a structural change to the HashMap,
                        // so iterating keySet meanwhile does not throw.
                        speakingMap.put(uid, false);
                        needRefresh = true;
                    }
                }
            }
        }

        if (needRefresh)
            notifyItemRangeChanged(0, maxCount);
    }

    public void setFreeSlots(int slots){
        if (freeSlots != slots) {
            this.freeSlots = slots;

            notifyItemRangeChanged(0,maxCount);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createMemberViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindMemberViewHolder((MemberViewHolder) holder, position);
    }

    public MemberViewHolder createMemberViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.csrec_activity_public_room_members_item, parent, false);
        return new MemberViewHolder(view);
    }

    public void bindMemberViewHolder(MemberViewHolder holder, int position) {
        CSRtcUserInfo info = getMember(position);
        String avatar = null;
        boolean isSpeaking = false;
        if (info != null) {
            avatar = info.getAvatar();
            int uid = (int)info.getUid();
            // containsKey is checked first so get never returns a null that would fail when
            // unboxed.
            isSpeaking = speakingMap.containsKey(uid) && speakingMap.get(uid);
        }

        holder.voiceIcon.setVisibility(isSpeaking ? View.VISIBLE : View.GONE);

        holder.itemView.setTag(position);
        if(TextUtils.isEmpty(avatar)){
            if (info != null) {
                avatar = "res:///" + RtcService.getDefaultIconByGender(info.getGender());
            } else {
                if (position < freeSlots) {
                    avatar = "res:///" + R.drawable.csrec_public_room_member_free_n;
                } else {
                    avatar = "res:///" + R.drawable.csrec_public_room_member_lock_n;
                }
            }
        }
        // The avatar tag caches the last loaded URI, so rebinds from speaker updates don't reload
        // an unchanged image.
        String imagePath = (String) holder.avatar.getTag();
        if (imagePath == null || !imagePath.equals(avatar)) {
            holder.avatar.setTag(avatar);
            holder.avatar.loadImage(avatar, 0);
        }

        holder.itemView.setOnClickListener(this);
    }

    private CSRtcUserInfo getMember(int position) {
        // Positions past the list end are empty slots, shown as free or locked.
        if (position >= members.size()){
            return null;
        }

        return members.get(position);
    }

    @Override
    public int getItemCount() {
        return maxCount;
    }

    @Override
    public void onClick(View v) {
        // The tag is the position written in bindMemberViewHolder.
        int position = (int) v.getTag();
        if (listener == null) return;
        CSRtcUserInfo info = getMember(position);
        if (info != null) {
            listener.onMemberClick(position, info);
        } else {
            if (position < freeSlots) {
                listener.onFreeSlotClick(position, freeSlots);
            } else {
                listener.onLockedSlotClick(position, freeSlots);
            }
        }
    }

    class MemberViewHolder extends RecyclerView.ViewHolder {
        private FrescoThumbnailView avatar;
        private ImageView voiceIcon;

        public MemberViewHolder(View itemView) {
            super(itemView);
            avatar = (FrescoThumbnailView)itemView.findViewById(R.id.csrec_iv_public_room_member);
            voiceIcon = (ImageView)itemView.findViewById(R.id.csrec_view_voice_lab);
        }
    }

    public void setOnMemberClickListener(MemberClickListener listener){
        this.listener = listener;
    }

    public interface MemberClickListener {
        public void onFreeSlotClick(int pos, int freeSlots);
        public void onMemberClick(int pos, CSRtcUserInfo info);
        public void onLockedSlotClick(int pos, int freeSlots);
    }
}
