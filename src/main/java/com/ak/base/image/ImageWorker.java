/*
 * Loads bitmaps into ImageViews from a memory cache, a disk cache, a local file or an HTTP GET,
 * either in the background or blocking on a worker thread. On a memory miss, loadImage puts an
 * AsyncDrawable on the view that holds a weak reference to a BitmapDownloadTask, so the view's
 * drawable always names its newest task. A task whose view has moved on finds itself detached and
 * drops its result. Background loads store any decoded bitmap back into the cache. setImageCache
 * enables caching and starts its initialisation through CacheAsyncTask.
 */
package com.ak.base.image;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.annotation.WorkerThread;
import android.util.Log;
import android.widget.ImageView;

import com.ak.base.io.IoUtils;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

public abstract class ImageWorker {
    private static final String TAG = "ImageWorker";

    /**
     * Command codes read from the first parameter of CacheAsyncTask; within this class only
     * INIT_CACHE is sent, from setImageCache.
     */
    private static final int MEMORY_CLEAR = 0;
    private static final int INIT_CACHE = 1;
    private static final int FLUSH_CACHE = 2;
    private static final int CLOSE_CACHE = 3;
    private static final int EXIT_TASKS_EARLY = 4;

    /**
     * Null until setImageCache is called, and reset to null by closeCache; every use checks for
     * null, so loading works without a cache, only slower.
     */
    private ImageCache imageCache;
    /**
     * Shown inside the AsyncDrawable while a task runs; may be null, which leaves the view blank
     * until the result arrives.
     */
    private Bitmap placeholder;

    /**
     * Tasks pass through an empty synchronized block on this object before working, so they wait
     * only while another thread holds it; onCancelled calls notifyAll on it.
     */
    private final Object lock = new Object();

    protected Resources resources;

    protected ImageWorker(Context context) {
        resources = context.getResources();
    }

    /**
     * From loadImage's memory hit it is called at once with success true; from a task it is called
     * on the main thread, with success true only when the bitmap was set on the view.
     */
    public interface BitmapLoadedListener {
        void onBitmapLoaded(Bitmap bitmap, boolean success);
    }

