// Stand-in for the Yixia VCamera SDK's UtilityAdapter (not served here): its FFmpegRun runs the
// SDK's native ffmpeg, which is not rebuilt. Every command answers a failure exit code, so a clip
// through it reports failure.
package com.yixia.videoeditor.adapter;

public class UtilityAdapter {
    public static int FFmpegRun(String settings, String command) {
        return 1;
    }
}
