/*
 * Declares an empty package-private interface with no members.
 */
package com.jalvebex.miroro.widget;

interface PrvInterface2 {
}
