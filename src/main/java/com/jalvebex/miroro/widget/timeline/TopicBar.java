/*
 * Lays out topics as a two-column grid of tiles, with one horizontal LinearLayout per row, and
 * opens a topic page when a tile is tapped. showTopics rebuilds the grid and stores topicId.
 * onClick uses that stored id for tiles whose item.id does not parse to a positive number. Each
 * tile's title colour and tap target follow the same parse of item.id.
 */
package com.jalvebex.miroro.widget.timeline;

import android.content.Context;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.constants.Topic;
import com.jalvebex.miroro.prefs.Navigator;

import java.util.List;

import tv.miroro.zues.utils.NetworkUtils;
import tv.miroro.zues.utils.StringUtils;
import com.jalvebex.miroro.widget.spanny.Spanny;
import tv.miroro.zues.widget.fresco.FrescoConstants;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;

public class TopicBar extends LinearLayout implements View.OnClickListener {
    private Context context;
    /**
     * Set only by a showTopics call with a non-empty list, since an empty list returns before the
     * assignment.
     */
    private String topicId;
    public TopicBar(Context context) {
        this(context,null);
    }
    public TopicBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TopicBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        setOrientation(VERTICAL);
    }

    public void showTopics(String topicId, List<Topic> list) {
        // An empty list only hides the bar, so earlier tiles and the earlier topicId are kept.
        if (StringUtils.isEmpty(list)) {
            setVisibility(GONE);
            return;
        }
        this.topicId = topicId;
        setVisibility(VISIBLE);
        removeAllViews();
        int itemHeight = context.getResources().getDimensionPixelSize(R.dimen.topic_bar_item_height);
        int cols = 2;
        // Ceiling division by cols: 5 topics give 2 + 1 = 3 rows, and 4 topics give 2 + 0 = 2.
        int rows = (list.size() / cols) + ((list.size() % cols == 0) ? 0 : 1);
        LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, itemHeight);
        // Width 0 with weight 1 shares each row's width by weight, so two tiles split it evenly
        // and a lone last tile takes the whole row.
        LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(0, itemHeight);
        itemParams.weight = 1;
        for (int line = 0; line < rows; ++line) {
            LinearLayout lineLayout = new LinearLayout(context);
            lineLayout.setOrientation(LinearLayout.HORIZONTAL);
            // The index check ends the inner loop after one tile on the last row when the count is
            // odd, e.g. index 4 of 5.
            for (int i = 0; i < cols && (line*cols + i) < list.size(); ++i) {
                int ind = line * cols + i;
                final Topic item = list.get(ind);
                View itemView = LayoutInflater.from(context).inflate(R.layout.widget_topic_bar_item, lineLayout, false);
                View leftSpace = itemView.findViewById(R.id.space);
                // Even indexes fall in the left column, so only left-column tiles show the leading
                // space.
                leftSpace.setVisibility(ind % 2 == 0 ? VISIBLE : GONE);

                View bottomSpace = itemView.findViewById(R.id.bottom_space);
                int margin_left = 0;
                int margin_right = 0;

                // The last row gets no side margins on its bottom space. Other rows inset it by 14
                // dp on the outer side, which is the left for even indexes and the right for odd
                // ones.
                if (line == rows - 1) {
                    margin_left = 0;
                    margin_right = 0;
                } else {
                    if (ind % 2 == 0) {
                        margin_left = 14;
                        margin_right = 0;
                    } else {
                        margin_left = 0;
                        margin_right = 14;
                    }
                }
                MarginLayoutParams bottomLp = (MarginLayoutParams)bottomSpace.getLayoutParams();
                // dp2px turns the dp values into pixels, which are set on the inflated params
                // object before the tile is added.
                bottomLp.setMargins(NetworkUtils.dp2px(context, margin_left), 0, NetworkUtils.dp2px(context, margin_right), 0);

                // 根据 item.id 是否为有效 id 使用不同的标题颜色
                long channelId = StringUtils.parseLong(item.id);
                TextView topicView = (TextView)itemView.findViewById(R.id.tv_topic);
                Spanny textBuilder = new Spanny();
                // A non-positive parse of item.id gets topic_color, otherwise kas_black. onClick
                // uses the same test to pick the target, so the colour shows which page a tap
                // opens.
                if (channelId <= 0) {
                    textBuilder.appendSpan(item.title, new ForegroundColorSpan(context.getResources().getColor(R.color.topic_color)));
                } else {
                    textBuilder.appendSpan(item.title, new ForegroundColorSpan(context.getResources().getColor(R.color.kas_black)));
                }
                topicView.setText(textBuilder);

                FrescoThumbnailView topicIcon = (FrescoThumbnailView)itemView.findViewById(R.id.iv_topic);
                topicIcon.loadImage(item.icon, R.drawable.topic_more, FrescoConstants.Defaults.IMAGE, FrescoConstants.Defaults.IMAGE);

                lineLayout.addView(itemView, itemParams);
                itemView.setOnClickListener(this);
                // onClick reads this tag back as the Topic for the tile.
                itemView.setTag(item);
            }
            addView(lineLayout, lineParams);
        }
    }

    @Override
    public void onClick(View v) {
        Object object = v.getTag();
        if (object instanceof Topic) {
            Topic item = (Topic) object;
            // Keep this test matching showTopics. Non-positive ids open the bar's topicId from the
            // last showTopics call, and positive ids open item.id with item.title.
            long channelId = StringUtils.parseLong(item.id);
            if (channelId <= 0) {
                Navigator.openTopicList(context, topicId);
            } else {
                Navigator.openTopicDetail(context, item.id, item.title);
            }
        }
    }

}
