package tv.miroro.record.ui.publicroom;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import tv.miroro.record.R;
import tv.miroro.record.rtc.CSRtcUserInfo;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;

/**
 * The rows of OpenOnlineMembersDialog: each online member's avatar and nickname. A null list
 * shows no rows.
 */
public class OnlineMembersAdapter extends RecyclerView.Adapter<OnlineMembersAdapter.MemberHolder> {
    private final Context context;
    private final ArrayList<CSRtcUserInfo> members;

    public OnlineMembersAdapter(Context context, ArrayList<CSRtcUserInfo> members) {
        this.context = context;
        this.members = members;
    }

    @Override
    public MemberHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MemberHolder(LayoutInflater.from(context).inflate(R.layout.csrec_item_online_member, parent, false));
    }

    @Override
    public void onBindViewHolder(MemberHolder holder, int position) {
        CSRtcUserInfo member = members.get(position);
        holder.avatar.loadImage(member.getAvatar(), R.drawable.default_user_icon);
        holder.name.setText(member.getNickName());
    }

    @Override
    public int getItemCount() {
        return members == null ? 0 : members.size();
    }

    static class MemberHolder extends RecyclerView.ViewHolder {
        final FrescoThumbnailView avatar;
        final TextView name;

        MemberHolder(View itemView) {
            super(itemView);
            avatar = (FrescoThumbnailView) itemView.findViewById(R.id.iv_avatar);
            name = (TextView) itemView.findViewById(R.id.tv_name);
        }
    }
}
