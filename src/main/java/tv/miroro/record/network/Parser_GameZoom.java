/*
 * Declares an empty parser class with no fields or methods.
 */
package tv.miroro.record.network;

public class Parser_GameZoom {
}
