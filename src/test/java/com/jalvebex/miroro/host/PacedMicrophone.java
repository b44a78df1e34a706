package com.jalvebex.miroro.host;

import android.media.AudioFormat;
import android.media.AudioRecord;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * The host's microphone (robolectric.properties): silence, handed out at the recording's own rate as a
 * device's microphone does, so a reader waits for its samples instead of filling memory with them.
 */
@Implements(AudioRecord.class)
public class PacedMicrophone {

    @RealObject
    private AudioRecord record;

    @Implementation
    protected static int native_get_min_buff_size(int sampleRate, int channelCount, int audioFormat) {
        return sampleRate * channelCount * 2 / 25; // 40 ms of 16-bit samples
    }

    @Implementation
    protected int native_start(int syncEvent, int sessionId) {
        return AudioRecord.SUCCESS;
    }

    @Implementation
    protected int native_read_in_byte_array(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
        return pace(sizeInBytes);
    }

    @Implementation
    protected int native_read_in_short_array(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
        return pace(sizeInShorts * 2) / 2;
    }

    @Implementation
    protected int native_read_in_float_array(float[] audioData, int offsetInFloats, int sizeInFloats, boolean isBlocking) {
        return pace(sizeInFloats * 4) / 4;
    }

    @Implementation
    protected int native_read_in_direct_buffer(Object jBuffer, int sizeInBytes, boolean isBlocking) {
        return pace(sizeInBytes);
    }

    /** Waits as long as the microphone takes to record that many bytes. */
    private int pace(int bytes) {
        int bytesPerSample = record.getAudioFormat() == AudioFormat.ENCODING_PCM_8BIT ? 1 : record.getAudioFormat() == AudioFormat.ENCODING_PCM_FLOAT ? 4 : 2;
        long perSecond = (long) Math.max(1, record.getSampleRate()) * Math.max(1, record.getChannelCount()) * bytesPerSample;
        try {
            Thread.sleep(bytes * 1000L / perSecond);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return AudioRecord.ERROR_DEAD_OBJECT;
        }
        return bytes;
    }
}
