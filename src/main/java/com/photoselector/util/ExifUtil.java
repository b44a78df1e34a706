/*
 * Declares a utility class that has no fields or methods.
 */
package com.photoselector.util;

public class ExifUtil {
}
