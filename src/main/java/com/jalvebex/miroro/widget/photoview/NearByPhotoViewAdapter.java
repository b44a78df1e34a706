/*
 * Pager adapter that builds one photo page per timeline attachment, loading each image from the
 * attachment's mImageUrl and sending taps to the shared ZoomHelper. It also remembers the page the
 * pager last marked as primary.
 */
package com.jalvebex.miroro.widget.photoview;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.jalvebex.miroro.constants.TimeLineAttachment;

import java.util.List;

import com.jalvebex.miroro.widget.timeline.ZoomHelper;
import com.jalvebex.miroro.bean.PhotoItem;

/**
 * One MiroRoPhotoView per attachment. Each page view doubles as the key object returned to the
 * pager.
 */
public class NearByPhotoViewAdapter extends PagerAdapter
{
	private List<String> imageUrls;
	private List<TimeLineAttachment> attachments;
	private Context context;
	private ZoomHelper zoomHelper;
	/**
	 * Set by setPrimaryItem; null until the pager first reports a primary page.
	 */
	private MiroRoPhotoView currentView;

	public NearByPhotoViewAdapter(ZoomHelper zoomHelper, Context context, List<TimeLineAttachment> attachments)
	{
		this.zoomHelper = zoomHelper;
		this.context = context;
		this.attachments = attachments;
	}

	@Override
	public int getCount()
	{
		return attachments != null ? attachments.size() : 0;
	}

	@Override
	public boolean isViewFromObject(View view, Object object)
	{
		// Works because instantiateItem returns the page view itself as the key.
		return view == object;
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object)
	{
		currentView = (MiroRoPhotoView) object;
	}

	public MiroRoPhotoView getCurrentView()
	{
		return currentView;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position)
	{
		MiroRoPhotoView iv = new MiroRoPhotoView(context);
		// Loads the full image. Taps are forwarded to zoomHelper.
		PhotoItem photo = new PhotoItem();
		photo.url = attachments.get(position).mImageUrl;
		iv.bindPhotoItem(context, photo);
		container.addView(iv);
		iv.setPhotoClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Taps on any page are handed to the same ZoomHelper.
				zoomHelper.onViewClick();
			}
		});
		return iv;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object)
	{
		// The key is the page view, so it can be removed from the container directly.
		container.removeView((View) object);
	}
}
