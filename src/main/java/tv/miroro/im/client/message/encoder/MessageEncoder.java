/*
 * Builds the wire bytes for one outgoing ImMessage, mirroring MessageStreamDecoder: the message is
 * serialized to JSON through ImJsonObject, turned into bytes, encrypted, then compressed.
 * buildFrame then prefixes MAGIC, the protocol and the compressed length. The protocol is always
 * 1, the only value MessageParser accepts.
 */
package tv.miroro.im.client.message.encoder;

import java.util.Date;

import tv.miroro.im.client.config.ClientConfig;
import tv.miroro.im.client.json.ImJsonObject;
import tv.miroro.im.client.log.ImLogger;
import tv.miroro.im.client.message.ImMessage;
import tv.miroro.im.client.message.MessageCipher;
import tv.miroro.im.client.message.RawMessage;
import tv.miroro.im.client.util.ByteUtils;
import tv.miroro.im.client.util.Compressor;

public class MessageEncoder {

	private static ImLogger logger = ClientConfig.getLogger();

	public static byte[] encode(ImMessage imMessage) {

		RawMessage msg = new RawMessage();
		msg.setProtocol(1);

		ImJsonObject jsonObject = new ImJsonObject(imMessage);
		String imMessageJson = jsonObject.toString();

		logger.debug("[" + new Date() + "]Send IM message: " + imMessageJson);
		byte[] jsonBytes = ByteUtils.stringToBytes(imMessageJson);
		// Encryption comes before compression, and the decoder undoes them in reverse order.
		byte[] encryptedData = MessageCipher.encrypt(jsonBytes);
		byte[] contentBytes = Compressor.compress(encryptedData);
		msg.setContent(contentBytes);

		return buildFrame(msg);
	}

	// Frame layout: magic, protocol, content length, content
	private static byte[] buildFrame(RawMessage msg) {

		byte[] result = null;

		byte[] contentBytes = msg.getContent();
		// The length is the compressed size, which is the byte count the decoder reads as content.
		byte[] lengthBytes = ByteUtils.intToBytes(contentBytes.length);
		byte[] protocolBytes = ByteUtils.intToBytes(msg.getProtocol());

		byte[] magicBytes = RawMessage.MAGIC;

		// Sized to hold exactly the four parts; with a 4-byte MAGIC and 100 content bytes the
		// frame is 4 + 4 + 4 + 100 = 112 bytes, assuming intToBytes gives the 4 bytes the decoder
		// reads.
		result = new byte[magicBytes.length + protocolBytes.length + lengthBytes.length + contentBytes.length];

		java.lang.System.arraycopy(magicBytes, 0, result, 0, magicBytes.length);
		java.lang.System.arraycopy(protocolBytes, 0, result, magicBytes.length, protocolBytes.length);
		// Each offset is the running total of the parts already copied, matching the order the
		// decoder reads them in.
		java.lang.System.arraycopy(lengthBytes, 0, result, magicBytes.length + protocolBytes.length, lengthBytes.length);
		java.lang.System.arraycopy(contentBytes, 0, result,
				magicBytes.length + protocolBytes.length + lengthBytes.length, contentBytes.length);

		return result;
	}

}
