package com.jalvebex.miroro.widget.timeline;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.data.CategoryItem;
import com.jalvebex.miroro.data.TimelineItem;
import com.jalvebex.miroro.constants.TimeLineAttachment;
import com.jalvebex.miroro.prefs.LoginHelper;

import org.json.JSONException;
import org.json.JSONObject;

import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.widget.fresco.FrescoConfig;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;

/**
 * Shows one video cover. Tapping the thumbnail or the play icon opens it as a CategoryItem of type
 * "3".
 */
public class VideoBar extends FrameLayout implements View.OnClickListener
{
	private FrescoThumbnailView thumbView;
	private Context context;
	private TimelineItem item;
	private String extraJson;

	/** Handed to the list holders that host a VideoBar; the holders keep no callback yet. */
	public interface VideoBarCallback
	{
	}

	public VideoBar(Context context)
	{
		this(context, null);
	}

	public VideoBar(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public VideoBar(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.widget_timeline_video_bar, this, true);
		thumbView = (FrescoThumbnailView) findViewById(R.id.iv_video_thumb);
		thumbView.setOnClickListener(this);
		findViewById(R.id.iv_video_play_icon).setOnClickListener(this);
	}

	public void setItem(TimelineItem video, String extraJson)
	{
		if (video == null)
		{
			setVisibility(View.GONE);
		}
		else
		{
			setVisibility(View.VISIBLE);
			item = video;
			this.extraJson = extraJson;
			// Requests a 16:9 cover at screen width, e.g. width 1080 gives height 1080 * 9 / 16 =
			// 607 after integer division.
			thumbView.loadImage(video.cover, R.drawable.default_color_bg, FrescoConfig.screenWidth, FrescoConfig.screenWidth * 9 / 16);
		}
	}

	/** Shows a dynamic's video attachment; a tap opens its room. */
	public void bindView(TimeLineAttachment attachment, String extraJson)
	{
		TimelineItem video = null;
		if (attachment != null)
		{
			video = new TimelineItem();
			video.cover = attachment.mImageUrl;
			video.targetKey = attachment.mRoomId;
		}
		setItem(video, extraJson);
	}

	/** The user's own dynamics show the attachment the same way. */
	public void bindMyView(TimeLineAttachment attachment, String extraJson)
	{
		bindView(attachment, extraJson);
	}

	/**
	 * This bar plays nothing in the list: a tap opens the video screen. So an inline preview never
	 * starts, and there is nothing to stop or release.
	 */
	public boolean playLive()
	{
		return false;
	}

	public void stopPlayLive()
	{
	}

	public void releasePlayLive()
	{
	}

	@Override
	public void onClick(View v)
	{
		if (item != null)
		{
			CategoryItem video = new CategoryItem();
			video.type = "3";
			video.cover = item.cover;
			video.targetKey = item.targetKey;
			JSONObject extra = null;
			// extraJson is parsed on each click. If it is empty or unparsable, extra stays null
			// and the item still opens.
			if (!StringUtils.isEmpty(extraJson))
			{
				try
				{
					extra = new JSONObject(extraJson);
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
			LoginHelper.openItem(context, video, extra);
		}
	}
}
