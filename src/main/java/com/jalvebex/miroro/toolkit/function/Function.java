/*
 * Callback taking any number of untyped arguments, returning a T.
 */
package com.jalvebex.miroro.toolkit.function;

public interface Function<T>{
    T apply(Object... args);
}
