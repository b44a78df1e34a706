/*
 * Lists topics in one RecyclerView where header entries and normal entries share a single Topic
 * list. getItemViewType splits them on the topic's type, onCreateViewHolder inflates the header or
 * the normal layout, and onBindViewHolder casts to the matching holder. Only normal rows react to
 * taps; they pass the tapped view and their topic to the listener.
 */
package com.jalvebex.miroro.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.constants.Topic;
import tv.miroro.zues.widget.adapterview.ListItemClickListener;
import com.jalvebex.miroro.utils.KasUtil;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;

import java.util.ArrayList;
import java.util.List;

public class TopicListAdapter  extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    private ListItemClickListener<Topic> listener;

    /**
     * The empty list set here is replaced by whatever the constructor receives, null included.
     * getItemCount treats null as zero rows.
     */
    private List<Topic> topics = new ArrayList<>();

    public TopicListAdapter(List<Topic> topics, ListItemClickListener<Topic> listener) {
        this.topics = topics;
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // A topic whose type is exactly "HEADER" (case-sensitive, as Parser_Topics marks a group's
        // head) is drawn as a header. Every other type, including null, is drawn as a normal topic row.
        return "HEADER".equals(topics.get(position).type)
                ? 1 : 2;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View view = null;
        // The inflater uses the parent's context because the adapter keeps no context of its own.
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == 1){
            view = inflater.inflate(R.layout.item_topic_list_header, parent, false);
            holder = new HeaderHolder(view);
        }else if (viewType == 2){
            view = inflater.inflate(R.layout.item_topic_list, parent, false);
            holder = new NormalHolder(view, listener);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The type is worked out again from the same topic, so the cast matches the holder that
        // onCreateViewHolder made for that type.
        int viewType = getItemViewType(position);
        Topic topic = topics.get(position);
        if (viewType == 1){
            ((HeaderHolder)holder).bindTopic(topic);
        }else if (viewType == 2){
            ((NormalHolder)holder).bindTopic(topic);
        }
    }

    @Override
    public int getItemCount() {
        return topics == null ? 0 : topics.size();
    }

    /**
     * Header rows show a title and an icon and have no click listener, so tapping a header does
     * nothing.
     */
    private static class HeaderHolder extends RecyclerView.ViewHolder{

        private FrescoThumbnailView iconImage;
        private TextView titleText;

        public HeaderHolder(View itemView) {
            super(itemView);
            iconImage = (FrescoThumbnailView) itemView.findViewById(R.id.iv_icon);
            titleText = (TextView)itemView.findViewById(R.id.tv_title);
        }

        /**
         * The header icon falls back to the hot_topic drawable, while normal rows fall back to a
         * plain colour background.
         */
        public void bindTopic(Topic topic) {
            titleText.setText(topic.title);
            // 图像
            iconImage.loadImage(topic.icon, KasUtil.getThumbnailUrl(topic.icon), R.drawable.hot_topic);
        }
    }

    private static class NormalHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private FrescoThumbnailView coverImage;
        private TextView titleText;
        private TextView contentText;
        private TextView countText;

        private Topic topic;
        private ListItemClickListener<Topic> listener;

        public NormalHolder(View itemView, ListItemClickListener<Topic> listener) {
            super(itemView);

            this.listener = listener;

            coverImage = (FrescoThumbnailView) itemView.findViewById(R.id.iv_image);
            titleText = (TextView)itemView.findViewById(R.id.tv_title);
            contentText = (TextView)itemView.findViewById(R.id.tv_content);
            countText = (TextView)itemView.findViewById(R.id.tv_count);

            itemView.setOnClickListener(this);
        }

        public void bindTopic(Topic topic) {

            this.topic = topic;

            // 图像
            coverImage.loadImage(topic.icon, KasUtil.getThumbnailUrl(topic.icon), R.drawable.default_color_bg);

            // title
            titleText.setText(topic.title);

            // 简介
            if (KasUtil.isEmpty(topic.content)){
                // An empty summary hides its line. Visibility is set in both branches because
                // holders are reused across topics.
                contentText.setVisibility(View.GONE);
            }else {
                contentText.setVisibility(View.VISIBLE);
                contentText.setText(topic.content);
            }
            // 参与人数
            Context context = contentText.getContext();
            // The participant count goes through KasUtil.formatCount and is then placed into the
            // topic_join_count string.
            countText.setText(context.getString(R.string.topic_join_count, KasUtil.formatCount(topic.count)));
        }


        @Override
        public void onClick(View v) {
            // A tap before any bind has no topic and is dropped, as is any tap when no listener
            // was given.
            if (topic != null && listener != null) {
                listener.onItemClick(v, topic);
            }
        }
    }
}
