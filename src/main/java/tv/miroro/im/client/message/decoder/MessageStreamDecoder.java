/*
 * Decodes frames incrementally: feed may receive chunks split at any byte, and the position
 * counters carry progress from one call to the next. Each byte advances the magic, protocol,
 * length or content stage; a complete content is decompressed, decrypted, parsed and handed to
 * ImMessageDispatcher. reset returns every counter to the magic stage after a frame, a magic
 * mismatch, a non-positive length or an empty result. feed and reset are synchronized, so only one
 * chunk is processed at a time.
 */
package tv.miroro.im.client.message.decoder;

import java.io.ByteArrayOutputStream;
import java.util.List;

import tv.miroro.im.client.message.ImMessage;
import tv.miroro.im.client.message.MessageCipher;
import tv.miroro.im.client.message.RawMessage;
import tv.miroro.im.client.message.dispatch.ImMessageDispatcher;
import tv.miroro.im.client.util.ByteUtils;
import tv.miroro.im.client.util.Compressor;

/**
 * Reassembles frames (magic, 4-byte protocol, 4-byte content length, content)
 * from a byte stream and dispatches the parsed messages.
 */
public class MessageStreamDecoder {

	/**
	 * Number of MAGIC bytes matched so far.
	 */
	private int magicPos = 0;

	private int magicLength = RawMessage.MAGIC.length;

	private byte[] protocolBytes = new byte[4];

	private int protocolPos = 0;
	private int protocolSize = protocolBytes.length;

	private byte[] lengthBytes = new byte[4];

	private int lengthPos = 0;

	private int lengthSize = lengthBytes.length;

	/**
	 * Stays -1 until the length bytes are complete, so the content stage cannot start early.
	 */
	private int contentLength = -1;
	private int contentPos = 0;

	private ByteArrayOutputStream contentBuffer = null;

	private RawMessage message = null;

	public synchronized void feed(byte[] bytes) {

		if (bytes != null) {
			for (int i = 0; i < bytes.length; i++) {

				byte b = bytes[i];

				if (magicPos < magicLength) {
					if (b == RawMessage.MAGIC[magicPos]) {
						magicPos++;
						if (magicPos == magicLength) {
							message = new RawMessage();
						}
					} else {
						// The mismatching byte is dropped, not retried as the first magic byte.
						reset();
					}

				} else if (protocolPos < protocolSize) {

					// with an empty magic no magic byte starts the frame, so its first byte does
					if (message == null) {
						message = new RawMessage();
					}
					protocolBytes[protocolPos++] = b;
					if (protocolPos == protocolSize) {
						int protocol = ByteUtils.bytesToInt(protocolBytes);
						message.setProtocol(protocol);
					}

				} else if (lengthPos < lengthSize) {

					lengthBytes[lengthPos++] = b;
					if (lengthPos == lengthSize) {
						contentLength = ByteUtils.bytesToInt(lengthBytes);
						// A zero or negative length has no payload to read, so the header is
						// discarded.
						if (contentLength > 0) {
							contentBuffer = new ByteArrayOutputStream();
						} else {
							reset();
						}
					}
				} else if (contentPos < contentLength) {
					// Copies in bulk as much as this chunk holds: with contentLength 10,
					// contentPos 4 and 20 bytes left, it reads 6.
					int readLength = Math.min(contentLength - contentPos, bytes.length - i);

					contentBuffer.write(bytes, i, readLength);
					// skip the bytes just copied; the loop increment adds the last one
					i = i + readLength - 1;

					contentPos += readLength;
					if (contentPos >= contentLength) {
						// The encoder encrypts and then compresses, so decoding decompresses first
						// and decrypts second.
						byte[] uncompressedData = Compressor.decompress(contentBuffer.toByteArray());
						// An empty result is treated as failure and the frame is dropped.
						if (uncompressedData.length == 0) {
							reset();
						} else {
							byte[] decryptedData = MessageCipher.decrypt(uncompressedData);

							if (decryptedData.length == 0) {
								reset();
							} else {
								message.setContent(decryptedData);
								List<ImMessage> messages = MessageParser.parse(message);
								// ready for the next frame even if a handler of this one throws
								reset();

								if (!messages.isEmpty()) {
									// Dispatch runs inside feed while the lock is held, so
									// handlers delay the next chunk.
									ImMessageDispatcher.dispatchMessages(messages);
								}
							}
						}
					}

				}

			}
		}

	}

	/**
	 * Clears all stage state; the fixed-size protocol and length arrays are simply overwritten by
	 * the next frame.
	 */
	private synchronized void reset() {
		magicPos = 0;
		protocolPos = 0;
		lengthPos = 0;

		contentLength = -1;
		contentPos = 0;
		contentBuffer = null;
		message = null;
	}
}
