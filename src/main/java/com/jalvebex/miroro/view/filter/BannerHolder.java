/*
 * Binds one banner row. The constructor sizes the PostView to the full screen width at a 2.5:1
 * ratio and builds tracking parameters with the given section and position "1". bind then hands
 * the packet's items to the PostView and opens whichever item is tapped, using those parameters.
 */
package com.jalvebex.miroro.view.filter;

import android.content.Context;
import android.graphics.Point;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.data.Packet;
import com.jalvebex.miroro.data.CategoryItem;
import com.jalvebex.miroro.prefs.LoginHelper;
import com.jalvebex.miroro.widget.post.PostView;

import org.json.JSONObject;

import tv.miroro.zues.utils.DeviceUtils;

class BannerHolder extends RecyclerView.ViewHolder
{
    private Context context;
    private PostView banner;

    private JSONObject trackParams;

    BannerHolder(View itemView, String section)
    {
        super(itemView);

        context = itemView.getContext();

        banner = (PostView) itemView.findViewById(R.id.pv_banner);
        banner.setShowTitle(true);

        Point point = DeviceUtils.getScreenSize(context);
        int width = point.x;
        // Height is the width divided by 2.5 and truncated to an int, so a 1080 px wide screen
        // gives a 432 px tall banner.
        int height = (int) (point.x / 2.5f);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
        int space = context.getResources().getDimensionPixelSize(R.dimen.home_live_space);
        // Negative margins equal to the spacing dimension on both sides let the banner reach that
        // far past its parent's content edges.
        params.leftMargin = -space;
        params.rightMargin = -space;
        banner.setLayoutParams(params);

        // Built once per holder, so every click from this row reports the same section and
        // position.
        trackParams = LoginHelper.buildJson("_fromView", section,
                "_fromPos", "1");
    }

    public void bind(Packet item)
    {
        banner.setPosts(item.items, null, new PostView.OnPostClickListener()
        {
            @Override
            public void onPostClick(View view, int position, Object obj)
            {
                // The cast expects the PostView to return entries of item.items; a null object is
                // ignored.
                CategoryItem categoryItem = (CategoryItem) obj;
                if (categoryItem != null)
                {
                    LoginHelper.openItem(context, categoryItem, trackParams);
                }
            }
        });
    }
}
