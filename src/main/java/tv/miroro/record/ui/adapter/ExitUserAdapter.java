/*
 * Shows a list of users, each row with a nickname, an avatar and a checkbox that is ticked when
 * the user's subscriber flag equals 1. An empty avatar falls back to a gender-based default
 * drawable, loaded as a Fresco resource URI. Tapping the avatar of an unsubscribed user passes the
 * row position and user to the registered ExitUserListener; subscribed users' avatars get no click
 * listener. setUserChecked and setAllChecked change the flag on the shared CSRtcUserInfo objects
 * in place and then rebind rows, so the checkbox and click wiring follow the new flag. setUsers
 * keeps the caller's list by reference and sends no notify call, so the caller must refresh the
 * view after replacing it.
 */
package tv.miroro.record.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.List;

import tv.miroro.record.R;
import tv.miroro.record.RtcService;
import tv.miroro.record.rtc.CSRtcUserInfo;
import tv.miroro.record.utils.ClickUtils;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;

public class ExitUserAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    private ExitUserListener listener;
    private List<CSRtcUserInfo> users;

    public void setUsers(List<CSRtcUserInfo> users){
        this.users = users;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createUserViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindUserViewHolder((ExitUserViewHolder) holder, position);
    }

    public ExitUserViewHolder createUserViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.csrec_dialog_item_exit_user, parent, false);
        return new ExitUserViewHolder(view);
    }

    public void bindUserViewHolder(ExitUserViewHolder holder, int position) {
        // getItemCount returns 0 while users is null, so binding only happens once a list has been
        // set.
        CSRtcUserInfo user = users.get(position);
        holder.nameText.setText(user.getNickName());
        String avatar = user.getAvatar();
        if(TextUtils.isEmpty(avatar)) {
            avatar = "res:///" + RtcService.getDefaultIconByGender(user.getGender());
        }

        holder.avatar.loadImage(avatar,0);
        boolean sub = user.getSubscriber() == 1;
        holder.checkBox.setChecked(sub);
        // The position is stored on each bind because holders are recycled; onClick reads it back
        // to find the row.
        holder.avatar.setTag(position);
        // Only unsubscribed users are clickable; the null branch removes a listener left by an
        // earlier bind of a recycled holder.
        if (!sub) {
            holder.avatar.setOnClickListener(this);
        } else {
            holder.avatar.setOnClickListener(null);
        }
    }

    public void setUserChecked(int position, boolean checked) {
        CSRtcUserInfo user = getUser(position);
        if (user != null) {
            // Maps checked to 1 and unchecked to 0, the same value bindUserViewHolder compares
            // against.
            user.setSubscriber(checked ? 1 : 0);
            notifyItemChanged(position);
        }
    }

    public void setAllChecked(boolean checked) {
        if (users != null) {
            for (CSRtcUserInfo user : users) {
                user.setSubscriber(checked ? 1 : 0);
            }
            notifyItemRangeChanged(0, getItemCount());
        }
    }

    @Override
    public int getItemCount() {
        return users == null ? 0 : users.size();
    }

    /**
     * Returns null for any position at or past the list size, or when no list is set; callers must
     * pass a non-negative position.
     */
    private CSRtcUserInfo getUser(int pos) {
        int count = users == null ? 0 : users.size();
        if (pos >= count) return null;
        return users.get(pos);
    }

    @Override
    public void onClick(View v) {
        ClickUtils.getInstance().temporarilyDisableClick(v);

        // The tag is the row position written in bindUserViewHolder, unboxed from Integer.
        int pos = (int) v.getTag();
        if (listener != null) {
            listener.onUserExit(pos, getUser(pos));
        }
    }

    class ExitUserViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        FrescoThumbnailView avatar;
        CheckBox checkBox;

        public ExitUserViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.csrec_tv_name);
            avatar = (FrescoThumbnailView) itemView.findViewById(R.id.csrec_iv_user);
            checkBox = (CheckBox) itemView.findViewById(R.id.csrec_cb_subscribe);
        }
    }

    public void setOnUserExitListener(ExitUserListener listener){
        this.listener = listener;
    }

    public interface ExitUserListener {
        public void onUserExit(int pos, CSRtcUserInfo user);
    }
}
