/*
 * Runs a video encoder on a dedicated looper thread driven by three message codes. start() spawns
 * the thread, waits until run() has published the handler, then posts message 1. handleStart
 * builds the encoder, hands the config and input surface to the FrameSource, starts the encoder
 * and posts message 2. Each drain reposts 2 until stop() sets stopping, so draining loops through
 * the message queue. stop() posts 3, which drains with end of stream, releases everything and
 * quits the looper; run() then clears the flags so the worker can be started again.
 */
package com.jalvebex.miroro.record.video;

import android.content.Context;
import android.media.MediaCodecInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.jalvebex.miroro.record.EventReporter;
import com.jalvebex.miroro.record.video.source.FrameSource;

import java.lang.ref.WeakReference;

/**
 * The encoder input is {@link VideoEncoderCore#getInputSurface()}; frames have to be rendered into it.
 *
 * {@link FrameSource#onStart(Object[])} receives the {@link VideoConfig} and the input
 * {@link android.view.Surface} of the encoder.
 */

public class VideoWorker implements Runnable {
	/**
	 * Guards running, ready and stopping, and the handover of handler from the worker thread to
	 * start().
	 */
	private final Object lock = new Object();
	private boolean running = false;
	private boolean ready = false;
	private boolean stopping = false;
	/**
	 * While true, any failure in start or drain calls stop(), which ends with the final drain and
	 * release.
	 */
	private boolean stopOnError = true;
	/**
	 * Last nonzero encoder timestamp in nanoseconds, passed to FrameSource.onDrain.
	 */
	private long lastTimestamp = 0;

	private FrameSource listener;
	private EventReporter eventListener;

	/**
	 * Written on the worker thread and read by callers of start() and stop(), hence volatile.
	 */
	private volatile WorkerHandler handler;
	private VideoEncoderCore encoder;
	private VideoConfig config;
	private ThreadGroup threadGroup;

	/**
	 * Only the nine fields written in writeToParcel travel in a Parcel; screenRatio, aligned and
	 * preset keep their field defaults in an instance created from a Parcel.
	 */
	public static class VideoConfig implements Parcelable {
		private String mimeType = "video/avc";
		private int width = 1280;
		private int height = 720;
		private int profile = MediaCodecInfo.CodecProfileLevel.AACObjectMain;
		private int frameRate = 24;
		private int iFrameInterval = 2;
		private int bitRate = 2000 * 1000;
		private int colorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface;
		private int orientation = 0;

		private float screenRatio = -1f;
		private boolean aligned = false;
		private Preset preset = Preset.SHD;
		public static final Parcelable.Creator<VideoConfig> CREATOR = new Parcelable.Creator<VideoConfig>() {

			@Override
			public VideoConfig createFromParcel(Parcel source) {
				return new VideoConfig(source);
			}

			@Override
			public VideoConfig[] newArray(int size) {
				return new VideoConfig[size];
			}
		};

		/**
		 * Each preset is a width, height and bit rate triple; applyPreset copies all three into
		 * the config.
		 */
		public enum Preset {
			SHD(1280, 720, 2000 * 1000),
			HD(640, 480, 1000 * 1000),
			SD(480, 360, 500 * 1000);

			private int width;
			private int height;
			private int bitRate;

			Preset(int w, int h, int bitRate) {
				width = w;
				height = h;
				this.bitRate = bitRate;
			}

			public int getBitRate() {
				return bitRate;
			}
		}

		public VideoConfig() {
			this((Context) null);
		}

		/**
		 * screenRatio starts at -1, so a null context throws here; the no-argument constructor
		 * passes null and ends the same way.
		 */
		public VideoConfig(Context context) {
			super();
			if (screenRatio < 0) {
				if (context == null) {
					throw new IllegalArgumentException("" +
							"you need set screenRatio first, " +
							"instance VideoConfig(Context context) first");
				}

				screenRatio = computeScreenRatio(context);
			}

		}

		private VideoConfig(Parcel source) {
			super();
			readFromParcel(source);
		}

		/**
		 * Both sides are scaled by the same density, so the result is just long side over short
		 * side, e.g. 2340x1080 gives about 2.167.
		 */
		private float computeScreenRatio(Context context) {
			DisplayMetrics dm = new DisplayMetrics();
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			wm.getDefaultDisplay().getMetrics(dm);
			int height = dm.heightPixels;
			int width = dm.widthPixels;
			float scale = dm.density;

			float longPixels = Math.max(height, width) * scale;
			float shortPixels = Math.min(height, width) * scale;

			float ratio = longPixels / shortPixels;
			return ratio;
		}

		public String mimeType() {
			return mimeType;
		}

		public int getWidth() {
			return width;
		}

		public int getHeight() {
			return height;
		}

		public int getProfile() {
			return profile;
		}

