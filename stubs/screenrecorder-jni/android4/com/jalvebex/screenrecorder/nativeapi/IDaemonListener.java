// Stand-in for the app's own native screen-recorder library (libkasscreenrecord, JNI; absent
// here): the callbacks its root daemon sends.
package android4.com.jalvebex.screenrecorder.nativeapi;

public interface IDaemonListener {
    void onDeamonReady();

    void onDeamonDead();

    void onRTMPSendFailed(int code);

    void onRTMPConnectFailed();

    void onRTMPConnectOK();

    void onRTMPStatistics(long a, long b, long c, long d, long e, long f);

    void onMiscErrorCode(int code);
}
