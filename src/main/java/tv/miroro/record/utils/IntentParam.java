/*
 * Declares an empty public class with no fields or methods.
 */
package tv.miroro.record.utils;

public class IntentParam {
}