		public int getFrameRate() {
			return frameRate;
		}

		public int getIFrameInterval() {
			return iFrameInterval;
		}

		public int getBitRate() {
			return bitRate;
		}

		public VideoConfig setBitRate(int bitRate) {
			this.bitRate = bitRate;
			return this;
		}

		public int getColorFormat() {
			return colorFormat;
		}

		public int getOrientation() {
			return orientation;
		}

		/**
		 * @param orientation 0 for landscape, 1 for portrait
		 */
		public VideoConfig setOrientation(int orientation) {
			this.orientation = orientation;
			int w = getWidth();
			int h = getHeight();

			// Orientation 0 puts the longer side in width and 1 in height; any other value keeps
			// the sides as they are.
			if (orientation == 0) {
				width = Math.max(w, h);
				height = Math.min(w, h);
			} else if (orientation == 1) {
				width = Math.min(w, h);
				height = Math.max(w, h);
			}
			// align recomputes the size only once; after that, later calls just swap the sides
			// until applyPreset clears aligned.
			align();
			return this;
		}

		/**
		 * The preset last applied; SHD matches the defaults.
		 */
		public Preset getPreset() {
			return preset;
		}

		/**
		 * Clears aligned but does not align, so the preset size is used unchanged until
		 * setOrientation is called.
		 */
		public VideoConfig applyPreset(Preset preset) {
			this.preset = preset;
			aligned = false;
			width = preset.width;
			height = preset.height;
			setBitRate(preset.bitRate);
			return this;
		}


		private void align() {

			// computeScreenRatio always yields at least 1, so this only rejects the initial -1 of
			// an instance created from a Parcel.
			if (screenRatio < 1) {
				throw new IllegalArgumentException("screenRatio must be > 1, like 1280/720");
			}

			if (!aligned) {
				int width = getWidth();
				int height = getHeight();
				// Height is kept and width is derived from the ratio: height 720 at ratio 1.778
				// gives 1280; in portrait, height 1280 gives 720.
				if (getOrientation() == 0) {
					width = (int) ((height) * screenRatio);
				} else {
					width = (int) ((height) / screenRatio);
				}

				// round both sides up to a multiple of 16
				width = (width + 15) / 16 * 16;
				// E.g. a width of 1560 becomes (1560+15)/16*16 = 1568, while 720 stays 720.
				height = (height + 15) / 16 * 16;
				this.width = width;
				this.height = height;
				aligned = true;
			}
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(mimeType);
			dest.writeInt(width);
			dest.writeInt(height);
			dest.writeInt(profile);
			dest.writeInt(frameRate);
			dest.writeInt(iFrameInterval);
			dest.writeInt(bitRate);
			dest.writeInt(colorFormat);
			dest.writeInt(orientation);
		}

		public void readFromParcel(Parcel source) {
			mimeType = source.readString();
			width = source.readInt();
			height = source.readInt();
			profile = source.readInt();
			frameRate = source.readInt();
			iFrameInterval = source.readInt();
			bitRate = source.readInt();
			colorFormat = source.readInt();
			orientation = source.readInt();
		}
	}

	public VideoWorker() {
		this(new VideoConfig());
	}

	public VideoWorker(VideoConfig config) {
		this.config = config == null ? new VideoConfig() : config;
	}

	public VideoWorker(ThreadGroup group, VideoConfig config) {
		this(config);
		this.threadGroup = group;
	}


	public void setListener(FrameSource listener) {
		this.listener = listener;
	}

	public FrameSource getListener() {
		return listener;
	}

	public void setEventListener(EventReporter eventListener) {
		this.eventListener = eventListener;
	}


	/**
	 * Failure codes: 21 encoder creation, 22 encoder start, 27 drain, 28 release, 41
	 * FrameSource.onStart, 42 FrameSource.onDrain.
	 */
	public static boolean isErrorCode(int code) {
		return code == 21 ||
				code == 22 ||
				code == 27 ||
				code == 28 ||
				code == 41 ||
				code == 42;
	}

	public void start() {
		synchronized (lock) {
			if (running) {
				Log.w("VideoWorker", "VideoWorker.start : is Running");
				return;
			}

			running = true;
			// The new thread runs run(); the wait loop blocks until run() sets ready, so handler
			// is non-null when message 1 is sent.
			new Thread(threadGroup, this, "VideoWorker").start();
			while (!ready) {
				try {
					lock.wait();
				} catch (InterruptedException ie) {
					/* not expected */
				}
			}
		}
		// message 1: start
		handler.sendEmptyMessage(1);
	}

	private static final String TAG = "VideoWorker";

