package com.jalvebex.miroro.host;

import android.media.MediaCodec;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaCodec;

/**
 * The host's codecs (robolectric.properties): Robolectric's, with two things a device's codec does. An
 * encoder fed by a surface ends with an output buffer flagged end of stream, and a codec's waits, in
 * native code on a device, are not cut short by an interrupt of the calling thread.
 */
@Implements(MediaCodec.class)
public class EndingEncoder extends ShadowMediaCodec {

    @Implementation
    protected void signalEndOfInputStream() {
        boolean interrupted = Thread.interrupted();
        native_queueInputBuffer(native_dequeueInputBuffer(-1), 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
    }

    @Override
    @Implementation
    protected int native_dequeueOutputBuffer(MediaCodec.BufferInfo info, long timeoutUs) {
        boolean interrupted = Thread.interrupted();
        try {
            return super.native_dequeueOutputBuffer(info, timeoutUs);
        } finally {
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
