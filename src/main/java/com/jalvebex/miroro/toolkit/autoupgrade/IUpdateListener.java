/*
 * Callback contract for update-check results, download progress and download failure.
 */
package com.jalvebex.miroro.toolkit.autoupgrade;

public interface IUpdateListener 
{
	public void onResult(int result, UpdateResponse data);

	public void onProgress(int progress);

	public void onFailed();
}
