package com.jalvebex.miroro.host;

import android.media.MediaCodec;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaCodec;

/**
 * The host's codecs (robolectric.properties): Robolectric's, plus the end of an input surface's stream. An
 * encoder fed by a surface ends, as on a device, with an output buffer flagged end of stream.
 */
@Implements(MediaCodec.class)
public class EndingEncoder extends ShadowMediaCodec {

    @Implementation
    protected void signalEndOfInputStream() {
        int index = native_dequeueInputBuffer(-1);
        native_queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
    }
}
