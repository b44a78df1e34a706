/*
 * Progress record for one file transfer: URL, local path and name, bytes done out of total, and
 * start and end times; state starts at 1.
 */
package tv.miroro.record.datastruct;

public class TransferInfo {
    public int state = 1;
    public String url;
    public String filePath;
    public String fileName;
    public long doneBytes;
    public long totalBytes;
    public long startTime;
    public long endTime;
}
