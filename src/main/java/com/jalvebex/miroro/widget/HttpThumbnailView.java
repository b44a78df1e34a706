/*
 * Shows a thumbnail in a rounded view. loadView hands http and https URIs to ExtraFuncMgr with a
 * fallback resource and shows the fallback directly for other schemes or when the URI or path is
 * empty. The second method loads a local file into a given ImageView.
 */
package com.jalvebex.miroro.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.jalvebex.miroro.utils.ExtraFuncMgr;
import com.makeramen.roundedimageview.RoundedImageView;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class HttpThumbnailView extends RoundedImageView {
private static final String TAG="HttpThumbnailView";
private static final String HTTP_PERFIX="http://";
private static HashMap<String, WeakReference<Drawable>> mDrawableCache = new HashMap<>();
private String mThumbnailUri = null;
private String mThumbnailPath = null;
private int mDefaultResID = 0;

	
public HttpThumbnailView(Context context, AttributeSet attrs) {
	super(context, attrs);
}

public HttpThumbnailView(Context context) {
	super(context);
}

public void loadView(String thumbnailUri, String thumbnailPath, int defaultResID) {
    // Both the path and the URI must be non-empty, even though only the URI is loaded.
    if ((thumbnailPath != null) && (thumbnailPath.length() > 0)
    		&&(thumbnailUri != null) && (thumbnailUri.length() > 0)){
        mThumbnailUri = thumbnailUri;
        mThumbnailPath = thumbnailPath;
        mDefaultResID = defaultResID;
		if (mThumbnailUri.startsWith(HTTP_PERFIX) || mThumbnailUri.startsWith("https://")) {
			ExtraFuncMgr.Instance().loadView(this,mThumbnailUri, mDefaultResID,0);
		}else{
			this.setImageResource(mDefaultResID);
		}
    }else{
		// mDefaultResID is not updated here, so it keeps the previous call's value.
		this.setImageResource(defaultResID);
    	mThumbnailUri = thumbnailUri;
        mThumbnailPath = thumbnailPath;
	}
}

/**
 * 不会显示onloading图片，如果本地没有 则显示ondefaultImage
 */
public void loadLocalImageNoshowImageOnLoading(String path, int defaultResID, final ImageView imageView) {
	// A null or empty path shows the fallback and skips the loader.
	if (path == null || path.length() == 0) {
		imageView.setImageResource(defaultResID);
		return;
	}
	String loadUri = path;
	if (!loadUri.startsWith("file://")) {
		loadUri = "file://" + path;
	}
		ExtraFuncMgr.Instance().loadLoacalImage(imageView, loadUri, defaultResID,false);
}
}
