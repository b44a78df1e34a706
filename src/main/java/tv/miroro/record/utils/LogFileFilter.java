/*
 * Accepts file names that start with log_ and end with .log, ignoring the folder: log_a.log
 * passes, app.log does not.
 */
package tv.miroro.record.utils;

import java.io.File;
import java.io.FilenameFilter;

final class LogFileFilter implements FilenameFilter {
    @Override
    public boolean accept(File dir, String filename) {
        if (filename.endsWith(".log") && filename.startsWith("log_")) {
            return true;
        }
        return false;
    }
}
