/*
 * Tails a log file and uploads new lines in gzip batches, running as a SchedualTask every two
 * seconds with no initial delay. start records the current file length so only lines written
 * afterwards are read; each tick LogReader gathers complete lines until it holds the policy's
 * batch size, which is compressed and passed to the subclass's createJob and the general HTTP
 * executor. Reporting stops once the reported count reaches the policy total, unless that total is
 * -1.
 */
package com.tm.sdk.model;

import com.tm.sdk.config.BaseConfig;
import com.tm.sdk.config.LogPolicy;
import com.tm.sdk.proxy.Agent;
import com.tm.sdk.proxy.Proxy;
import com.tm.sdk.schedual.SchedualFuture;
import com.tm.sdk.schedual.SchedualTask;
import com.tm.sdk.task.BaseTask;
import com.tm.sdk.utils.FileUtil;
import com.tm.sdk.utils.MatoLog;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public abstract class BaseLogReport extends SchedualTask {

    private final static String TAG = "BaseLogReport";

    /**
     * A policy total of -1 means no limit.
     */
    private final static int ALL_REPORT = -1;

    private final String filePath;

    private SchedualFuture future;

    private final LogReader reader;

    protected LogPolicy logPolicy;

    /**
     * Counts lines sent since start, raised by the batch size after each full batch.
     */
    private int numReported = 0;

    private class LogReader {

        private final StringBuffer sb = new StringBuffer();
        private long filePos = 0;
        /**
         * Read once from the policy present when the reader is built.
         */
        private int targetNum = 0;
        private int numReaded = 0;

        public LogReader() {
            targetNum = logPolicy.getNum();
        }

        public void init() {
            RandomAccessFile raf = null;
            try {
                raf = new RandomAccessFile(filePath, "r");
                // Starting at the current end skips old content; if the file cannot be opened,
                // filePos keeps its earlier value, 0 on first use.
                filePos = raf.length();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (raf != null) {
                    try {
                        raf.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            MatoLog.d(TAG, "start file position: " + filePos);
            reset();
        }

        public void reset() {
            numReaded = 0;
            sb.delete(0, sb.length());
        }

        public byte[] getData() {
            byte[] cpsData = null;
            try {
                cpsData = FileUtil.gzip(sb.toString().getBytes());
            } catch (Exception e) {
                MatoLog.e(TAG, "gzip error: " + e.getMessage());
                e.printStackTrace();
            }
            reset();
            return cpsData;
        }

        /**
         * Lines stay in sb and numReaded between calls, so a batch can fill over several ticks;
         * true only when exactly targetNum lines are buffered.
         */
        public boolean check() {
            boolean flag = false;
            RandomAccessFile raf = null;
            try {
                raf = new RandomAccessFile(filePath, "r");
                raf.seek(filePos);
                String line = null;
                while (numReaded < targetNum && (line = raf.readLine()) != null) {
                    long end = raf.getFilePointer();
                    // At end of file a line is taken only if the last byte is a newline, leaving a
                    // half-written line for a later tick. Example: with "a\nb" on disk, "a" is
                    // taken and filePos stops after its newline.
                    if (end == raf.length()) {
                        raf.seek(end - 1);
                        if (raf.read() != '\n') {
                            break;
                        }
                    }
                    sb.append(line + "\n");
                    filePos = end;
                    numReaded++;
                }
                if (numReaded == targetNum) {
                    flag = true;
                }
            } catch (FileNotFoundException e) {
                MatoLog.w(TAG, "log file not found: " + e.getMessage());
                e.printStackTrace();
            } catch (IOException e) {
                MatoLog.e(TAG, "check error: " + e.getMessage());
                e.printStackTrace();
            } finally {
                if (raf != null) {
                    try {
                        raf.close();
                    } catch (IOException e) {
                        MatoLog.e(TAG, "raf close: " + e.getMessage());
                        e.printStackTrace();
                    }
                }
            }
            return flag;
        }

    }

    public BaseLogReport(String filePath) {
        this.filePath = filePath;
        logPolicy = BaseConfig.getInstance().getLogPolicy();
        reader = new LogReader();
    }

    public void setLogPolicy(LogPolicy logPolicy) {
        this.logPolicy = logPolicy;
    }

    public void start() {
        numReported = 0;
        reader.init();
        // Cancels any earlier schedule first, so repeated start calls keep one future. If
        // Agent.getSchedual() is null, nothing runs and isStopped stays true.
        stop();
        if (Agent.getSchedual() != null)
            future = Agent.getSchedual().execute(this);
    }

    public boolean isStopped() {
        return (future == null ? true : false);
    }

    @Override
    protected void onTimer() {
        if (reader.check()) {
            // getData clears the buffer even when gzip fails and returns null; those lines are
            // then not sent but are still counted below.
            byte[] logData = reader.getData();
            if (logData != null) {
                // The flag is true only for the first batch after start.
                BaseTask task = createJob(logData, (numReported == 0));
                Proxy.getGeneralHttpExecutor().execute(task);
            }

            numReported = numReported + logPolicy.getNum();
            MatoLog.d(TAG, "numReported: " + numReported);

            if (checkStop()) {
                MatoLog.i(TAG, "up to total num, stop report");
                stop();
            }
        }
    }

    protected abstract BaseTask createJob(byte[] data, boolean isStart);

    @Override
    protected long getPeriod() {
        return 2 * 1000;
    }

    @Override
    protected long getInitialDelay() {
        return 0;
    }

    /**
     * Example: batch size 50 and total 200 stop after the fourth batch, when numReported reaches
     * 200.
     */
    private boolean checkStop() {
        if (logPolicy.getTotalNum() == ALL_REPORT)
            return false;

        if (numReported >= logPolicy.getTotalNum())
            return true;

        return false;
    }

    public void stop() {
        if (future != null) {
            future.cancel();
            future = null;
        }
    }

}
