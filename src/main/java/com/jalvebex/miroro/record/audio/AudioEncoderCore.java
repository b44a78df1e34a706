/*
 * Wraps a MediaCodec audio encoder that takes raw PCM, either as byte arrays or read straight from
 * an AudioRecord into the codec's input buffers. It stamps each buffer with a synthetic
 * presentation time and hands encoded output to an EventReporter. Callers configure through the
 * constructor, call start, then alternate offerBytes or offerRecord with drainEncoder, and finally
 * call release. Timestamps advance by a fixed frame duration worked out from the first buffer's
 * size and the PCM byte rate. resetTimestamp marks a source switch, so the next queued buffer
 * recomputes that duration and pushes the clock forward by any wall-clock gap.
 */
package com.jalvebex.miroro.record.audio;

import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;

import com.jalvebex.miroro.record.EventReporter;

import java.nio.ByteBuffer;

/**
 * Encoder for MediaCodec.
 * This class is not thread safe!
 */
public class AudioEncoderCore {
    private final String tag = AudioEncoderCore.class.getSimpleName();
    /**
     * Presentation time in microseconds for the next queued input buffer; it grows by one frame
     * duration per queued buffer and by any gap found after a reset.
     */
    private long presentationTimeUs = 0;
    /**
     * Microseconds of audio one input buffer holds; zero until the first buffer is queued.
     */
    private int frameDurationUs = 0;
    /**
     * PCM byte rate; for the defaults it is 44100 * 1 * 2 = 88200 bytes per second.
     */
    private int bytesPerSecond = 0;
    /**
     * Wall-clock microsecond at which the last queued buffer is expected to end; zero means
     * nothing has been queued yet.
     */
    private long lastEndTimeUs = 0;
    /**
     * Set when an end-of-stream input could not be queued, so drainEncoder returns on try-again
     * instead of polling for an end-of-stream output that will never come.
     */
    private boolean endOfStreamPending = false;
    /**
     * Set by resetTimestamp and cleared by the next buffer that is queued.
     */
    private boolean resetPending = false;

    private MediaCodec codec;
    private EventReporter callback;

    public AudioEncoderCore(AudioWorker.AudioConfig config, EventReporter callback) throws Exception {
        this.callback = callback;
        String mimeType = config.getMimeType();
        bytesPerSecond = config.getSampleRate() * config.getChannelCount() * config.getBytesPerSample();
        MediaFormat format = MediaFormat.createAudioFormat(mimeType, config.getSampleRate(), config.getChannelCount());
        format.setInteger(MediaFormat.KEY_BIT_RATE, config.getBitrate());
        codec = MediaCodec.createEncoderByType(mimeType);
        // The codec must be configured here before start() can move it to the executing state.
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
    }

    public void start() throws Exception {
        codec.start();
    }

    public void resetTimestamp() {
        resetPending = true;
    }

    public long getFrameDurationUs() {
        // Reports zero while a reset is pending, because the next queued buffer recomputes the
        // duration.
        return resetPending ? 0 : frameDurationUs;
    }

    /**
     * A null array is ignored. The dequeue does not wait (timeout 0), so when no input buffer is
     * free this chunk is not queued, and only a pending end of stream is remembered.
     */
    public void offerBytes(byte[] bytes, boolean endOfStream) throws Exception {
        if (bytes != null) {
            try {
                int index = codec.dequeueInputBuffer(0);
                if (index >= 0) {
                    ByteBuffer buffer = codec.getInputBuffers()[index];
                    int audioSize = bytes.length;
                    buffer.clear();
                    // If the array is larger than the codec buffer, put throws
                    // BufferOverflowException, which the catch below reports as code 23.
                    buffer.put(bytes);
                    int flag = 0;
                    if (endOfStream) {
                        flag = MediaCodec.BUFFER_FLAG_END_OF_STREAM;
                    }
                    // Monotonic clock converted to microseconds, used only to measure gaps between
                    // buffers.
                    long now = System.nanoTime() / 1000;
                    if (resetPending) {
                        resetPending = false;
                        // For example, 2048 bytes / 88200 bytes per second = 0.02322 s, which
                        // gives 23219 us.
                        frameDurationUs = (int) (((float) audioSize / bytesPerSecond) * 1000000);
                        long timestamp = now + frameDurationUs;
                        // If this buffer would end later than the previous one was expected to
                        // end, the difference is added so the pause shows in the timeline. An
                        // earlier end leaves the clock alone, so timestamps never go back.
                        if (lastEndTimeUs != 0 && timestamp > lastEndTimeUs) {
                            presentationTimeUs += timestamp - lastEndTimeUs;
                        }
                    }
                    codec.queueInputBuffer(index, 0, audioSize, presentationTimeUs, flag);
                    // The very first buffer fixes the frame duration; later buffers reuse it
                    // whatever their size.
                    if (frameDurationUs == 0) {
                        frameDurationUs = (int) (((float) audioSize / bytesPerSecond) * 1000000);
                    }
                    presentationTimeUs += frameDurationUs;
                    lastEndTimeUs = now + frameDurationUs;
                } else if (endOfStream) {
                    endOfStreamPending = true;
                }
            } catch (Exception e) {
                // A failed end-of-stream offer is remembered so the final drain can return.
                if (endOfStream) {
                    endOfStreamPending = true;
                }
                if (callback != null) {
                    // 23: offering input to the encoder failed
                    callback.report(23, e);
                }
            }
        }
    }

