/*
 * Shows the mic members other than the user in a RecyclerView, followed by optional add and remove
 * tiles, and marks each member as speaking, muted or idle. updateMembers rebuilds visibleItems
 * from the given list, removing the user's own entry from that list, then appends the tiles
 * according to memberLimit, showExtras and realMembers. setShowExtras applies the same tile rules
 * again. updateSpeakingStates keeps a uid-to-speaking map that onBindViewHolder reads, and the
 * mute-all flag wins over speaking. Clicks are routed by the position stored in each row's tag to
 * the listener as a member, add or remove click.
 */
package tv.miroro.record.ui.onlinelive;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import tv.miroro.record.R;
import tv.miroro.record.ScreenRecorderService;
import tv.miroro.record.rtc.CSRtcEngine;
import tv.miroro.record.rtc.CSRtcUserInfo;
import tv.miroro.record.utils.ShaPreUtil;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;

public class MemberListAdapter extends RecyclerView.Adapter<MemberListAdapter.MemberViewHolder> implements View.OnClickListener {

    /**
     * Two sentinel entries recognised only by identity in bind and click. They are never treated
     * as members.
     */
    private CSRtcUserInfo addPlaceholder,removePlaceholder;
    /**
     * This is the caller's list itself, and updateMembers removes the user's entry from it.
     */
    private List<CSRtcUserInfo> members;
    /**
     * The rows actually shown, members first and then the tiles. Every position in bind and click
     * indexes this list.
     */
    private List<CSRtcUserInfo> visibleItems;
    /**
     * Keyed by uid as int. The user's own entry is stored under selfUid, not 0.
     */
    private HashMap<Integer, Boolean> speakingStates;
    private boolean allMuted;//标记全体麦是否禁麦
    private MemberClickListener listener;
    /**
     * The uid is cut to int, so every uid comparison in this adapter uses int values.
     */
    private int selfUid;
    private final int maxMembers = 10;//最大麦位上限
    private int memberLimit = maxMembers;//麦位上线
    private boolean showExtras=true;//是否展示添加、删除功能
    private int realMembers;//在麦人数，含自己

    public MemberListAdapter() {
        members = new ArrayList<>();
        visibleItems = new ArrayList<>(maxMembers);
        speakingStates = new HashMap<>();
        allMuted = false;
        selfUid = (int) ShaPreUtil.getInstance().getUidAsLong();
        addPlaceholder = new CSRtcUserInfo();
        removePlaceholder = new CSRtcUserInfo();
    }

    public void setMembers(List<CSRtcUserInfo> infos) {
        // Keeps the current limit and only replaces the members.
        updateMembers(infos, memberLimit);
    }

    public void updateMembers(List<CSRtcUserInfo> infos, int newLimit) {
        // A null list is ignored, and the limit is left unchanged too.
        if (infos != null) {
            members = infos;
            memberLimit = newLimit;
            int oldCount = visibleItems.size();
            visibleItems.clear();
            // All old rows are reported removed before the new ones are inserted, so the list is
            // replaced as a whole.
            notifyItemRangeRemoved(0, oldCount);

            realMembers = members.size();
            //需要将自己屏蔽掉
            Iterator<CSRtcUserInfo> iterator = members.iterator();
            while (iterator.hasNext()) {
                CSRtcUserInfo info = iterator.next();
                if (info.getUid() == selfUid) {
                    iterator.remove();
                    // Only the first entry with the user's uid is removed.
                    break;
                }
            }

            visibleItems.addAll(members);
            if (showExtras) {
                // For example, limit 5 with 3 on the mic (the user and two others) shows two
                // members plus add and remove. Limit 10 with 4 shows only remove. Limit 5 with 5
                // shows only add.
                if (newLimit < maxMembers) {
                    visibleItems.add(addPlaceholder);
                }
                if (realMembers < newLimit && newLimit > 2) {
                    visibleItems.add(removePlaceholder);
                }
            }
            notifyItemRangeInserted(0, visibleItems.size());
        }
    }

    public int getMemberLimit() {
        return memberLimit;
    }

    public HashMap<Integer, Boolean> getSpeakingStates() {
        return speakingStates;
    }

    public void updateSpeakingStates(CSRtcEngine.IntPair[] intlPairs) {
        boolean changed = false;
        if (intlPairs == null) {
            //为空的时候，将全部成员的说话状态设置为false
            speakingStates.clear();
            changed = true;
        } else {
            Set<Integer> speakings = new HashSet<>();
            boolean selfReported = false;
            boolean speaking;
            for (CSRtcEngine.IntPair intlPair: intlPairs) {
                int key = intlPair.first;
                if (key == 0) {//为0的时候标记自己说话了
                    key = selfUid;
                    selfReported = true;
                }
                // A member counts as speaking for any value above 0.
                speaking = intlPair.second > 0;
                if (!speakingStates.containsKey(key)
                        || speakingStates.get(key) != speaking) {
                    changed = true;
                }
                speakingStates.put(key, speaking);
                speakings.add(key);
            }
            // When the user is not in the report, every other uid missing from it is set to
            // silent. For example, {5:true, 9:true} with report [(5,0)] leaves both false. When
            // the user is reported, the missing uids keep their old state.
            if (!selfReported) {
                for (Integer uid : speakingStates.keySet()) {
                    if (uid != selfUid && !speakings.contains(uid)) {
                        speakingStates.put(uid, false);
                        changed = true;
                    }
                }
            }
        }
        // Any change rebinds every row, tiles included.
        if (changed)
            notifyItemRangeChanged(0, getItemCount());
    }

