/*
 * Handles clicks on a voice message. A click stops any clip now playing; if that clip has the same
 * URL it only refreshes the view. Otherwise it plays the local file for the message's URL,
 * downloading it first through a temporary file when it is missing. Each step is recorded in
 * voiceBody.state and announced by posting a bus event through the handler. isDownloading makes
 * clicks during a download do nothing.
 */
package com.jalvebex.miroro.im.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.jalvebex.miroro.base.bus.BusProvider;
import com.jalvebex.miroro.base.bus.events.MessageEvent;
import com.jalvebex.miroro.im.bean.KasImMessage;
import com.jalvebex.miroro.im.bean.messagebody.VoiceMessageBody;
import com.jalvebex.miroro.im.controller.ChatSessionManager;
import com.jalvebex.miroro.myhttp.MyHttpMgr;
import com.jalvebex.miroro.utils.KasLog;
import com.jalvebex.miroro.utils.WeakHandler;

import java.io.File;
import java.io.IOException;

/**
 *语音播放
 *
 */
public class VoicePlayClickListener implements View.OnClickListener {
	/**
	 * 消息
	 */
	private KasImMessage message;
	private VoiceMessageBody voiceBody;
	/**
	 * Context 上下文
	 */
	private Context context;

	/**
	 * 标记是否在下载
	 */
	private boolean isDownloading = false;

	/**
	 * Message 1 posts the refresh event. Returning false lets default handling continue.
	 */
	private WeakHandler handler = new WeakHandler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case 1: {
					postPlayEvent();
					break;
				}
				default:
					break;
			}
			return false;
		}
	});

	public VoicePlayClickListener(Context context, KasImMessage message) {
		this.context = context;
		this.message = message;
	}

	@Override
	public void onClick(View v) {
		if (message == null || isDownloading) {
			return;
		}
		if (VoicePlayer.getInstance().isPlaying()) {
			VoiceMessageBody voiceMessageBody = VoicePlayer.getInstance().getPlayingBody();
			VoiceMessageBody voiceMsg = (VoiceMessageBody) message.body;
			if (voiceMessageBody != null) {
				// The previous body's state is reset before stopping so its view no longer shows
				// it as playing.
				voiceMessageBody.state = 0;
			}
			VoicePlayer.getInstance().stop();
			// A second click on the clip that is already playing just stops it. message.body must
			// be a VoiceMessageBody, since it is cast without a check.
			if (voiceMessageBody != null && voiceMessageBody.remoteUrl.equals(voiceMsg.remoteUrl)) {
				handler.sendEmptyMessage(1);
				return;
			}
		}
		// 播放点击的语音
		voiceBody = (VoiceMessageBody) message.body;

		String filePath =  IMUtils.getVoiceFilePath(context, voiceBody.remoteUrl);
		final File voiceFile = new File(filePath);
		// 如果语音文件不存在，需要下载
		if (voiceFile.exists()) {
			playVoiceFile(filePath);
		} else {
			// The download lands in a .tmp file and is renamed on success, so the exists check
			// above only finds a finished file.
			File tempFile = new File(filePath + ".tmp");
			if (tempFile.exists()) {
				tempFile.delete();
			}
			try {
				tempFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				MyHttpMgr.getInstance().download(voiceBody.remoteUrl, tempFile,
						new MyHttpMgr.MyHttpDownloadHandler() {

							@Override
							public void onSuccess(File file) {
								// Results that arrive after the Activity is finishing are dropped.
								if (isContextGone()) {
									return;
								}
								KasLog.debug("VoicePlayClickListener", "donwload success");
								file.renameTo(voiceFile);
								isDownloading = false;
								voiceBody.state = 3;
								// If another clip started while downloading, it is not
								// interrupted; the view is only refreshed.
								if (!VoicePlayer.getInstance().isPlaying()) {
									playVoiceFile(voiceFile.getAbsolutePath());
								} else {
									handler.sendEmptyMessage(1);
								}
							}

							@Override
							public void onStart() {
								KasLog.debug("VoicePlayClickListener", "donwload start");
								isDownloading = true;
								voiceBody.state = 1;
								handler.sendEmptyMessage(1);
							}

							@Override
							public void onFail() {
								if (isContextGone()) {
									return;
								}
								KasLog.debug("VoicePlayClickListener", "donwload fail");
								isDownloading = false;
								voiceBody.state = 2;
								handler.sendEmptyMessage(1);
							}
						});
			} catch (Exception e) {
				// An exception from starting the download is handled like onFail, setting state 2
				// and refreshing.
				e.printStackTrace();
				isDownloading = false;
				voiceBody.state = 2;
				handler.sendEmptyMessage(1);
				KasLog.error("VoicePlayClickListener",  "download " + voiceBody.remoteUrl + " fail: " + e.toString());
			}
		}
	}

	private void playVoiceFile( String filePath) {
		VoicePlayer.getInstance().play(context, voiceBody, new VoicePlayer.VoicePlayCallback() {
			@Override
			public void onPlayStarted(VoiceMessageBody voiceBody) {
				// When playback starts, the message is flagged isOwn and handed to the session as
				// pending.
				message.isOwn = true;
				ChatSessionManager.getInstance().addPendingMessage(VoicePlayClickListener.this.message);
				VoicePlayClickListener.this.voiceBody.state = 4;
				handler.sendEmptyMessage(1);
			}

			@Override
			public void onPlayCompleted(VoiceMessageBody voiceBody) {
				VoicePlayClickListener.this.voiceBody.state = 0;
				handler.sendEmptyMessage(1);
			}

			@Override
			public void onPlayFailed(VoiceMessageBody voiceBody) {
				//播放失败
				VoicePlayClickListener.this.voiceBody.state = 0;
				handler.sendEmptyMessage(1);
			}
		});
	}

	private boolean isContextGone() {
		// Casts context to Activity, so the listener must be built with an Activity context.
		return context == null || ((Activity)context).isFinishing();
	}

	private void postPlayEvent() {
		if (isContextGone()) {
			return;
		}
		BusProvider.post(new MessageEvent(22, null));
	}
}
