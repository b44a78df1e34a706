package com.jalvebex.pay;

/** The pay environment: the test server when isDebug is set. */
public class PayEnv {
    public static boolean isDebug = false;
}
