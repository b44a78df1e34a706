package tv.miroro.record.utils;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The single instance is created eagerly. Each scan request builds its own client and connection,
 * so requests do not share a queue.
 */
public class MediaScanner {

    private static volatile MediaScanner instance = new MediaScanner();

    private MediaScanner() {

    }

    public static MediaScanner getInstance() {
        return instance;
    }

    public void scanFile(Context context, ScanFile scanFile) {
        List<ScanFile> files = new ArrayList<ScanFile>(1);
        files.add(scanFile);
        scanFiles(context, files);
    }

    public void scanFiles(Context context, List<ScanFile> files) {
        // Returns at once. Scanning continues through the connection callbacks.
        new SannerClient(context, files).start();
    }

    public static class ScanFile {
        public String path;
        public String mimeType;

        public ScanFile(String path, String type) {
            this.path = path;
            this.mimeType = type;
        }
    }

    /**
     * Scans one file at a time. Each completion callback starts the next file, and the connection
     * closes when the queue is empty.
     */
    public class SannerClient implements MediaScannerConnection.MediaScannerConnectionClient {
        private MediaScannerConnection connection;
        private List<ScanFile> pendingFiles = null;
        private List<ScanFile> scanQueue = null;

        public SannerClient(Context context, List<ScanFile> scanFiles) {
            pendingFiles = scanFiles;
            connection = new MediaScannerConnection(context, this);
        }

        public void start() {
            // For a null or empty list no connection is opened and no callback ever fires.
            if (pendingFiles != null && !pendingFiles.isEmpty()) {
                scanQueue = new ArrayList<>();
                for (ScanFile scanFile : pendingFiles) {
                    collectFiles(scanFile);
                }

                connection.connect();
            }
        }

        // Directories are expanded recursively into the files they contain
        private void collectFiles(ScanFile file) {
            File srcFile = new File(file.path);
            // A path that is neither a file nor a listable directory, such as a missing path, is
            // dropped without notice. Files found under a directory take that directory's MIME
            // type.
            if (srcFile.isFile()) {
                scanQueue.add(file);
            } else {
                File[] children = srcFile.listFiles();
                if (children != null && children.length > 0) {
                    for (File child : children) {
                        collectFiles(new ScanFile(child.getAbsolutePath(), file.mimeType));
                    }
                }
            }
        }

        // Scans one queued file at a time and disconnects once the queue is empty
        private void scanNext() {
            if (scanQueue != null && !scanQueue.isEmpty()) {
                // Takes files from the end, so they are scanned in reverse of the order they were
                // collected.
                ScanFile scanFile = scanQueue.remove(scanQueue.size() - 1);
                connection.scanFile(scanFile.path, scanFile.mimeType);
            } else {
                // Also reached at once when every path expanded to nothing, so the connection
                // opens and closes with no scan.
                connection.disconnect();
            }
        }

        @Override
        public void onMediaScannerConnected() {
            scanNext();
        }

        @Override
        public void onScanCompleted(String s, Uri uri) {
            scanNext();
        }
    }

}
