/*
 * Declares no fields or methods; an instance carries only its type.
 */
package com.jalvebex.miroro.constants;

public class NewsMessageItem {
}