	/**
	 * The encoder must exist before onStart because the FrameSource needs its input surface, and
	 * it is started only after the source has the surface. Event 31 carries the config, and 34
	 * follows a successful start.
	 */
	private boolean handleStart() {
		Log.d(TAG, "VideoWorker.handleStart : start");
		if (eventListener != null) {
			eventListener.report(31, config);
		}

		try {
			encoder = new VideoEncoderCore(config, eventListener);
		} catch (Exception e) {
			if(eventListener != null){
				eventListener.report(21, e);
			}
			if (stopOnError) {
				stop();
			}
			return false;
		}

		if (listener != null) {
			try {
				listener.onStart(new Object[]{config, encoder.getInputSurface()});
			} catch (Exception e) {
				if (eventListener != null) {
					eventListener.report(41,
							e);
				}
				if (stopOnError) {
					stop();
				}
				return false;
			}
		}

		try {
			encoder.start();
		} catch (Exception e) {
			if (eventListener != null) {
				eventListener.report(22, e);
			}
			if (stopOnError) {
				stop();
			}
			return false;
		}

		if (eventListener != null) {
			eventListener.report(34);
		}

		// Reset so a restarted worker does not pass a timestamp from the previous run.
		lastTimestamp = 0;
		// message 2: drain
		handler.sendEmptyMessage(2);
		return true;
	}

	/**
	 * The FrameSource renders first, with the eos flag and the last timestamp, then the encoder
	 * output is pulled.
	 */
	private void drain(boolean eos) {
		if (listener != null) {
			try {
				listener.onDrain(eos, new Object[]{lastTimestamp});
			} catch (Throwable e) {
				if (eventListener != null) {
					eventListener.report(42, e);
				}
				Thread.currentThread().interrupt();
				if (stopOnError) {
					stop();
				}
				return;
			}
		}

		try {
			long ts = encoder.drainEncoder(eos);
			// 0 means nothing was drained; sleeping 2 ms keeps the reposted message from spinning
			// the thread.
			if(ts > 0){
				lastTimestamp = ts;
			}else{
				Thread.sleep(2);
			}
		} catch (InterruptedException ie) {
			Thread.currentThread().interrupt();
			if (stopOnError) {
				stop();
			}
			return;
		} catch (Throwable t) {
			if (eventListener != null) {
				eventListener.report(27, t);
			}

			if (stopOnError) {
				stop();
			}
			return;
		}

		// Once stopping is set, no further drain is queued; message 3 performs the final
		// end-of-stream drain instead.
		synchronized (lock) {
			if (stopping) {
				return;
			}
		}

		handler.sendEmptyMessage(2);
	}

	/**
	 * May run on the worker thread, via stopOnError, or on a caller's thread; the stopping flag
	 * ensures message 3 is posted only once per run.
	 */
	public void stop() {
		synchronized (lock) {
			if (!running) {
				Log.w(TAG, "VideoWorker.stop : is not running");
				return;
			}
			if (stopping) {
				Log.w(TAG, "VideoWorker.stop : had stopped");
				return;
			}
			stopping = true;
		}

		// message 3: stop
		handler.sendEmptyMessage(3);
	}

	/**
	 * Runs on the worker thread from message 3; the FrameSource is notified before the encoder and
	 * its surface are freed.
	 */
	public void release() {
		if (listener != null) {
			listener.onRelease();
		}

		try {
			encoder.release();
			encoder = null;
		} catch (Exception e) {
			if (eventListener != null) {
				eventListener.report(28, e);
			}
		}
		if (eventListener != null) {
			eventListener.report(36);
		}
	}

	@Override
	public void run() {
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_MORE_FAVORABLE);
		// The looper must exist before the handler is created so that the handler binds to this
		// thread.
		Looper.prepare();

		synchronized (lock) {
			handler = new WorkerHandler(this);
			ready = true;
			lock.notify();
		}

		// Blocks, dispatching messages, until message 3 quits the looper.
		Looper.loop();

		android.util.Log.d(TAG, "VideoWorker.run : is quit");

		synchronized (lock) {
			// Cleared so a later start() creates a fresh thread and handler.
			stopping = false;
			running = false;
			ready = false;
			handler = null;
		}
	}

	private static class WorkerHandler extends Handler {
		/**
		 * A weak reference lets the worker be collected while messages are still queued; messages
		 * are then ignored.
		 */
		private WeakReference<VideoWorker> workerRef;

		public WorkerHandler(VideoWorker worker) {
			workerRef = new WeakReference<>(worker);
		}

		@Override
		public void handleMessage(Message msg) {
			VideoWorker worker = workerRef.get();
			if (worker == null) {
				return;
			}

			int what = msg.what;
			Object obj = msg.obj;
			switch (what) {
				case 1:
					worker.handleStart();
					break;
				case 2:
					worker.drain(false);
					break;
				case 3:
					worker.drain(true);
					worker.release();
					// Quitting drops any message 2 still queued, so no drain runs after release.
					getLooper().quit();
					break;
			}
		}
	}
}
