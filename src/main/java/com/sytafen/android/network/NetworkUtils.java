/*
 * Declares an empty public class with no members.
 */
package com.sytafen.android.network;

public class NetworkUtils {
}
