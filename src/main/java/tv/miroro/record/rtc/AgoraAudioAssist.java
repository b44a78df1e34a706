package tv.miroro.record.rtc;

/**
 * 声网观察者方法调用类
 */

public class AgoraAudioAssist {
    static {
        // Loaded when the class is first used; the native methods below cannot run until this
        // library is present.
        System.loadLibrary("apm-audio-assit");
    }

    private static AgoraAudioAssist instance = new AgoraAudioAssist();

    public static AgoraAudioAssist getInstance() {
        return instance;
    }

    /**
     * 注册声网混音回调观察者
     * @param direct 同混音lib
     */
    public native void registerAudioObserver(int direct);

    /**
     * 取消注册声网混音回调观察者
     */
    public native void unregisterAudioObserver();

    /**
     * 混音获取混音后的PCM数据
     * @param length 需要的pcm长度
     * @return 混音后返回的pcm数据
     */
    public native byte[] getMixedPcm(int length);
}
