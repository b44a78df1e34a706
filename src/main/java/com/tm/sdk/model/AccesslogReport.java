/*
 * Reports lines appended to access.log in the application's access-log directory, turning each
 * batch that BaseLogReport collects into a LogReportTask.
 */
package com.tm.sdk.model;

import com.tm.sdk.proxy.Agent;
import com.tm.sdk.task.BaseTask;
import com.tm.sdk.task.LogReportTask;
import com.tm.sdk.utils.MatoLog;

import java.io.File;
import java.text.MessageFormat;

public class AccesslogReport extends BaseLogReport {

    private final String TAG = "AccesslogReport";

    private LogReportTask.Listener listener;

    public AccesslogReport() {
        super(Agent.getApplicationInformation().getAccessLogPath() + File.separator
                + "access.log");
        MatoLog.i(TAG, "start accesslog report, " +
                MessageFormat.format("eachNum={0} totalNum={1}",
                        logPolicy.getNum(), logPolicy.getTotalNum()));
    }

    public void setListener(LogReportTask.Listener listener) {
        this.listener = listener;
    }

    /**
     * Each task takes the listener current at creation, so setListener must come before a batch is
     * ready for that batch to use it.
     */
    @Override
    protected BaseTask createJob(byte[] data, boolean flag) {
        LogReportTask task = new LogReportTask(data, flag);
        task.setListener(listener);
        return task;
    }
}
