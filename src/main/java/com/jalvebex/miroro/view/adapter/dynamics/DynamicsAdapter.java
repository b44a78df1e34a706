package com.jalvebex.miroro.view.adapter.dynamics;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.constants.DynamicsItem;
import com.jalvebex.miroro.constants.MyUserInfo;
import com.jalvebex.miroro.login.LoginManager;
import com.jalvebex.miroro.view.adapter.OnItemClickListener;
import com.jalvebex.miroro.widget.timeline.PhotoGallery;
import com.jalvebex.miroro.widget.timeline.TimeLineBottomBar;

import java.util.List;

import tv.miroro.widget.res.Res;
import tv.miroro.zues.utils.FormatUtils;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;

/**
 * Posts of a dynamics feed: author, follow button, text, pictures or video, like, comment and share. Every tap goes
 * to the listener with the view tapped, so the screen decides by the view's id.
 */
public class DynamicsAdapter extends RecyclerView.Adapter<DynamicsAdapter.Holder> {
    private final Context context;
    private final List<DynamicsItem> items;
    private final OnItemClickListener<DynamicsItem> listener;
    private final boolean showSubscribe;
    private final String extra;

    public DynamicsAdapter(Context context, List<DynamicsItem> items, OnItemClickListener<DynamicsItem> listener,
                           String extra, boolean showSubscribe) {
        this.context = context;
        this.items = items;
        this.listener = listener;
        this.showSubscribe = showSubscribe;
        this.extra = extra;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_dynamics_feed, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final FrescoThumbnailView avatarView;
        private final TextView nicknameView;
        private final TextView subscribeView;
        private final TextView contentView;
        private final TextView likeView;
        private final TextView commentView;
        private final TimeLineBottomBar attachmentBar;
        private DynamicsItem item;

        Holder(View itemView) {
            super(itemView);
            avatarView = (FrescoThumbnailView) itemView.findViewById(R.id.iv_avatar);
            nicknameView = (TextView) itemView.findViewById(R.id.tv_nickname);
            subscribeView = (TextView) itemView.findViewById(R.id.btn_subscribe);
            contentView = (TextView) itemView.findViewById(R.id.tv_content);
            likeView = (TextView) itemView.findViewById(R.id.tv_like);
            commentView = (TextView) itemView.findViewById(R.id.tv_comment);
            attachmentBar = (TimeLineBottomBar) itemView.findViewById(R.id.rl_attachment);
            // a picture tap opens the post, whose page shows the pictures large
            PhotoGallery gallery = (PhotoGallery) attachmentBar.findViewById(R.id.photo_gallery);
            gallery.setClickableItems(false);
            gallery.setOnClickListener(this);
            itemView.setOnClickListener(this);
            avatarView.setOnClickListener(this);
            nicknameView.setOnClickListener(this);
            subscribeView.setOnClickListener(this);
            likeView.setOnClickListener(this);
            commentView.setOnClickListener(this);
            itemView.findViewById(R.id.tv_share).setOnClickListener(this);
            itemView.findViewById(R.id.dynamics_bottom_space).setOnClickListener(this);
        }

        void bind(DynamicsItem item) {
            this.item = item;
            if (item.creator != null) {
                avatarView.setVisibility(View.VISIBLE);
                avatarView.loadImage(item.creator.avatar, Res.getDefaultAvatar(item.creator.gender));
                nicknameView.setText(item.creator.nickname);
            } else {
                avatarView.setVisibility(View.INVISIBLE);
                nicknameView.setText(null);
            }
            MyUserInfo me = LoginManager.getInstance().getUserInfo();
            // users cannot subscribe to themselves, so the button is hidden on the author's own posts
            boolean own = me != null && item.creator != null && String.valueOf(me.mUserID).equals(item.creator.uid);
            subscribeView.setVisibility(showSubscribe && !own ? View.VISIBLE : View.GONE);
            subscribeView.setText(item.subscribed ? R.string.dynamics_subscribed : R.string.dynamics_subscribe);
            contentView.setText(item.content);
            attachmentBar.bindView(item.attachments, extra, null, null);
            likeView.setText(FormatUtils.formatCount(item.likeCount));
            likeView.setSelected(item.liked);
            commentView.setText(FormatUtils.formatCount(item.commentCount));
        }

        @Override
        public void onClick(View v) {
            if (listener != null && item != null) {
                listener.onItemClick(v, item);
            }
        }
    }
}
