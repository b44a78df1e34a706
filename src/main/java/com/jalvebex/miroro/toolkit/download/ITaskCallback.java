/*
 * Task result states, plus a listener that receives each task's result and progress.
 */
package com.jalvebex.miroro.toolkit.download;

public interface ITaskCallback
{
	public enum TASKRESULT
	{
		NONE,START,PROCESSING,FAIL,COMPLETE,CANCEL
	};
	public void onTaskResult(ITask task,TASKRESULT result,int progess,int  platform);
}
