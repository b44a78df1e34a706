/*
 * Shows the attachment area under a timeline post. It splits a list of attachments by type into a
 * photo gallery, a single video bar and a stack of plain bars, all inflated once in the
 * constructor. bindView and bindMyView share the same sorting and spacing steps and differ only in
 * how the gallery and video bar are set up. Both reuse the two member lists, so each call starts
 * by clearing them. The play, stop and release methods forward to the video bar, so the owner can
 * start or end live playback for the bound post.
 */
package com.jalvebex.miroro.widget.timeline;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.constants.TimeLine;
import com.jalvebex.miroro.constants.TimeLineAttachment;

import java.util.ArrayList;
import java.util.List;

import tv.miroro.zues.utils.Utils;

/**
 * 心情底部控件，包含多媒体和链接
 */
public class TimeLineBottomBar extends LinearLayout
{

    /**
     * Kept from the constructor so the bind methods can read the spacing dimension and create
     * NormalBar children.
     */
    private Context       context;
    private PhotoGallery  photoGallery;
    private VideoBar      videoBar;
    private LinearLayout  normalBarContainer;

    public TimeLineBottomBar(Context context)
    {
        this(context, null);
    }

    public TimeLineBottomBar(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public TimeLineBottomBar(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // Inflates into this view itself because attachToRoot is true, so the three findViewById
        // calls below must come after it or they would find nothing.
        LayoutInflater.from(this.context).inflate(R.layout.widget_timeline_bottom_bar, this, true);
        photoGallery = (PhotoGallery)findViewById(R.id.photo_gallery);
        videoBar = (VideoBar)findViewById(R.id.video_bar);
        normalBarContainer = (LinearLayout)findViewById(R.id.normal_bar_container);

        // The gallery's display type is set only here, and neither bind method changes it.
        photoGallery.setDisplayType(1);
    }

    /**
     * Both lists are reused on every bind and cleared at its start, so items from a previous post
     * never carry over.
     */
    private List<TimeLineAttachment> photoAttachments = new ArrayList<>();
    private List<TimeLineAttachment> normalAttachments = new ArrayList<>();

    public void bindView(List<TimeLineAttachment> attachments, String from, TimeLine timeLine, String fromPage)
    {
        photoAttachments.clear();
        normalAttachments.clear();
        TimeLineAttachment videoAttachment = null;
        // With no attachments, the whole bar and the video bar are hidden and nothing else is
        // bound.
        if (attachments == null || attachments.isEmpty())
        {
            setVisibility(GONE);
            videoBar.setVisibility(GONE);
        }
        else
        {
            setVisibility(VISIBLE);
            // type 1: photo, type 0: live room video, other types: normal bar
            for (TimeLineAttachment s : attachments)
            {
                // If several items have type 0, only the last one is kept, since each one
                // overwrites videoAttachment.
                if (s.mType == 1)
                    photoAttachments.add(s);
                else if (s.mType == 0)
                    videoAttachment = s;
                else
                    normalAttachments.add(s);
            }
            // i counts the sections already shown above the current one, and a section gets a top
            // margin of div only when i is above zero. For example, photos, video and links give
            // margins 0, div, div, while video and links alone give 0, div.
            int i = 0;
            // div is the one spacing used both between sections and between stacked plain bars.
            int div = context.getResources().getDimensionPixelSize(R.dimen.photo_gallery_space);
            if (Utils.isEmpty(photoAttachments))
                photoGallery.setVisibility(GONE);
            else
            {
                photoGallery.setVisibility(VISIBLE);
                photoGallery.bindView(this, photoAttachments, div, timeLine, fromPage);
                if (i == 0)
                    i = 1;
            }
            if (videoAttachment == null)
                videoBar.setVisibility(GONE);
            else
            {
                videoBar.setVisibility(VISIBLE);
                videoBar.bindView(videoAttachment, from);
                if (i > 0)
                {
                    // Edits the existing params in place, so a video shown right under the gallery
                    // is pushed down by div.
                    MarginLayoutParams params = (MarginLayoutParams)videoBar.getLayoutParams();
                    params.setMargins(0, div, 0, 0);
                }
                else
                {
                    MarginLayoutParams params = (MarginLayoutParams)videoBar.getLayoutParams();
                    params.setMargins(0, 0, 0, 0);
                }
                // Counted so the plain-bar container below knows that a section sits above it.
                i++;
            }
            if (Utils.isEmpty(normalAttachments))
            {
                normalBarContainer.setVisibility(GONE);
            }
            else
            {
                normalBarContainer.setVisibility(VISIBLE);
                // Plain bars are rebuilt from scratch on each bind; without this clear, a second
                // bind would stack new bars under the old ones.
                normalBarContainer.removeAllViews();
                for (int m = 0; m < normalAttachments.size(); m++)
                {
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // Only bars after the first get a top gap, so three bars get margins 0, div,
                    // div inside the container.
                    if (m > 0)
                        layoutParams.topMargin = div;
                    NormalBar bar = new NormalBar(context);
                    bar.bindView(normalAttachments.get(m), from);
                    normalBarContainer.addView(bar, layoutParams);
                }
                // The container itself gets a top margin only when the gallery or the video bar is
                // shown above it.
                if (i > 0)
                {
                    MarginLayoutParams params = (MarginLayoutParams)normalBarContainer.getLayoutParams();
                    params.setMargins(0, div, 0, 0);
                }
                else
                {
                    MarginLayoutParams params = (MarginLayoutParams)normalBarContainer.getLayoutParams();
                    params.setMargins(0, 0, 0, 0);
                }
            }
        }
    }

    /**
     * Same sorting and spacing as bindView, with these differences: the gallery's max shown count
     * is set to 3, its full-screen mode follows noCorner, it receives from where bindView passes
     * fromPage, and the video is bound through bindMyView.
     */
    public void bindMyView(List<TimeLineAttachment> attachments, String from, boolean noCorner, TimeLine timeLine)
    {
        photoAttachments.clear();
        normalAttachments.clear();
        TimeLineAttachment videoAttachment = null;
        if (attachments == null || attachments.isEmpty())
        {
            setVisibility(GONE);
            videoBar.setVisibility(GONE);
        }
        else
        {
            setVisibility(VISIBLE);
            // type 1: photo, type 0: live room video, other types: normal bar
            for (TimeLineAttachment s : attachments)
            {
                if (s.mType == 1)
                    photoAttachments.add(s);
                else if (s.mType == 0)
                    videoAttachment = s;
                else
                    normalAttachments.add(s);
            }
            int i = 0;
            int div = context.getResources().getDimensionPixelSize(R.dimen.photo_gallery_space);
            // Both settings are applied before the empty check, so they take effect even when the
            // gallery ends up hidden.
            photoGallery.setMaxShownCount(3);
            photoGallery.setShownFullScreen(noCorner);
            if (Utils.isEmpty(photoAttachments))
                photoGallery.setVisibility(GONE);
            else
            {
                photoGallery.setVisibility(VISIBLE);
                photoGallery.bindView(this, photoAttachments, div, timeLine, from);
                if (i == 0)
                    i = 1;
            }
            if (videoAttachment == null)
                videoBar.setVisibility(GONE);
            else
            {
                videoBar.setVisibility(VISIBLE);
                videoBar.bindMyView(videoAttachment, from);
                if (i > 0)
                {
                    MarginLayoutParams params = (MarginLayoutParams)videoBar.getLayoutParams();
                    params.setMargins(0, div, 0, 0);
                }
                else
                {
                    MarginLayoutParams params = (MarginLayoutParams)videoBar.getLayoutParams();
                    params.setMargins(0, 0, 0, 0);
                }
                i++;
            }
            if (Utils.isEmpty(normalAttachments))
            {
                normalBarContainer.setVisibility(GONE);
            }
            else
            {
                normalBarContainer.setVisibility(VISIBLE);
                normalBarContainer.removeAllViews();
                for (int m = 0; m < normalAttachments.size(); m++)
                {
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    if (m > 0)
                        layoutParams.topMargin = div;
                    NormalBar bar = new NormalBar(context);
                    bar.bindView(normalAttachments.get(m), from);
                    normalBarContainer.addView(bar, layoutParams);
                }
                if (i > 0)
                {
                    MarginLayoutParams params = (MarginLayoutParams)normalBarContainer.getLayoutParams();
                    params.setMargins(0, div, 0, 0);
                }
                else
                {
                    MarginLayoutParams params = (MarginLayoutParams)normalBarContainer.getLayoutParams();
                    params.setMargins(0, 0, 0, 0);
                }
            }
        }
    }

    /**
     * Returns false without touching the video bar when it is hidden, for example when the post
     * has no type 0 attachment. Otherwise it returns what VideoBar.playLive reports.
     */
    public boolean playLive(boolean checkWifi)
    {
        boolean result = false;
        if (videoBar != null && videoBar.getVisibility() == VISIBLE)
        {
            result = videoBar.playLive();
        }
        return result;
    }

    public void stopPlayLive()
    {
        // Forwards to the video bar whatever its visibility, so a stop is sent even for a post
        // without video.
        if (videoBar != null)
            videoBar.stopPlayLive();
    }

    public void releasePlayLive()
    {
        if (videoBar != null)
            videoBar.releasePlayLive();
    }
}
