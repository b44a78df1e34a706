package com.jalvebex.miroro.uploadmanager;

/** Base of the file uploaders: the listener told of progress, success and failure, and the tag it gets back. */
public abstract class AbstractHttpFileUpload {
    protected HttpFileUploadListener listener;
    /** Handed back unchanged as the first argument of each callback. */
    protected Object tag;

    public void setListener(HttpFileUploadListener listener) {
        this.listener = listener;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public interface HttpFileUploadListener {
        /** percent in hundredths of a percent, 0 to 10000. */
        void onProgress(Object tag, int percent);

        void onSuccess(Object tag, Object result);

        void onFailure(Object tag, Object error);
    }
}
