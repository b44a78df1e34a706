/*
 * Sends files to the system media scanner one at a time. Each request creates a ScanSession, which
 * expands directories recursively into a queue of files and then connects a
 * MediaScannerConnection. Whenever the connection comes up or a scan completes, the session scans
 * the next queued file, and it disconnects once the queue is empty.
 */
package tv.miroro.record.utils;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MediaScanHelper {
    private static volatile MediaScanHelper instance = new MediaScanHelper();

    private MediaScanHelper() {
        super();
    }

    public static MediaScanHelper getInstance() {
        return instance;
    }

    public void scanFile(Context context, ScanItem scanItem) {
        List<ScanItem> list = new ArrayList<>(1);
        list.add(scanItem);

        scanFiles(context, list);
    }

    public void scanFiles(Context context, List<ScanItem> scanItemList) {
        new ScanSession(context, scanItemList).start();
    }

    public static class ScanItem {
        public String path;
        public String mimeType;

        public ScanItem(String path, String mimeType) {
            this.path = path;
            this.mimeType = mimeType;
        }
    }

    public class ScanSession implements MediaScannerConnection.MediaScannerConnectionClient {
        private List<ScanItem> sources = null;
        private List<ScanItem> queue = null;

        private MediaScannerConnection connection;

        public ScanSession(Context context, List<ScanItem> scanItemList) {
            this.sources = scanItemList;
            connection = new MediaScannerConnection(context, this);
        }

        public void start() {
            // With no items the connection is never opened, so no callbacks arrive.
            if (sources == null || sources.isEmpty()) {
                return;
            }

            queue = new ArrayList<ScanItem>();

            for (ScanItem item : sources) {
                collectFiles(item);
            }

            // The queue is built before connecting because onMediaScannerConnected calls scanNext
            // at once. An empty queue, such as one from empty folders, just disconnects again.
            connection.connect();
        }

        private void collectFiles(ScanItem item) {
            File file = new File(item.path);
            // Anything that is not a regular file is treated as a directory. Each file found takes
            // the parent item's MIME type, and a directory that is empty or cannot be listed adds
            // nothing.
            if (file.isFile()) {
                queue.add(item);
            } else {
                File[] files = file.listFiles();
                if (files != null && files.length > 0) {
                    for (File f : files) {
                        collectFiles(new ScanItem(f.getAbsolutePath(), item.mimeType));
                    }
                }
            }
        }

        private void scanNext() {
            if (queue != null && !queue.isEmpty()) {
                // Items are taken from the end of the list, so files are scanned in reverse order
                // of collection.
                ScanItem item = queue.remove(queue.size() - 1);
                connection.scanFile(item.path, item.mimeType);
            } else {
                connection.disconnect();
            }
        }

        @Override
        public void onMediaScannerConnected() {
            scanNext();
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            scanNext();
        }
    }
}
