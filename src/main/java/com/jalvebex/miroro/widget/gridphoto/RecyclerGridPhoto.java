package com.jalvebex.miroro.widget.gridphoto;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.bean.PhotoItem;
import com.jalvebex.miroro.constants.CommonBean;
import com.jalvebex.miroro.widget.photoview.MiroRoPhotoView;
import com.jalvebex.miroro.widget.photoview.PhotoViewPager;

import java.util.ArrayList;
import java.util.List;

import tv.miroro.zues.widget.fresco.FrescoThumbnailView;

/**
 * The photos of a list row (news, replies): up to nine thumbnails, three to a row, in gridWidth.
 * A tap opens the host activity's expanded pager (R.id.expanded_image) at that photo; a tap on the
 * big photo, or closeExpanded(), hides it again.
 */
public class RecyclerGridPhoto extends LinearLayout {
    private static final int COLUMNS = 3;
    private static final int MAX_COUNT = 9;

    private Context context;
    private final List<String> photoUrls = new ArrayList<>();
    private PhotoViewPager expandedView;

    public RecyclerGridPhoto(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public RecyclerGridPhoto(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /** listView is the list that holds this row; the grid is laid out in gridWidth pixels. */
    public void setPhotos(Context context, List<CommonBean> photos, View listView, int gridWidth) {
        this.context = context;
        removeAllViews();
        photoUrls.clear();
        int count = photos == null ? 0 : Math.min(photos.size(), MAX_COUNT);
        int size = gridWidth / COLUMNS;
        LinearLayout row = null;
        for (int i = 0; i < count; i++) {
            if (i % COLUMNS == 0) {
                row = new LinearLayout(context);
                addView(row);
            }
            String url = photos.get(i).thumbnail;
            photoUrls.add(url);
            FrescoThumbnailView thumb = new FrescoThumbnailView(context);
            thumb.loadImage(url, R.drawable.default_color_bg);
            final int index = i;
            thumb.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    openExpanded(index);
                }
            });
            row.addView(thumb, new LinearLayout.LayoutParams(size, size));
        }
    }

    private void openExpanded(int index) {
        if (!(context instanceof Activity)) {
            return;
        }
        expandedView = (PhotoViewPager) ((Activity) context).findViewById(R.id.expanded_image);
        if (expandedView == null) {
            return;
        }
        expandedView.initView(context);
        expandedView.setAdapter(new SamplePagerAdapter());
        expandedView.setPhotoUrls(new ArrayList<>(photoUrls));
        expandedView.setCurrentPage(index);
        expandedView.setVisibility(VISIBLE);
    }

    public void closeExpanded() {
        if (expandedView != null) {
            expandedView.setVisibility(GONE);
        }
    }

    /** The big photos of this grid in the expanded pager. */
    public class SamplePagerAdapter extends PagerAdapter {

        public RecyclerGridPhoto getGridPhoto() {
            return RecyclerGridPhoto.this;
        }

        @Override
        public int getCount() {
            return photoUrls.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            MiroRoPhotoView photoView = new MiroRoPhotoView(context);
            PhotoItem item = new PhotoItem();
            item.url = photoUrls.get(position);
            photoView.bindPhotoItem(context, item);
            photoView.setPhotoClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeExpanded();
                }
            });
            container.addView(photoView);
            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
