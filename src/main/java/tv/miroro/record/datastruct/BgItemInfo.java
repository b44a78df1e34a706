/*
 * Declares no members. ChatRoomMsg holds one as its background field, which its parser leaves
 * null.
 */
package tv.miroro.record.datastruct;

public class BgItemInfo
{
}
