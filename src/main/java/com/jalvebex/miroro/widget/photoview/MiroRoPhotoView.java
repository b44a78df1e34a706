/*
 * Wraps a PhotoDraweeView that is inflated into this layout on demand and loaded from a URL
 * string, and forwards taps on the photo to one stored click listener. Each bind method inflates a
 * fresh child, keeps its photo view in photoView and sets a URI only when the URL is non-empty.
 * loadImage first removes earlier children and then re-applies the listener. The tap hook can only
 * be installed while photoView exists, so setPhotoClickListener must run after a bind call to
 * reach the view. Detaching drops both references.
 */
package com.jalvebex.miroro.widget.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.bean.PhotoItem;
import com.jalvebex.miroro.bean.PhotoInfo;

import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.utils.UriUtils;
import tv.miroro.zues.widget.fresco.photo.OnViewTapListener;
import tv.miroro.zues.widget.fresco.photo.PhotoDraweeView;

public class MiroRoPhotoView extends RelativeLayout {

    /**
     * The tap hook reads this field at tap time, so replacing the listener changes what taps call
     * without re-installing the hook.
     */
    private View.OnClickListener clickListener;

    /**
     * Null until a bind method or loadImage runs, and again after detach; otherwise it points at
     * the most recently inflated child's photo view.
     */
    private PhotoDraweeView photoView;

    public MiroRoPhotoView(Context context) {
        this(context, null);
    }

    public MiroRoPhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MiroRoPhotoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The hook is installed only when a photo view already exists and the listener is non-null.
     * Passing null stores null, and an earlier hook stays but then finds the field empty and does
     * nothing.
     */
    public void setPhotoClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
        if (photoView != null && this.clickListener != null) {
            photoView.setOnViewTapListener(new OnViewTapListener() {
                @Override
                public void onViewTap(View view, float x, float y) {
                    if (MiroRoPhotoView.this.clickListener != null) {
                        MiroRoPhotoView.this.clickListener.onClick(view);
                    }
                }
            });
        }
    }

    /**
     * Calls the listener directly with photoView as the view, which is null if nothing was bound
     * or the view was detached.
     */
    public void firePhotoClick() {
        if (clickListener != null) {
            clickListener.onClick(photoView);
        }
    }

    /**
     * Each call adds another full-size child without removing earlier ones and installs no tap
     * hook, so setPhotoClickListener must follow.
     */
    public void bindPhotoItem(Context context, PhotoItem itemInfo) {
        View v = LayoutInflater.from(context).inflate(R.layout.photo_view_item, this, false);
        addView(v, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        photoView = (PhotoDraweeView) v.findViewById(R.id.pic);
        if (!StringUtils.isEmpty(itemInfo.url)) {
            photoView.setPhotoUri(UriUtils.toUri(itemInfo.url));
        }
    }

    /** Shows the image at url (none when url is empty) in place of the page's current one. */
    public void loadImage(Context context, String url) {
        // Removing first keeps exactly one photo child, unlike repeated bind calls.
        removeAllViews();
        PhotoItem item = new PhotoItem();
        item.url = url;
        bindPhotoItem(context, item);
        // The freshly inflated photoView has no tap hook yet, so the stored listener is applied to
        // it again.
        setPhotoClickListener(clickListener);
    }

    /** An avatar of the profile's gallery: its image url is the contact's email field (as UserSpaceFragment fills it). */
    public void setAvatar(Context context, com.jalvebex.miroro.data.Contact avatar) {
        // Same inflate-and-set steps as bindPhotoItem, with no tap hook installed.
        View v = LayoutInflater.from(context).inflate(R.layout.photo_view_item, this, false);
        addView(v, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        photoView = (PhotoDraweeView) v.findViewById(R.id.pic);
        if (!StringUtils.isEmpty(avatar.email)) {
            photoView.setPhotoUri(UriUtils.toUri(avatar.email));
        }
    }

    public void bindPhotoInfo(Context context, PhotoInfo itemInfo) {
        View v = LayoutInflater.from(context).inflate(R.layout.photo_view_item, this, false);
        addView(v, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        photoView = (PhotoDraweeView) v.findViewById(R.id.pic);
        if (!StringUtils.isEmpty(itemInfo.url)) {
            photoView.setPhotoUri(UriUtils.toUri(itemInfo.url));
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // After detach, firePhotoClick and taps do nothing until a bind and setPhotoClickListener
        // run again.
        photoView = null;
        clickListener = null;
    }
}