    public void setAllMuted(boolean muted) {
        allMuted = muted;
        notifyItemRangeChanged(0, getItemCount());
    }

    public void setShowExtras(boolean isShowExtras) {
        if (showExtras != isShowExtras) {
            showExtras = isShowExtras;
            // Both tiles are removed and then added again, so they stay at the end in
            // add-then-remove order.
            visibleItems.remove(addPlaceholder);
            visibleItems.remove(removePlaceholder);
            if (showExtras) {
                if (memberLimit < maxMembers) {
                    visibleItems.add(addPlaceholder);
                }
                if (realMembers < memberLimit && memberLimit > 2) {
                    visibleItems.add(removePlaceholder);
                }
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public MemberViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.csrec_fsc_members_item, parent, false);
        return new MemberViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(MemberViewHolder holder, int position) {
        CSRtcUserInfo item = getItem(position);
        // onClick reads this tag to find the row.
        holder.itemView.setTag(position);
        if (item == addPlaceholder) {
            holder.avatar.setImageResource(R.drawable.csrec_fsc_mic_member_add_n);
            holder.showNormal();
        } else if (item == removePlaceholder) {
            holder.avatar.setImageResource(R.drawable.csrec_fsc_mic_member_remove_n);
            holder.showNormal();
        } else {
            String icon = null;
            boolean render = false;
            if (item != null) {
                icon = item.getAvatar();
                int uid = (int) item.getUid();
                // The uid is cut to int to match the map keys. A uid missing from the map counts
                // as silent.
                render = speakingStates.containsKey(uid) && speakingStates.get(uid);
            }
            // Mute-all wins over speaking, so a speaking member still shows as muted.
            if (allMuted) {
                holder.showMuted();
            } else if (render) {
                holder.showSpeaking();
            } else {
                holder.showNormal();
            }

            // A member with no avatar gets the default icon for their gender.
            if (!TextUtils.isEmpty(icon)) {
                holder.avatar.loadImage(icon, 0);
            } else {
                holder.avatar.setImageResource(ScreenRecorderService.getUserIconRes(item.getGender()));
            }
        }
        holder.itemView.setOnClickListener(this);
    }

    private CSRtcUserInfo getItem(int position) {
        // A position past the end gives null, which onClick ignores.
        if (position >= visibleItems.size()) {
            return null;
        }
        return visibleItems.get(position);
    }

    @Override
    public int getItemCount() {
        return visibleItems != null ? visibleItems.size() : 0;
    }

    @Override
    public void onClick(View v) {
        int position = (Integer) v.getTag();
        if (listener != null) {
            CSRtcUserInfo item = getItem(position);
            if (item == addPlaceholder) {
                // The current limit is passed along so the listener can compute the new one.
                listener.onAddClick(position, memberLimit);
            } else if (item == removePlaceholder) {
                listener.onRemoveClick(position, memberLimit);
            } else if (item != null){
                listener.onMemberClick(position, item);
            }
        }
    }

    public void setListener(MemberClickListener listener) {
        this.listener = listener;
    }

    /**
     * Each show method sets the visibility of all three indicators. Only showSpeaking runs the
     * voice animation, and the other two stop it if it is running.
     */
    class MemberViewHolder extends RecyclerView.ViewHolder {
        private FrescoThumbnailView avatar;
        private ImageView voiceBg;
        private ImageView voiceLab;
        private ImageView muteLab;

        public MemberViewHolder(View itemView) {
            super(itemView);

            avatar = (FrescoThumbnailView) itemView.findViewById(R.id.iv_member_icon);
            voiceBg = (ImageView) itemView.findViewById(R.id.iv_voice_bg);
            voiceLab = (ImageView) itemView.findViewById(R.id.iv_voice_lab);
            muteLab = (ImageView) itemView.findViewById(R.id.iv_voice_mute_lab);
        }

        public void showNormal() {
            voiceBg.setVisibility(View.GONE);
            voiceLab.setVisibility(View.GONE);
            muteLab.setVisibility(View.GONE);

            //显示说话才播放、停止动画
            Drawable vd = voiceLab.getDrawable();
            if (vd instanceof AnimationDrawable) {
                if (((AnimationDrawable) vd).isRunning()) {
                    ((AnimationDrawable) vd).stop();
                }
            }
        }

        public void showSpeaking() {
            voiceBg.setVisibility(View.VISIBLE);
            voiceLab.setVisibility(View.VISIBLE);
            muteLab.setVisibility(View.GONE);

            //显示说话才播放、停止动画
            Drawable vd = voiceLab.getDrawable();
            if (vd instanceof AnimationDrawable) {
                if (!((AnimationDrawable) vd).isRunning()) {
                    ((AnimationDrawable) vd).start();
                }
            }
        }

        public void showMuted() {
            voiceBg.setVisibility(View.GONE);
            voiceLab.setVisibility(View.GONE);
            muteLab.setVisibility(View.VISIBLE);

            //显示说话才播放、停止动画
            Drawable vd = voiceLab.getDrawable();
            if (vd instanceof AnimationDrawable) {
                if (((AnimationDrawable) vd).isRunning()) {
                    ((AnimationDrawable) vd).stop();
                }
            }
        }
    }

    public interface MemberClickListener {
        void onMemberClick(int position, CSRtcUserInfo info);
        void onAddClick(int position, int currentLimit);
        void onRemoveClick(int position, int currentLimit);
    }
}
