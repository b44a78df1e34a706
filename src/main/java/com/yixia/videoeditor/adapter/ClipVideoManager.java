/*
 * Trims videos on background threads and reports the result through a ClipVideoHandler. clipVideo
 * builds an ffmpeg stream-copy command, records a new task id with a weak reference to the
 * handler, and starts an FFmpegCommandRunnable. That runnable runs the command through
 * UtilityAdapter and posts 17 with the output path on exit code 0, or 18 otherwise. The handler
 * map and the start time are shared between the calling thread and the workers. A second path,
 * MuxClipRunnable, trims with MediaExtractor and MediaMuxer through trimMedia and reports the same
 * codes.
 */
package com.yixia.videoeditor.adapter;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

import tv.miroro.record.datastruct.NoPubVideoInfo;
import tv.miroro.record.utils.LogUtils;

public class ClipVideoManager{
	private static ClipVideoManager instance = null;
	private WeakReference<Handler> handler = null;
	/**
	 * Keyed by task id. The weak values let a discarded handler be collected; the worker then
	 * still runs but reports nothing.
	 */
	private ConcurrentHashMap<Integer, WeakReference<ClipVideoHandler>> handlers = null;
	private ConcurrentHashMap<Integer,NoPubVideoInfo> videoInfos = null;
	/**
	 * Set by each clipVideo call and read by the workers only for the elapsed-time log, so it
	 * always holds the latest call's start.
	 */
	private long startTime = 0;
	/**
	 * Incremented before use, so the first request gets id 1.
	 */
	private int taskId = 0;
	
	public ClipVideoManager(){
		handlers = new ConcurrentHashMap<Integer,WeakReference<ClipVideoHandler>>();
		videoInfos = new ConcurrentHashMap<Integer,NoPubVideoInfo>();
	}
	
	
	/**
	 * Creates the shared manager on the first call and returns the same one afterwards.
	 */
	public static ClipVideoManager getInstance(){
		if (instance == null) {
			instance = new ClipVideoManager();
		}
		return instance;
	}
	
	public void clipVideo(String input,String output,String startTime,String duration,ClipVideoHandler clipVideoHandler){
		// The startTime and duration strings go into ffmpeg's -ss and -t exactly as given, so they
		// must already be in a form ffmpeg accepts; -y overwrites an existing output, and both
		// streams are copied, not re-encoded.
		String command = String.format("ffmpeg -y -i %s -strict experimental -vcodec copy -acodec copy -ss %s -t %s %s",input,startTime,duration,output);
		this.startTime = System.currentTimeMillis();
		taskId++;
		// The handler is registered under the new id before the thread starts, so the runnable can
		// look it up as soon as it runs.
		handlers.put(taskId, new WeakReference<ClipVideoHandler>(clipVideoHandler));
		new Thread(new FFmpegCommandRunnable(taskId, input, output, command)).start();
	}
	
	
	private class FFmpegCommandRunnable implements Runnable{
		private String command = null;
		private String source  = null;
		private String output  = null;
		private int    taskId  = 0;
		
		public FFmpegCommandRunnable(int taskId,String source,String output,String command){
			this.taskId  = taskId;
			this.command = command;
			this.source  = source;
			this.output  = output;
		}
		