    /**
     * Must run on the main thread, since it changes the view and starts an AsyncTask; data is
     * keyed by String.valueOf, and null data returns without touching the view or the listener.
     */
    public final void loadImage(Object data, ImageView imageView, BitmapLoadedListener listener) {
        if (data == null) return;

        Bitmap bitmap = null;
        //图片在内存中
        if (imageCache != null) bitmap = imageCache.get(String.valueOf(data));

        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            if (listener != null) listener.onBitmapLoaded(bitmap, true);
        } else {
            BitmapDownloadTask task = (BitmapDownloadTask) getDownloadTask(imageView);
            boolean taskCancelled = true;
            if (task != null) {
                final String downloadData = task.url;
                // task.url is a String, so data of any other type never equals it and the task is
                // restarted; a repeated call with the same URL string keeps the running task and
                // starts none.
                if (downloadData == null || !downloadData.equals(data)) {
                    // The interrupt flag lets a blocking network read stop early; the cancelled
                    // task then drops its result in onPostExecute.
                    task.cancel(true);
                    Log.d(TAG, "cancelPotentialWork - cancelled work for " + data);
                } else taskCancelled = false;
            }

            // Also true when the view had no pending task at all.
            if (taskCancelled) {
                final BitmapDownloadTask downloadTask = new BitmapDownloadTask(String.valueOf(data), imageView, listener);
                // The drawable holds only a weak reference, so the view does not keep a finished
                // task alive, yet the task can still be found from the view while it runs.
                final AsyncDrawable asyncDrawable = new AsyncDrawable(resources, placeholder, downloadTask);
                imageView.setImageDrawable(asyncDrawable);
                downloadTask.executeOnExecutor(ImageExecutors.EXECUTOR);
            }
        }
    }

    @WorkerThread
    public final Bitmap loadImageSync(Object data) {
        if (null != data) {
            Bitmap bitmap = null;
            //图片在内存中
            if (imageCache != null) bitmap = imageCache.get(String.valueOf(data));
            if (bitmap == null) {
                String sUrl = String.valueOf(data);
                try {
                    //图片在硬盘中
                    if (imageCache != null) bitmap = imageCache.getFromDisk(sUrl);
                    //图片在本地
                    if (bitmap == null && sUrl.startsWith("file://")) {
                        bitmap = ImageCache.decodeFile(sUrl);
                    }
                    //图片是http
                    if (bitmap == null && sUrl.startsWith("http")) {
                        bitmap = downloadBitmap(String.valueOf(sUrl));
                    }
                    if (bitmap != null && imageCache != null) imageCache.put(sUrl, bitmap);
                } catch (OutOfMemoryError e) {
                    Log.w(TAG, "loadImageSync exeception ", e);
                }
            }
            return bitmap;
        }
        return null;
    }

    public final void setPlaceholder(Bitmap bitmap) {
        placeholder = bitmap;
    }

    /**
     * Passing null still starts a task, whose initCache then does nothing.
     */
    public final void setImageCache(ImageCache imageCache) {
        this.imageCache = imageCache;
        new CacheAsyncTask().execute(INIT_CACHE);
    }

    /**
     * Called only by BitmapWorkerTask, on its background thread, after a disk miss.
     */
    protected abstract Bitmap processBitmap(Object data);

    /**
     * Uses 5-second connect and read timeouts; returns null on any status other than 200, on any
     * exception such as a malformed URL, or when decoding fails. The finally block closes the
     * stream and disconnects even after the return inside try.
     */
    private static Bitmap downloadBitmap(String urlString) {
        HttpURLConnection urlConnection = null;
        InputStream in = null;
        try {
            final URL url = new URL(urlString);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(5000);
            urlConnection.setReadTimeout(5000);
            urlConnection.setRequestMethod("GET");
            urlConnection.connect();
            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                in = urlConnection.getInputStream();
                return BitmapFactory.decodeStream(in);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeAll(in);
            if (null != urlConnection) urlConnection.disconnect();
        }
        return null;
    }

    protected class CacheAsyncTask extends AsyncTask<Object, Void, Void> {
        @Override
        protected Void doInBackground(Object... params) {
            // Unboxing needs an Integer; an unknown code falls through the switch and does
            // nothing.
            switch ((Integer) params[0]) {
                case MEMORY_CLEAR:
                    clearCache();
                    break;
                case INIT_CACHE:
                    initCache();
                    break;
                case FLUSH_CACHE:
                    flushCache();
                    break;
                case CLOSE_CACHE:
                    closeCache();
                    break;
                case EXIT_TASKS_EARLY:
                    exitTasksEarly();
                    break;
            }
            return null;
        }
    }

    protected final void initCache() {
        if (imageCache != null) {
            imageCache.init();
        }
    }

    protected final void clearCache() {
        if (imageCache != null) {
            imageCache.clear();
        }
    }

    protected final void flushCache() {
        if (imageCache != null) {
            imageCache.flush();
        }
    }

    /**
     * Nulling the field makes later loads skip caching until setImageCache is called again.
     */
    protected final void closeCache() {
        if (imageCache != null) {
            imageCache.close();
            imageCache = null;
        }
    }

    protected final void exitTasksEarly() {
        if (imageCache != null) {
            imageCache.exitTasksEarly();
        }
    }

    /**
     * Returns a task only while the view still shows an AsyncDrawable; once a real bitmap replaces
     * it, or the weak reference is cleared, this yields null.
     */
    private static AsyncTask getDownloadTask(ImageView imageView) {
        if (imageView != null) {
            final Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AsyncDrawable) {
                final AsyncDrawable downloadedDrawable = (AsyncDrawable) drawable;
                return downloadedDrawable.getBitmapWorkerTask();
            }
        }
        return null;
    }

    private static final class AsyncDrawable extends BitmapDrawable {
        private final WeakReference<AsyncTask> taskReference;

        public AsyncDrawable(Resources res, Bitmap bitmap, AsyncTask task) {
            super(res, bitmap);
            taskReference = new WeakReference<AsyncTask>(task);
        }

        public final AsyncTask getBitmapWorkerTask() {
            return taskReference.get();
        }
    }

    /**
     * Same flow as BitmapDownloadTask, but after a disk miss it asks processBitmap instead of
     * reading a file or the network.
     */
    private class BitmapWorkerTask extends AsyncTask<Void, Void, Bitmap> {
        private Object data;
        private final WeakReference<ImageView> imageViewReference;
        private final BitmapLoadedListener listener;

        public BitmapWorkerTask(Object data, ImageView imageView) {
            this.data = data;
            imageViewReference = new WeakReference<ImageView>(imageView);
            listener = null;
        }

        public BitmapWorkerTask(Object data, ImageView imageView, BitmapLoadedListener listener) {
            this.data = data;
            imageViewReference = new WeakReference<ImageView>(imageView);
            this.listener = listener;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            Log.d(TAG, "doInBackground - starting work");
            final String dataString = String.valueOf(data);
            Bitmap bitmap = null;
            // only waits while another thread holds the lock
            synchronized (lock) {
            }
            try {
                //图片在硬盘中
                if (imageCache != null && !isCancelled() && getAttachedImageView() != null) {
                    bitmap = imageCache.getFromDisk(dataString);
                }
                if (bitmap == null && !isCancelled() && getAttachedImageView() != null) {
                    bitmap = processBitmap(data);
                }
            } catch (OutOfMemoryError e) {
                Log.w(TAG, "BitmapWorkerTask doInBackground exeception ", e);
            }

            // 如果结果有效-添加到缓存中
            if (bitmap != null && imageCache != null) {
                imageCache.put(dataString, bitmap);
            }

            Log.d(TAG, "doInBackground - finished work");
            return bitmap;
        }

        @Override
        protected void onCancelled(Bitmap bitmap) {
            super.onCancelled(bitmap);
            synchronized (lock) {
                lock.notifyAll();
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // A cancelled task reports null, so the listener receives (null, false) and the view
            // is left as is.
            if (isCancelled()) {
                bitmap = null;
            }

            boolean success = false;
            final ImageView imageView = getAttachedImageView();
            if (bitmap != null && imageView != null) {
                Log.d(TAG, "onPostExecute - setting bitmap");
                success = true;
                imageView.setImageBitmap(bitmap);
            }
            if (listener != null) {
                listener.onBitmapLoaded(bitmap, success);
            }
        }

        /**
         * Example: a view recycled from URL A to URL B now holds B's task, so A's task gets null
         * here and never overwrites B's image.
         */
        private ImageView getAttachedImageView() {
            final ImageView imageView = imageViewReference.get();
            final BitmapWorkerTask bitmapWorkerTask = (BitmapWorkerTask) ImageWorker.getDownloadTask(imageView);
            return this == bitmapWorkerTask ? imageView : null;
        }
    }

    private class BitmapDownloadTask extends AsyncTask<Object, Void, Bitmap> {
        private final String url;
        private final WeakReference<ImageView> imageViewReference;
        private final BitmapLoadedListener listener;

        /**
         * With no view, getAttachedImageView always returns null, so the disk step is skipped and
         * the result is never shown or reported.
         */
        public BitmapDownloadTask(String url) {
            this.url = url;
            imageViewReference = null;
            listener = null;
        }

        public BitmapDownloadTask(String url, ImageView imageView, BitmapLoadedListener listener) {
            this.url = url;
            imageViewReference = new WeakReference<ImageView>(imageView);
            this.listener = listener;
        }

        @Override
        protected Bitmap doInBackground(Object... objects) {
            final String dataString = String.valueOf(url);
            Bitmap bitmap = null;
            // only waits while another thread holds the lock
            synchronized (lock) {
            }
            try {
                //图片在硬盘中
                if (imageCache != null && !isCancelled() && getAttachedImageView() != null)
                    bitmap = imageCache.getFromDisk(dataString);
                //图片在本地
                if (bitmap == null && !isCancelled()) bitmap = ImageCache.decodeFile(dataString);
                //图片是http
                if (bitmap == null && !isCancelled()) bitmap = downloadBitmap(url);

            } catch (OutOfMemoryError e) {
                Log.w(TAG, "BitmapWorkerTask doInBackground exeception ", e);
            }

            // 如果结果有效-添加到缓存中
            if (bitmap != null && imageCache != null) {
                imageCache.put(dataString, bitmap);
            }

            Log.d(TAG, "doInBackground - finished work by download");
            return bitmap;
        }

        @Override
        protected void onCancelled(Bitmap bitmap) {
            super.onCancelled(bitmap);
            synchronized (lock) {
                lock.notifyAll();
            }

        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // Same rules as BitmapWorkerTask: a cancelled or detached task reports failure to the
            // listener instead of setting the view.
            super.onPostExecute(bitmap);
            if (isCancelled()) {
                bitmap = null;
            }

            boolean success = false;
            final ImageView imageView = getAttachedImageView();
            if (bitmap != null && imageView != null) {
                Log.d(TAG, "onPostExecute - setting bitmap");
                success = true;
                imageView.setImageBitmap(bitmap);
            }
            if (listener != null) {
                listener.onBitmapLoaded(bitmap, success);
            }
            Log.e(TAG, "downloadtask bitmap: " + bitmap);
        }

        /**
         * Unlike BitmapWorkerTask, this guards the reference being null, which the one-argument
         * constructor leaves it.
         */
        private ImageView getAttachedImageView() {
            if (imageViewReference != null) {
                final ImageView imageView = imageViewReference.get();
                final BitmapDownloadTask bitmapDownloadTask = (BitmapDownloadTask) ImageWorker.getDownloadTask(imageView);
                return this == bitmapDownloadTask ? imageView : null;
            } else return null;
        }
    }
}
