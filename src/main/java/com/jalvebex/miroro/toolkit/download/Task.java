/*
 * Abstract base for download tasks that holds the current DownloadNode, the latest result and
 * percent, and a map of named callbacks. Each instance takes a sequence number from a static
 * counter at construction, and getSpeed() returns that number, which TaskManager uses to tell
 * tasks apart. update2() stores the new state and passes it to every registered callback.
 */
package com.jalvebex.miroro.toolkit.download;

import com.jalvebex.miroro.constants.DownloadNode;
import com.jalvebex.miroro.utils.KasLog;

import java.util.HashMap;
import java.util.Map;

public abstract class Task implements ITask
{
    protected DownloadNode node;
    ITaskCallback.TASKRESULT result = ITaskCallback.TASKRESULT.PROCESSING;
    int percent = 0;
    protected HashMap<String, ITaskCallback> callbacks = new HashMap<String, ITaskCallback>();
    /**
     * Shared by all Task instances: ids start at 0 and grow by one per construction, so the first
     * task gets 0 and the second gets 1.
     */
    private static int idCounter = 0;
    protected int id = 0;
    protected Task()
    {
        id = idCounter++;
    }
 
    /**
     * Only COMPLETE, CANCEL and FAIL count as finished; PROCESSING and any other result return
     * false.
     */
    public static boolean isFinished(ITask task)
    {
        if(task.getResult() == ITaskCallback.TASKRESULT.COMPLETE ||
        		task.getResult() == ITaskCallback.TASKRESULT.CANCEL ||
        		task.getResult() == ITaskCallback.TASKRESULT.FAIL)
        {
            return true;
        }
        return false;
    }
    
	@Override
	public void setNode(DownloadNode node) {
		this.node = node;
	}

	@Override
	public DownloadNode getNode() {
		return this.node;
	}

	@Override
	public int getSpeed() {
		return this.id;
	}

	@Override
	public ITaskCallback.TASKRESULT getResult() {
		return this.result;
	}
	
	@Override
	public int update2(ITaskCallback.TASKRESULT result, int percent, int errCode)
	{
		this.result = result;
		// The result is always stored, but percent only when it lies in 0..100 or the result is
		// COMPLETE, PROCESSING or START; for example, FAIL with -1 keeps the old percent, while
		// START with -1 overwrites it.
		if((percent >= 0 && percent <= 100 && percent != 65535) || result == ITaskCallback.TASKRESULT.COMPLETE || result == ITaskCallback.TASKRESULT.PROCESSING || result == ITaskCallback.TASKRESULT.START)
		{
			this.percent = percent;
		}
		KasLog.info("MTask","task update, task id="+getSpeed()+"result code ="+result+"percent="+percent+"errCode="+errCode);

		if(!this.callbacks.isEmpty())
		{
			for(Map.Entry<String, ITaskCallback> entry : callbacks.entrySet())
			{
				// Callbacks receive the percent argument as passed, even when the stored field
				// kept its previous value.
				entry.getValue().onTaskResult(this, result, percent, errCode);
			}
		}
		return 0;
	}

}