		@Override
		public void run() {
			ClipVideoHandler clipVideoHandler = null; 
			try {
				// The handler is resolved once at the start; if it was already collected, the
				// command still runs but no result is posted.
				WeakReference<ClipVideoHandler> wr = handlers.get(taskId);
				if (wr != null) {
					clipVideoHandler = wr.get();
				}
				if (command != null) {
					// This call blocks the worker thread until ffmpeg finishes, and its return
					// value decides which message is sent.
					int ffmpegCode = UtilityAdapter.FFmpegRun("", command);
					LogUtils.debug("ClipVideoManager", "ffmpeg command result == " + ffmpegCode + 
								  " command consume time == "
								+ ((System.currentTimeMillis() - startTime) / 1000)
								+ " command str = " + command);
					if (ffmpegCode == 0) {
						if (clipVideoHandler != null) {
							// obtainMessage binds the message to the handler, so sendToTarget
							// delivers it on that handler's thread, where handleMessage passes the
							// output path to onSuccess.
							Message msg = clipVideoHandler.obtainMessage(17);
							msg.obj  = output;
							msg.sendToTarget();
						}
					} else {               					
						if (clipVideoHandler != null) {
							clipVideoHandler.obtainMessage(18).sendToTarget();
						}				
					}				
				} else {
					if (clipVideoHandler != null) {
						clipVideoHandler.obtainMessage(18).sendToTarget();
					}	
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any exception, including one from FFmpegRun, is reported as a failure, so the
				// caller is not left without a result.
				if (clipVideoHandler != null) {
					clipVideoHandler.obtainMessage(18).sendToTarget();
				}
			}	
		}		
	}
	
	
	/**
	 * Copies the selected audio and/or video tracks between startMs and endMs into a new MP4
	 * without re-encoding. An endMs of 0 or less means read to the end, and a startMs of 0 means
	 * no seek. Throws IOException for an unreadable source, and also wraps any
	 * IllegalStateException from the extractor or muxer in one.
	 */
	private static void trimMedia(String srcMediaFile, String dstMediaFile,
            int startMs, int endMs, boolean bAudio, boolean bVideo)
            throws IOException {

        // extract the specific media file.
        MediaExtractor mediaExtractor = new MediaExtractor();
        MediaMuxer mediaMuxer = null;
        try {
        mediaExtractor.setDataSource(srcMediaFile);

        // Holds the largest KEY_MAX_INPUT_SIZE across the selected tracks and sizes the shared
        // sample buffer; it stays -1 if no selected track declares a size.
        int trackBas = -1;
        int trackCount = mediaExtractor.getTrackCount();
        mediaMuxer = new MediaMuxer(dstMediaFile,
                MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        HashMap<Integer, Integer> indexMap = new HashMap<Integer, Integer>(
                trackCount);
        for (int i = 0; i < trackCount; i++) {
            MediaFormat format = mediaExtractor.getTrackFormat(i);
            String mime = format.getString(MediaFormat.KEY_MIME);
            boolean selectCurrentTrack = false;
            if (mime.startsWith("audio/") && bAudio) {
                selectCurrentTrack = true;
            } else if (mime.startsWith("video/") && bVideo) {
                selectCurrentTrack = true;
            }
            if (selectCurrentTrack) {
                mediaExtractor.selectTrack(i);
                // indexMap turns extractor track numbers into muxer track numbers, because skipped
                // tracks leave gaps; for example, if video track 0 is skipped and audio track 1 is
                // kept, 1 maps to 0.
                int dstIndex = mediaMuxer.addTrack(format);
                indexMap.put(i, dstIndex);
                if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
                    int newSize = format
                            .getInteger(MediaFormat.KEY_MAX_INPUT_SIZE);
                    trackBas = trackBas > newSize ? trackBas : newSize;
                }
            }
        }
        if (trackBas < 0) {
            // Falls back to a 1 MiB buffer, which is 1048576 bytes.
            trackBas = 1024 * 1024;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        String degrees;
        try {
            // The source's rotation tag is copied as an orientation hint so the trimmed file keeps
            // its orientation; the hint must be set before mediaMuxer.start().
            retriever.setDataSource(srcMediaFile);
            degrees = retriever
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
        } finally {
            retriever.release();
        }
        if (degrees != null) {
            int rotation = Integer.parseInt(degrees);
            if (rotation >= 0) {
                mediaMuxer.setOrientationHint(rotation);
            }
        }
        if (startMs > 0) {
            // Seeks to the sync frame closest to startMs, converted to microseconds, so the output
            // can begin slightly before or after the requested time.
            mediaExtractor.seekTo(startMs * 1000L,
                    MediaExtractor.SEEK_TO_CLOSEST_SYNC);
        }

        ByteBuffer inputBuffer = ByteBuffer.allocate(trackBas);
        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        // An IllegalStateException is logged and rethrown as an IOException.
            mediaMuxer.start();
            while (true) {
                bufferInfo.offset = 0;
                // A negative size means there are no more samples; size is reset to 0 before the
                // loop ends.
                bufferInfo.size = mediaExtractor.readSampleData(inputBuffer, 0);
                if (bufferInfo.size < 0) {
                    Log.d("", "Saw input EOS.");
                    bufferInfo.size = 0;
                    break;
                }
                
                bufferInfo.presentationTimeUs = mediaExtractor.getSampleTime();
                // The check runs in microseconds: with endMs 5000, the first sample of any track
                // later than 5000000 us stops the whole copy, because samples from all tracks are
                // read interleaved.
                if (0 < endMs
                        && bufferInfo.presentationTimeUs > endMs * 1000L) {
                    Log.d("", "The current sample is over the trim end time.");
                    break;
                }
                bufferInfo.flags = mediaExtractor.getSampleFlags();
                int trackIndex = mediaExtractor.getSampleTrackIndex();
                // The sample is written to the muxer track that indexMap assigns to the extractor
                // track it came from.
                mediaMuxer.writeSampleData(indexMap.get(trackIndex),
                        inputBuffer, bufferInfo);
                mediaExtractor.advance();
            }
            // stop finalises the MP4 file. It is skipped if an exception is thrown, but the
            // finally block still releases the muxer and extractor.
            mediaMuxer.stop();
        } catch (IllegalStateException e) {
            // The source video file is malformed
            Log.w("", "The source video file is malformed");
            throw new IOException("The source video file is malformed", e);
        } finally {
            if (mediaMuxer != null) {
                mediaMuxer.release();
            }
            mediaExtractor.release();
        }
    }
	
	private class MuxClipRunnable implements Runnable {
    	private String input;
    	private String output;
    	private int startMs;
    	private int endMs;
    	ClipVideoManager manager;
    	
    	private int taskId;
        

		@Override
		public void run() {
			// Unlike the ffmpeg worker, nothing is trimmed here if the handler has already been
			// collected.
			WeakReference<ClipVideoHandler> wr = manager.handlers.get(taskId);
			ClipVideoHandler clipVideoHandler = null; 
			if (wr != null) {
				clipVideoHandler = wr.get();
			}
			if (clipVideoHandler != null) {
				try {
					// Both audio and video are kept, and success posts 17 with the output path,
					// the same as the ffmpeg path.
					trimMedia(input, output, startMs, endMs, true, true);
					Message msg = clipVideoHandler.obtainMessage(17);
					msg.obj  = output;
					msg.sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
					if (clipVideoHandler != null) {
						clipVideoHandler.obtainMessage(18).sendToTarget();
					}
				}				
			} 
		}	
    }
}
