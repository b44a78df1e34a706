/*
 * Shows a pick list of topics fetched from the API and returns the tapped topic to the caller.
 * onCreate builds the RecyclerView with a sticky-header decoration and a divider, then loadTopics
 * fills the activity's two lists, recentTopics and hotTopics. TopicAdapter reads those lists
 * directly as one concatenated list with recent items first. The boundary between the two lists
 * decides both which item a position maps to and which header id it gets, so each change to the
 * lists is followed by a matching adapter notification. A tap puts the topic name in the result
 * Intent's data and finishes.
 */
package tv.miroro.record.ui.dynamic;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import java.util.ArrayList;

import tv.miroro.record.R;
import tv.miroro.record.api.ApiCallback;
import tv.miroro.record.api.ApiClient;
import tv.miroro.zues.widget.adapterview.recyclerview.decoration.divider.DividerBuilder;
import tv.miroro.record.datastruct.ApiResponse;
import tv.miroro.record.datastruct.TopicItem;
import tv.miroro.record.ui.base.BaseActivity;
import tv.miroro.record.utils.ToastUtils;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;

public class TopicActivity extends BaseActivity
{
    private RecyclerView recyclerView;
    private StickyRecyclerHeadersDecoration headerDecoration;
    private TopicAdapter topicAdapter;
    /**
     * Shown first in the list, under the recent header; together with hotTopics this is the
     * adapter's whole data set.
     */
    private ArrayList<TopicItem> recentTopics;
    /**
     * Shown after all recent topics, under the hot header.
     */
    private ArrayList<TopicItem> hotTopics;

