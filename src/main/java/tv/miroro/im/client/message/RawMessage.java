/*
 * Carries one frame's protocol number and payload between the framing code and MessageParser, with
 * MAGIC as the frame's byte prefix.
 */
package tv.miroro.im.client.message;

import java.util.Arrays;

import tv.miroro.im.client.util.ByteUtils;

public class RawMessage {

	public static final byte[] MAGIC = ByteUtils.stringToBytes("");

	/**
	 * -1 marks a protocol not yet read; MessageParser accepts only 1.
	 */
	private int protocol = -1;

	private byte[] content = null;

	public int getProtocol() {
		return protocol;
	}

	public void setProtocol(int protocol) {
		this.protocol = protocol;
	}

	public byte[] getContent() {
		return content;
	}

	public void setContent(byte[] content) {
		this.content = content;
	}

	@Override
	public String toString() {
		return "RawMessage [protocol=" + protocol + ", content=" + Arrays.toString(content) + "]";
	}

}
