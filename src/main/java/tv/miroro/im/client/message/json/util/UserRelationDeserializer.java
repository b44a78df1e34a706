/*
 * Declares a final class with no members in the deserializer package.
 */
package tv.miroro.im.client.message.json.util;

public final class UserRelationDeserializer {
}
