/*
 * Contract for a tracked download task, which DownloadThread updates with result and progress
 * through update2.
 */
package com.jalvebex.miroro.toolkit.download;

import com.jalvebex.miroro.constants.DownloadNode;

public interface ITask
{
	public ITaskCallback.TASKRESULT getResult();

	public void setNode(DownloadNode node);
	public DownloadNode getNode();
	public int update2(ITaskCallback.TASKRESULT result,int progress,int platform);

	int getStatus();
	int getProgress();
	int getSpeed();
}
