package tv.miroro.athena.model;

/**
 * Progress of sending a message with a file: onFailure codes -1 upload failed, -2 socket send
 * failed, -3 the local file is missing, -4 compression failed.
 */
public interface IMMessageListener {
    void onStart();

    void onProgress(int progress);

    void onSuccess();

    void onFailure(int code);
}
