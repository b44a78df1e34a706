/*
 * Shows an image that is loaded off the UI thread. Each load call cancels the view's previous task
 * and builds a new LoadTask. That task's handler sets the bitmap, or the error resource on null,
 * and then calls the callback. The task is queued on a thread pool shared by every instance.
 */
package com.jalvebex.miroro.widget.smartImage;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SmartImageView extends ImageView {

	/**
	 * Static, so all views share four threads, and extra loads wait in the executor's queue.
	 */
	private static ExecutorService executor = Executors.newFixedThreadPool(4);
	private LoadTask loadTask;

	public SmartImageView(Context context) {
		super(context);
	}

	public SmartImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SmartImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void loadUrl(String url) {
		load(new UrlBitmapProvider(url));
	}

	public void load(BitmapProvider provider) {
		load(provider, null, null, null);
	}

	public void load(BitmapProvider provider, final Integer errorResId, Integer placeholderResId, final LoadTask.LoadCallback callback) {
		// 设置成功前的占位图
		if (placeholderResId != null) {
			setImageResource(placeholderResId);
		}

		// 取消上一次未完成的加载
		if (loadTask != null) {
			loadTask.cancel();
			loadTask = null;
		}

		loadTask = new LoadTask(getContext(), provider);
		// A Handler made with no Looper binds to the calling thread's looper, so load must run on
		// the UI thread for these view updates.
		loadTask.setResultHandler(new LoadTask.ResultHandler() {
			@Override
			public void onBitmap(Bitmap bitmap) {
				// 根据情况是否设置失败图
				if (bitmap != null) {
					setImageBitmap(bitmap);
				} else if (errorResId != null) {
					setImageResource(errorResId);
				}

				if (callback != null) {
					callback.onLoaded(bitmap);
				}
			}
		});
		executor.execute(loadTask);
	}
}
