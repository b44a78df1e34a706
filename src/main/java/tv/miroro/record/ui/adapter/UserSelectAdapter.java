/*
 * Lists users with a name, an avatar and a follow check box, letting the caller follow users one
 * at a time or all at once. Binding checks the box when a user's subscriber value is 1 and makes
 * the avatar clickable only for users not yet followed. A tap reports the position and user to the
 * listener, and the result is written back through updateFollowState or setAllFollowed. Both of
 * those store the subscriber value in the user objects and redraw the affected rows.
 */
package tv.miroro.record.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import tv.miroro.record.R;
import tv.miroro.record.RtcService;
import tv.miroro.record.network.imageloader.ImageLoader;
import tv.miroro.record.rtc.CSRtcUserInfo;
import tv.miroro.record.utils.InteractHelper;

public class UserSelectAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    public interface OnUserSelectListener {
        void followUser(int position, CSRtcUserInfo user );
    }

    class UserHolder extends RecyclerView.ViewHolder {

        TextView nameView;
        SimpleDraweeView avatarView;
        CheckBox subscribeBox;

        public UserHolder(View itemView) {
            super(itemView);

            nameView = (TextView) itemView.findViewById(R.id.csrec_tv_name);
            avatarView = (SimpleDraweeView) itemView.findViewById(R.id.csrec_iv_user);
            subscribeBox = (CheckBox) itemView.findViewById(R.id.csrec_cb_subscribe);
        }
    }

    private List<CSRtcUserInfo> users;
    private OnUserSelectListener userListener;

    /**
     * Sends no change notification, so rows refresh only on a later notify or layout pass.
     */
    public void setData(List<CSRtcUserInfo> users) {
        this.users = users;
    }

    public UserHolder createUserHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.csrec_dialog_item_exit_user, parent, false);
        return new UserHolder(view);
    }

    public void bindUser(UserHolder holder, int position) {
        CSRtcUserInfo user = users.get(position);
        holder.nameView.setText(user.getNickName());

        String avatar = user.getAvatar(); 
        if (TextUtils.isEmpty(avatar)) {
            avatar = "res:///" + RtcService.getDefaultIconByGender(user.getGender());
        }
        ImageLoader.getInstance().displayImage(avatar, holder.avatarView);

        // Only the value 1 counts as followed; any other value leaves the box unchecked.
        boolean checked = user.getSubscriber() == 1;
        holder.subscribeBox.setChecked(checked);

        // The avatar, not the row, carries the position tag and the click listener.
        holder.avatarView.setTag(position);
        // Followed users get a null listener so a tap on their avatar does nothing; without this,
        // a recycled holder would keep the listener from an unfollowed row.
        if (!checked) {
            holder.avatarView.setOnClickListener(this);
        } else {
            holder.avatarView.setOnClickListener(null);
        }
    }

    /**
     * Ignores positions at or past the end of the list, and redraws only the given row.
     */
    public void updateFollowState(int position, boolean subscribed) {
        CSRtcUserInfo user = getUser(position);
        if (user != null) {
            user.setSubscriber(subscribed ? 1 : 0);
            notifyItemChanged(position);
        }
    }

    /**
     * Sets every user to 1 or 0 and redraws all rows; does nothing when no list is set.
     */
    public void setAllFollowed(boolean subscribed) {
        if (users != null) {
            for (CSRtcUserInfo user : users) {
                user.setSubscriber(subscribed ? 1 : 0);
            }

            notifyItemRangeChanged(0, getItemCount());
        }
    }

    @Override
    public int getItemCount() {
        return users != null ? users.size() : 0;
    }

    /**
     * Returns null when the list is null or the position is at or past its end.
     */
    private CSRtcUserInfo getUser(int position) {
        int count = users != null ? users.size() : 0;
        return position < count ? users.get(position) : null;
    }

    @Override
    public void onClick(View v) {

        InteractHelper.getInstance().disableClickableBriefly(v);

        // The position comes from the avatar tag set in bindUser; the user passed on is null if
        // the list has since shrunk below that position.
        int position = (int) v.getTag();
        if (userListener != null) {
            userListener.followUser(position, getUser(position));
        }
    }

    public void setOnUserSelectListener(OnUserSelectListener userListener) {
        this.userListener = userListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createUserHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindUser((UserHolder) holder, position);
    }
}
