/*
 * Declares no members; ChatRoomMsgList uses it as the type of its extra field.
 */
package tv.miroro.record.datastruct;

public class ChatExtraInfo {
}
