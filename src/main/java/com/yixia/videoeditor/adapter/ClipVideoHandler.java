/*
 * Dispatches clip results on this handler's looper thread: 17 passes msg.obj to onSuccess, 18
 * calls onFailure with no arguments, and other codes are ignored.
 */
package com.yixia.videoeditor.adapter;

import android.os.Handler;
import android.os.Message;

public abstract class ClipVideoHandler extends Handler{
	protected abstract void onSuccess(Object... params);
	
	protected abstract void onFailure(Object... params); 
	
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		// clip succeeded, obj holds the output path
		case 17:
			onSuccess(msg.obj);
			break;
			
		// clip failed
		case 18:
			onFailure();
			break;
			
		default:
			break;
		}
	}
	
	
}
