/*
 * Fills a NoticeView with up to nine entry titles from a Packet and starts it flipping. It keeps a
 * parallel list of the entries actually shown, so a tapped position maps back to its entry even
 * when null or untitled entries were skipped. Both the "more" link and the notices open an H5 page
 * titled with the discover-news string.
 */
package com.jalvebex.miroro.view.filter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.data.Packet;
import com.jalvebex.miroro.data.CategoryItem;
import com.jalvebex.miroro.prefs.Navigator;
import com.jalvebex.miroro.widget.NoticeView;

import java.util.ArrayList;
import java.util.List;

import tv.miroro.zues.utils.StringUtils;

/**
 * Scrolling notice row. The more link opens the header link, and a tapped notice opens the link of
 * the entry whose title is shown at that position.
 */
class NoticeHolder extends RecyclerView.ViewHolder implements View.OnClickListener, NoticeView.OnItemClickListener
{
    private Packet item;
    /**
     * Index-aligned with the titles handed to the NoticeView; replaced with a new list on each
     * bind.
     */
    private List<CategoryItem> shownItems = new ArrayList<>();

    private NoticeView noticeView;
    private TextView moreText;

    private Context context;

    NoticeHolder(View itemView)
    {
        super(itemView);
        noticeView = (NoticeView) itemView.findViewById(R.id.gameinfo_noticeview);
        moreText = (TextView) itemView.findViewById(R.id.gameinfo_more);
        moreText.setOnClickListener(this);
        context = itemView.getContext();
    }

    public void bind(Packet item)
    {
        this.item = item;
        noticeView.setOnItemClickListener(this);
        noticeView.setTextSize(13);
        noticeView.setTextColor(R.color.game_tag_text_selector);

        List<String> stickles = new ArrayList<>();
        shownItems = new ArrayList<>();
        if (item != null && item.items != null)
        {
            for (CategoryItem _item : item.items)
            {
                // The check runs before adding, so collection stops at nine titles: after the
                // ninth add the size is 9, which exceeds 8.
                if (stickles.size() > 8)
                {
                    break;
                }
                // Null entries and entries with empty titles are skipped in both lists together,
                // which keeps the two lists aligned.
                if (_item != null && !StringUtils.isEmpty(_item.title))
                {
                    stickles.add(_item.title);
                    shownItems.add(_item);
                }
            }
        }

        if (!stickles.isEmpty())
        {
            noticeView.setVisibility(View.VISIBLE);
            noticeView.setNotices(stickles);
            noticeView.startFlipping();
        }
        else
        {
            // With no usable titles, the notice view is hidden and flipping is not started.
            noticeView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v)
    {
        if (context != null && item != null && item.header != null)
        {
            Navigator.openH5(context, item.header.link, context.getString(R.string.discover_news));
        }
    }

    @Override
    public void onItemClick(int postion, String text)
    {
        if (context != null)
        {
            // Looks up by position in shownItems, so the link belongs to the title that was shown,
            // not to whatever item.items holds at that index.
            Navigator.openH5(context, shownItems.get(postion).link, context.getString(R.string.discover_news));
        }
    }
}
