/*
 * Declares an empty class with no fields or methods.
 */
package tv.miroro.record.network;

public class ResponseTag {
}