    /**
     * Clears the sticky-header cache whenever the adapter reports a full data change, so headers
     * are rebuilt for the new section boundaries instead of reusing stale views.
     */
    private RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            if (headerDecoration != null) {
                headerDecoration.invalidateHeaders();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.csrec_activity_topic);
        initViews();
        loadTopics();
    }

    private void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.csrec_rv);
        topicAdapter = new TopicAdapter();
        recyclerView.setAdapter(topicAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The decoration asks this same adapter for header ids and header views, so rows and
        // headers share one data source.
        headerDecoration = new StickyRecyclerHeadersDecoration(topicAdapter);
        recyclerView.addItemDecoration(headerDecoration);
        recyclerView.addItemDecoration(
                new DividerBuilder(this)
                        .colorResId(
                                R.color.csrec_division_bg_title).build());
        // Taps are resolved through getTopicAt; a position outside the data set yields null and
        // the tap is ignored.
        recyclerView.addOnItemTouchListener(new RecyclerItemTouchListener(this,
                new RecyclerItemTouchListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        TopicItem item = topicAdapter.getTopicAt(position);
                        if (item != null) {
                            Intent intent = new Intent();
                            // The topic name, not an id or URL, is passed back as the result
                            // Intent's data URI.
                            intent.setData(Uri.parse(item.getName()));
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    }
                }));
        // Registered here and unregistered in onDestroy, which pairs the observer with the
        // activity's lifetime.
        topicAdapter.registerAdapterDataObserver(dataObserver);

        // Created before the first layout pass, which runs after onCreate returns, because
        // getItemCount dereferences both lists.
        recentTopics = new ArrayList<>();
        hotTopics = new ArrayList<>();

        findViewById(R.id.csrec_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView)findViewById(R.id.csrec_title_content)).setText(getString(R.string.csrec_topic_title_hot));
    }

    /**
     * Fetches both lists in one request and replaces the current contents.
     */
    private void loadTopics() {
        ApiClient.getInstance().getTopicList(new ApiCallback<ApiResponse<ArrayList<TopicItem>>>() {
            @Override public void onSuccess(ApiResponse<ArrayList<TopicItem>> result) {
                if (result != null) {
                    // the response holds two lists: hot topics first, then recent topics
                    ArrayList<ArrayList<TopicItem>> data = (ArrayList) result.data;
                    ArrayList<TopicItem> hotTopics = data.get(0);
                    ArrayList<TopicItem> recentTopics = data.get(1);
                    // The old size is taken before clearing so the removal notice covers exactly
                    // the rows the adapter last reported; 3 recent plus 5 hot gives
                    // notifyItemRangeRemoved(0, 8).
                    int oldCount = TopicActivity.this.recentTopics.size()
                            + TopicActivity.this.hotTopics.size();
                    TopicActivity.this.recentTopics.clear();
                    TopicActivity.this.hotTopics.clear();
                    TopicActivity.this.topicAdapter.notifyItemRangeRemoved(0, oldCount);
                    // Locals shadow the fields here, so the TopicActivity.this prefix is what
                    // targets the lists the adapter reads.
                    TopicActivity.this.hotTopics.addAll(hotTopics);
                    TopicActivity.this.recentTopics.addAll(recentTopics);
                    int count = TopicActivity.this.recentTopics.size()
                            + TopicActivity.this.hotTopics.size();
                    // All new rows are announced as inserted from position 0, with recent topics
                    // taking the first range.
                    TopicActivity.this.topicAdapter.notifyItemRangeInserted(0, count);
                }
            }

            @Override
            public void onFailure(int httpCode, String errMsg) {
                // On failure the current lists are left as they are and only the error text is
                // shown.
                ToastUtils.showToast(errMsg);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaching the observer stops header invalidation calls once the activity is gone.
        topicAdapter.unregisterAdapterDataObserver(dataObserver);
        recentTopics.clear();
        hotTopics.clear();
    }


    /**
     * Presents recentTopics followed by hotTopics as one list and supplies section headers to the
     * sticky-header decoration; header ids 1 and 2 also select the header text in
     * onBindHeaderViewHolder.
     */
    private class TopicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
            implements StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {
        private final int recentHeaderType = 1;
        private final int hotHeaderType = 2;

        @Override
        public int getItemViewType(int position) {
            return super.getItemViewType(position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.csrec_topic_item,
                    parent, false);
            return new TopicViewHolder(view);
        }

        /**
         * Maps a flat position to a topic: positions below recentTopics.size() index into
         * recentTopics, later ones are shifted down by that size into hotTopics. With 2 recent and
         * 3 hot, position 3 gives hotTopics.get(1), while -1 or 5 give null.
         */
        private TopicItem getTopicAt(int position) {
            if (position >= 0 && position < getItemCount()) {
                TopicItem item = null;
                if (position < recentTopics.size()) {
                    item = recentTopics.get(position);
                } else {
                    int actualPosition = position - recentTopics.size();
                    if (actualPosition < hotTopics.size()) {
                        item = hotTopics.get(actualPosition);
                    }
                }
                return item;
            } else {
                return null;
            }
        }

        /**
         * Rows with no topic are left unbound rather than throwing.
         */
        @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            TopicItem item = getTopicAt(position);
            if (item != null) {
                bindTopicItem((TopicViewHolder)holder, item);
            }
        }

        @Override public int getItemCount() {
            return recentTopics.size() + hotTopics.size();
        }

        /**
         * Every position in the recent range shares id 1 and every later one shares id 2, which is
         * how the decoration groups rows into two sections; positions are not range-checked here.
         */
        @Override public long getHeaderId(int position) {
            if (position < recentTopics.size()) {
                return recentHeaderType;
            } else {
                return hotHeaderType;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.csrec_topic_header, parent, false);
            return new HeaderViewHolder(view);
        }

        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewholder, int position) {
            // The text is picked from the header id of the given position, so the header follows
            // the section that row belongs to.
            if (viewholder != null && viewholder instanceof HeaderViewHolder) {
                long type = getHeaderId(position);
                String text = null;
                if (type == recentHeaderType) {
                    text = getString(R.string.csrec_topic_recent);
                } else if (type == hotHeaderType) {
                    text = getString(R.string.csrec_topic_hot);
                }
                ((HeaderViewHolder)viewholder).titleView.setText(text);
            }
        }
    }

    private void bindTopicItem(TopicViewHolder holder, TopicItem item) {
        holder.titleView.setText(item.getName());
        if (TextUtils.isEmpty(item.getDescription())) {
            holder.descView.setVisibility(View.GONE);
        } else {
            holder.descView.setVisibility(View.VISIBLE);
            holder.descView.setText(item.getDescription());
        }
        if (TextUtils.isEmpty(item.getIconUrl())) {
            Uri uri = Uri.parse("res:///" + R.drawable.csrec_default_topic_icon);
            DraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setUri(uri)
                    .build();
            holder.thumbnail.setController(controller);
        } else {
            holder.thumbnail.loadImage(item.getIconUrl(), 0);
        }
    }

    private class TopicViewHolder extends RecyclerView.ViewHolder {
        private FrescoThumbnailView thumbnail;
        private TextView titleView;
        private TextView descView;

        public TopicViewHolder(View itemView) {
            super(itemView);
            thumbnail = (FrescoThumbnailView) itemView.findViewById(R.id.csrec_video_thumbnail);
            // The placeholder is set once per holder, so it applies to every topic later bound
            // into this view.
            thumbnail.getOptions().setPlaceholder(R.drawable.csrec_record_video_info_defaul_icon);
            titleView = (TextView) itemView.findViewById(R.id.csrec_tv_title);
            descView = (TextView) itemView.findViewById(R.id.csrec_tv_desc);
        }
    }

    private class HeaderViewHolder extends RecyclerView.ViewHolder {
        private ImageView iconView;
        private TextView titleView;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.csrec_icon);
            titleView = (TextView) itemView.findViewById(R.id.csrec_tv);
        }
    }
}
