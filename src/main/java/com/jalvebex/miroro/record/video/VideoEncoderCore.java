/*
 * Wraps a MediaCodec video encoder that takes its frames through an input Surface rather than
 * queued input buffers. The constructor configures the codec from a VideoWorker.VideoConfig and
 * creates that surface. The expected call order is construct, getInputSurface, start, then
 * drainEncoder repeatedly, with a final drainEncoder(true), then release. Draining reports each
 * output format change as event 24 and each encoded buffer as event 25 to the EventReporter.
 */
package com.jalvebex.miroro.record.video;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;
import android.view.Surface;

import com.jalvebex.miroro.record.EventReporter;

import java.nio.ByteBuffer;

public class VideoEncoderCore {
	private final String tag = "VideoEncoderCore";
	private MediaCodec codec;
	private Surface inputSurface;
	private EventReporter listener;

	public VideoEncoderCore(VideoWorker.VideoConfig config, EventReporter listener) throws Exception {
		this.listener = listener;
		String mimeType = config.mimeType();
		codec = MediaCodec.createEncoderByType(mimeType);
		MediaFormat mediaFormat = MediaFormat.createVideoFormat(mimeType, config.getWidth(), config.getHeight());
		mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, config.getColorFormat());
		mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, config.getBitRate());
		mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, config.getFrameRate());
		mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, config.getIFrameInterval());
		codec.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);

		// MediaCodec only allows the input surface to be created after configure and before start,
		// so it is made here.
		inputSurface = codec.createInputSurface();
	}

	public Surface getInputSurface() {
		return inputSurface;
	}

	public void start() throws Exception {
		codec.start();
	}

	/**
	 * 获取编码后的数据
	 *
	 * @param isEos whether to signal the end of the input stream first
	 * @return presentation time of the last drained buffer in nanoseconds, or 0
	 * @throws Exception on codec errors
	 */
	public long drainEncoder(boolean isEos) throws Exception {
		// Stays 0 when no buffer was drained in this call; VideoWorker treats 0 as nothing
		// produced.
		long lastTimestamp = 0;
		if (isEos) {
			codec.signalEndOfInputStream();
		}

		while (true) {
			MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
			// A timeout of 0 makes dequeue non-blocking, so with isEos set the loop spins until
			// the end-of-stream buffer arrives.
			int bufferIndex = codec.dequeueOutputBuffer(bufferInfo, 0);
			ByteBuffer[] buffers = codec.getOutputBuffers();
			if (bufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
				buffers = codec.getOutputBuffers();
			} else if (bufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
				MediaFormat videoFormat = codec.getOutputFormat();
				if (listener != null) {
					listener.report(24, videoFormat);
				}
			} else if (bufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
				// Without EOS, the call returns as soon as no output is ready; with EOS, it keeps
				// polling.
				if (isEos) {
					Log.d(tag, "VideoEncoderCore.drainEncoder : wait for eos");
				} else {
					return lastTimestamp;
				}
			} else if (bufferIndex < 0) {
				Log.w(tag, "VideoEncoderCore.drainEncoder : bufferIndex < 0");
				continue;
			} else if (bufferIndex >= 0) {
				ByteBuffer buffer = buffers[bufferIndex];
				if (buffer != null) {
					// Narrows the buffer to the valid encoded bytes, so the reporter reads from
					// position to limit and sees offset 0.
					buffer.position(bufferInfo.offset);
					buffer.limit(bufferInfo.offset + bufferInfo.size);
					bufferInfo.offset = 0;
				}
				if (listener != null) {
					listener.report(25, buffer, bufferInfo);
				}
				// Converts microseconds to nanoseconds, e.g. 40000 us becomes 40000000 ns.
				lastTimestamp = bufferInfo.presentationTimeUs * 1000;
				// The buffer goes back to the codec right after event 25, so the reporter must
				// finish with it before returning.
				codec.releaseOutputBuffer(bufferIndex, false);

				if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
					if (!isEos) {
						Log.w(tag, "VideoEncoderCore.drainEncoder : reached end of stream unexpectedly");
					} else {
						Log.d(tag, "VideoEncoderCore.drainEncoder : end of stream reached");
					}
					return lastTimestamp;
				}
			}
		}
	}

	public void release() throws Exception {
		// The codec is stopped and released before its input surface is released.
		codec.stop();
		codec.release();
		codec = null;
		listener = null;

		inputSurface.release();
		inputSurface = null;
	}
}
