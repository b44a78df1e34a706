/*
 * Supplies a bitmap on demand, given a Context for loading.
 */
package com.jalvebex.miroro.widget.smartImage;

import android.content.Context;
import android.graphics.Bitmap;

public interface BitmapProvider {
	Bitmap getBitmap(Context context);
}
