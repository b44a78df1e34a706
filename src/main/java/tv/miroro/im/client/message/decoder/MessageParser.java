/*
 * Turns a RawMessage's content into ImMessage objects: the bytes are read as a JSON array, and
 * each element's "type" and "targetType" pick a deserializer from DeserializerRegistry. Each
 * message returned gets imClientId and targetType copied onto it before it is collected. Failures
 * are logged, not thrown: a bad element is skipped while later ones are still tried, and a null
 * input, wrong protocol or unreadable array yields an empty list.
 */
package tv.miroro.im.client.message.decoder;

import java.util.ArrayList;
import java.util.List;

import tv.miroro.im.client.config.ClientConfig;
import tv.miroro.im.client.json.JsonArray;
import tv.miroro.im.client.json.ImJsonObject;
import tv.miroro.im.client.log.ImLogger;
import tv.miroro.im.client.message.ImMessage;
import tv.miroro.im.client.message.RawMessage;
import tv.miroro.im.client.message.deserializer.DeserializerRegistry;
import tv.miroro.im.client.message.deserializer.ImMessageDeserializer;
import tv.miroro.im.client.util.ByteUtils;

public class MessageParser {

	private static ImLogger logger = ClientConfig.getLogger();

	public static List<ImMessage> parse(RawMessage msg) {

		final List<ImMessage> messages = new ArrayList<>();

		if (msg != null) {

			// MessageEncoder always writes protocol 1, so any other number is logged and dropped.
			if (msg.getProtocol() == 1) {

				String jsonString = null;

				try {
					jsonString = ByteUtils.bytesToString(msg.getContent());
					JsonArray jsonArray = new JsonArray(jsonString);
					for(int i = 0; i < jsonArray.length(); i++){
						// Per-element catch keeps one bad entry from losing the rest: if element 1
						// of 0..2 throws, elements 0 and 2 are still returned.
						try {
							ImJsonObject jsonObject = jsonArray.getJsonObject(i);
							if (jsonObject.has("type")) {
								String type = jsonObject.getString("type");
								ImMessageDeserializer deserializer = DeserializerRegistry.getDeserializer(type,
										jsonObject.optInt("targetType", 0));
								if (deserializer != null) {
									ImMessage message = deserializer.deserialize(jsonObject);
									if (message != null) {
										
										// Runs after deserialize, so these two fields replace
										// whatever the deserializer set.
										setCommonFields(message, jsonObject);
										messages.add(message);
									}
									else{
										logger.warn("The result is null object by deserializer for type: " + type + ". json object: "
												+ jsonString);
									}
								}
								else{
									logger.warn("There is no deserializer for type: " + type + ". json object: "
											+ jsonString);
								}
							}
							else{
								logger.warn("There is no type field in json object: " + jsonString);
							}
						}
						catch (Exception e) {
							logger.error("Parse IM message error. jsonString: " + jsonString + ". index:" + i, e);
						}
					}
				}
				catch (Exception e) {
					// jsonString is still null here if the byte-to-string conversion itself
					// failed.
					logger.warn("Parse IM message error. jsonString: " + jsonString);
				}
			}
			else{
				logger.warn("Invalid protocol: " + msg.getProtocol());
			}
		}
		else{
			logger.error("Raw message is null. Could not be decoded.");
		}

		return messages;
	}

	/**
	 * A missing imClientId becomes "" and a missing targetType becomes 0.
	 */
	private static void setCommonFields(ImMessage message, ImJsonObject jsonObject) {

		String imClientId = jsonObject.optString("imClientId", "");
		int targetType = jsonObject.optInt("targetType", 0);
		message.setImClientId(imClientId);
		message.setTargetType(targetType);
	}

}
