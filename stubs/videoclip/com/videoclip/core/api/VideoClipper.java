// Stands in for the VideoClipper library (com.videoclip; not served here; it cut with native
// ffmpeg): a small working replacement that copies the samples between start and start +
// duration ("HH:MM:SS" or "MM:SS") into a new MP4 with the platform's MediaExtractor and
// MediaMuxer, on a worker thread. onSuccess gets the output path; onFailure the error.
package com.videoclip.core.api;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Handler;
import android.os.Looper;

import java.nio.ByteBuffer;

public class VideoClipper {
    private static final VideoClipper instance = new VideoClipper();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static VideoClipper getInstance() {
        return instance;
    }

    public void clip(final String input, final String output, final String start, final String duration,
                     final ProcessCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Throwable error = null;
                try {
                    long startUs = seconds(start) * 1000000L;
                    trim(input, output, startUs, startUs + seconds(duration) * 1000000L);
                } catch (Throwable e) {
                    error = e;
                }
                final Throwable result = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result == null) {
                            callback.onSuccess(output);
                        } else {
                            callback.onFailure(result);
                        }
                    }
                });
            }
        }).start();
    }

    static long seconds(String time) {
        long total = 0;
        for (String part : time.trim().split(":")) {
            total = total * 60 + Long.parseLong(part.trim());
        }
        return total;
    }

    private static void trim(String input, String output, long startUs, long endUs) throws Exception {
        MediaExtractor extractor = new MediaExtractor();
        MediaMuxer muxer = null;
        try {
            extractor.setDataSource(input);
            muxer = new MediaMuxer(output, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            int count = extractor.getTrackCount();
            int[] tracks = new int[count];
            int bufferSize = 1 << 20;
            for (int i = 0; i < count; i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                extractor.selectTrack(i);
                tracks[i] = muxer.addTrack(format);
                if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
                    bufferSize = Math.max(bufferSize, format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));
                }
            }
            if (count == 0) {
                throw new IllegalArgumentException("no tracks in " + input);
            }
            ByteBuffer buffer = ByteBuffer.allocate(bufferSize);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            extractor.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            muxer.start();
            while (true) {
                info.size = extractor.readSampleData(buffer, 0);
                long time = extractor.getSampleTime();
                if (info.size < 0 || time > endUs) {
                    break;
                }
                info.offset = 0;
                info.presentationTimeUs = Math.max(0, time - startUs);
                info.flags = extractor.getSampleFlags();
                muxer.writeSampleData(tracks[extractor.getSampleTrackIndex()], buffer, info);
                extractor.advance();
            }
            muxer.stop();
        } finally {
            extractor.release();
            if (muxer != null) {
                muxer.release();
            }
        }
    }
}
