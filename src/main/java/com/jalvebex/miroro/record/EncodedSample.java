/*
 * Holds one encoded media sample: its own copy of the bytes, its MediaCodec.BufferInfo and its
 * track index.
 */
package com.jalvebex.miroro.record;

import android.media.MediaCodec;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * 编码接口返回信息
 */
public class EncodedSample {
	public byte[] data;
	public MediaCodec.BufferInfo bufferInfo;
	public int trackIndex;

	public EncodedSample() {
	}

	/**
	 * Copies the buffer's remaining bytes, which moves its position to the limit; bufferInfo is
	 * kept by reference.
	 */
	public EncodedSample(int trackIndex, ByteBuffer byteBuffer, MediaCodec.BufferInfo bufferInfo) {
		this.trackIndex = trackIndex;
		this.data = new byte[byteBuffer.remaining()];
		byteBuffer.get(this.data, 0, this.data.length);
		this.bufferInfo = bufferInfo;
	}

	/**
	 * Duplicates the byte array but shares one BufferInfo object with the copy.
	 */
	public EncodedSample copy() {
		EncodedSample encodedSampleDup = new EncodedSample();
		encodedSampleDup.trackIndex = trackIndex;
		encodedSampleDup.data = Arrays.copyOf(data, data.length);
		encodedSampleDup.bufferInfo = bufferInfo;
		return encodedSampleDup;
	}

	/**
	 * Needs data and bufferInfo set; the no-arg constructor leaves both null.
	 */
	@Override
	public String toString() {
		return "track = " + trackIndex + ",data = " + this.data.length + ", presentationTimeUs = "
				+ this.bufferInfo.presentationTimeUs + ", flag = " + this.bufferInfo.flags + ", size = "
				+ this.bufferInfo.size;
	}
}
