package tv.miroro.record.api;

import java.util.ArrayList;

/**
 * The uploads UploadManager has running; cancelAll stops them when the recorder shuts down.
 */
public class TaskManager {

    private static final TaskManager instance = new TaskManager();
    private final ArrayList<UploadTask> tasks = new ArrayList<UploadTask>();

    public static TaskManager getInstance() {
        return instance;
    }

    synchronized void add(UploadTask task) {
        if (!tasks.contains(task)) {
            tasks.add(task);
        }
    }

    public synchronized void cancelAll() {
        for (UploadTask task : tasks) {
            task.stop();
        }
        tasks.clear();
    }
}
