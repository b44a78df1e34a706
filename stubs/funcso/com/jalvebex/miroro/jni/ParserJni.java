// Stand-in for the JNI side of the app's native function library (libcsfun.so, absent here).
// No native engine is loaded, so it reports version 0: no library present.
package com.jalvebex.miroro.jni;

public class ParserJni {

    public static int getVersion() {
        return 0;
    }
}
