/*
 * Declares a single-method source that supplies data as byte arrays.
 */
package com.jalvebex.miroro.record.data.source;

public interface BytesSource {
     byte[] readBytes();
}
