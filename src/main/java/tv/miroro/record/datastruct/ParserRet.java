/*
 * Declares no members and holds no state.
 */
package tv.miroro.record.datastruct;

public class ParserRet
{
}
