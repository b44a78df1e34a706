/*
 * Callback taking any number of untyped arguments, returning nothing.
 */
package com.jalvebex.miroro.toolkit.function;

public interface Action {
    void run(Object... params);
}
