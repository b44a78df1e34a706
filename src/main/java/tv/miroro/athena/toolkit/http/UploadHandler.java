package tv.miroro.athena.toolkit.http;

/**
 * Callback for HTTP fileStream upload.
 */
public interface UploadHandler extends HttpHandler<String> {

    /**
     * Progress callback
     *
     * @param progress progress
     */
    void onProgress(int progress);
}
