/*
 * Shows a rounded video thumbnail with a centred play icon for the first entry of a CommonBean
 * list, and opens that entry when tapped. bind creates the layout params, inflated bar, thumbnail
 * styling and play icon only on its first call; later calls just swap the bound item and reload
 * the image.
 */
package com.jalvebex.miroro.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.constants.CommonBean;
import com.jalvebex.miroro.constants.ListItem;
import com.jalvebex.miroro.utils.KasUtil;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 图文bar view
 */
public class VideoItemPhotoBar extends RelativeLayout
{
    private View 					    barView;
    private FrescoThumbnailView 		thumbView;
    private ImageView                   playIcon;
    private RelativeLayout.LayoutParams barParams,playParams;
    private Context					    context;
    private ListItem 					item;
    /**
     * Reads context and item at tap time, so it always opens the entry from the most recent bind;
     * it is registered only once bind has inflated the bar.
     */
    private View.OnClickListener clickListener = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            JSONObject eqUrl = KasUtil.buildJson(new Object[]{"_fromView", "15"});
            KasUtil.openListItem(context,item, eqUrl);
        }
    };
    public VideoItemPhotoBar(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public VideoItemPhotoBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public VideoItemPhotoBar(Context context)
    {
        super(context);
    }
    public void bind(Context ctx, ArrayList<CommonBean> item_lists)
    {
        // A null list leaves the view unchanged; a non-null one must hold at least one element, as
        // only index 0 is read.
        if(item_lists != null)
        {
            context = ctx;
            item = item_lists.get(0).data;
            if(barParams == null)
            {
                barParams = new RelativeLayout.LayoutParams(
                        getContext().getResources().getDimensionPixelSize(R.dimen.video_bar_width),
                        getContext().getResources().getDimensionPixelSize(R.dimen.video_bar_height));
            }
            if(playParams == null)
            {
                playParams = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                playParams.addRule(CENTER_IN_PARENT);
            }
            // Created and given the click listener once, so repeated binds reuse the same child
            // views.
            if(barView == null)
            {
                barView = View.inflate(context, R.layout.video_item_bar_photo_view, null);
                addView(barView, barParams);
                setOnClickListener(clickListener);
            }
            if(thumbView == null)
            {
                thumbView = (FrescoThumbnailView)barView.findViewById(R.id.ftv_video_thumb);
                int radius = getContext().getResources().getDimensionPixelSize(R.dimen.radiur_total);
                int color = getContext().getResources().getColor(R.color.background);
                thumbView.setCornerRadii(radius, radius, radius, radius);
                thumbView.setBorderColor(color);
            }
            // Added after the bar so it draws on top of the thumbnail, centred by the
            // CENTER_IN_PARENT rule in playParams.
            if(playIcon == null)
            {
                playIcon = new ImageView(getContext());
                playIcon.setImageResource(R.drawable.videobar_play_n);
                addView(playIcon, playParams);
            }
            {
                // The URL and the value KasUtil.getThumbnailUrl derives from it both go to
                // loadImage, with default_color_bg as the placeholder.
                String thumbUrl = item_lists.get(0).thumbnail;
                String sign = KasUtil.getThumbnailUrl(thumbUrl);
                thumbView.loadImage(thumbUrl,sign, R.drawable.default_color_bg);
            }
        }
    }
}