    public void offerRecord(AudioRecord record, boolean endOfStream) throws Exception {
        try {
            int index = codec.dequeueInputBuffer(0);
            if (index >= 0) {
                ByteBuffer buffer = codec.getInputBuffers()[index];
                // Reads PCM directly into the codec buffer, up to its remaining space; the result
                // is a byte count or a negative AudioRecord error code.
                int audioSize = record.read(buffer, buffer.remaining());
                // On a read error an empty buffer goes back, carrying end of stream if set, and the
                // timestamp does not advance.
                if (audioSize != AudioRecord.ERROR_INVALID_OPERATION && audioSize != AudioRecord.ERROR_BAD_VALUE) {
                    int flag = 0;
                    if (endOfStream) {
                        flag = MediaCodec.BUFFER_FLAG_END_OF_STREAM;
                    }
                    long now = System.nanoTime() / 1000;
                    if (resetPending) {
                        resetPending = false;
                        frameDurationUs = (int) (((float) audioSize / bytesPerSecond) * 1000000);
                        long timestamp = now + frameDurationUs;
                        if (lastEndTimeUs != 0 && timestamp > lastEndTimeUs) {
                            presentationTimeUs += timestamp - lastEndTimeUs;
                        }
                    }
                    codec.queueInputBuffer(index, 0, audioSize, presentationTimeUs, flag);
                    if (frameDurationUs == 0) {
                        frameDurationUs = (int) (((float) audioSize / bytesPerSecond) * 1000000);
                    }
                    presentationTimeUs += frameDurationUs;
                    lastEndTimeUs = now + frameDurationUs;
                } else {
                    Log.w(tag, "offerEncoder : error audioSize = " + audioSize);
                    codec.queueInputBuffer(index, 0, 0, presentationTimeUs,
                            endOfStream ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
                }
            } else if (endOfStream) {
                endOfStreamPending = true;
            }
        } catch (Exception e) {
            if (endOfStream) {
                endOfStreamPending = true;
            }
            if (callback != null) {
                // 23: offering input to the encoder failed
                callback.report(23, e);
            }
        }
    }

    /**
     * Extracts all pending data from the encoder and passes it to the callback.
     * <p>
     * If {@code endOfStream} is not set, this returns when there is no more data to drain.  If it
     * is set, this keeps polling until the end-of-stream buffer appears on the output, unless the
     * end-of-stream input could not be queued.
     */
    public void drainEncoder(boolean endOfStream) throws Exception {
        while (true) {
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            int index = codec.dequeueOutputBuffer(info, 0);
            // The array is fetched on every pass so an index returned by this dequeue maps onto
            // current buffers.
            ByteBuffer[] outArray = codec.getOutputBuffers();
            if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                MediaFormat newFormat = codec.getOutputFormat();
                if (callback != null) {
                    // 24: encoder output format changed
                    callback.report(24, newFormat);
                }
            } else if (index == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                outArray = codec.getOutputBuffers();
            } else if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                // When draining for end of stream with the end-of-stream input queued, the loop
                // keeps polling without a timeout until the end-of-stream output appears.
                if (!endOfStream || endOfStreamPending) {
                    return;
                }
            } else if (index < 0) {
                Log.w(tag, "AudioEncoderCore.drainEncoder : bufferIndex < 0 ");
            } else {
                ByteBuffer buffer = outArray[index];
                if (buffer != null) {
                    // Position and limit now bracket exactly the encoded payload, and info.offset
                    // is zeroed to match that view.
                    buffer.position(info.offset);
                    buffer.limit(info.offset + info.size);
                    info.offset = 0;
                }
                if (callback != null) {
                    // 25: encoded audio buffer ready
                    callback.report(25, buffer, info);
                }
                // The buffer goes back to the codec right after the callback, so the callback has
                // to finish with its contents before returning.
                codec.releaseOutputBuffer(index, false);
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    if (!endOfStream) {
                        Log.w(tag, "AudioEncoderCore.drainEncoder : reached end of stream unexpectedly");
                    } else {
                        Log.d(tag, "AudioEncoderCore.drainEncoder : end of stream reached");
                    }
                    break;
                }
            }
        }
    }

    public void release() throws Exception {
        try {
            // stop sits in a try so that release runs even if stop throws.
            codec.stop();
        } finally {
            codec.release();
        }
        // With codec set to null this instance cannot be started again; a new one has to be built.
        codec = null;
        callback = null;
        endOfStreamPending = false;
        frameDurationUs = 0;
        presentationTimeUs = 0;
        lastEndTimeUs = 0;
        bytesPerSecond = 0;
        resetPending = false;
    }
}
