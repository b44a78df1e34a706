/*
 * Captures microphone audio on a background AsyncTask and streams the samples to a file as raw
 * 16-bit values with no header. RecordTask sets the shared recording flag and start time, opens
 * the output file and an AudioRecord sized from getMinBufferSize, and copies each read into the
 * file until the flag is cleared. It then stamps the end time and hands teardown to
 * releaseMediaRecorder. The sample rate, channel and format fields must be set before the task
 * runs, because the AudioRecord is built from them.
 */
package com.jalvebex.miroro.im.utils;

import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.AsyncTask;

import com.jalvebex.miroro.utils.IOUtils;
import com.jalvebex.miroro.utils.KasLog;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class AudioRecorder {
    private File outputFile;
    /**
     * Volatile so that a false written by another thread ends the read loop in RecordTask.
     */
    private volatile boolean recording;

    private RecordTask recordTask;
    private AudioRecord audioRecord;
    private int sampleRate;

    private int channelConfig;
    private int audioFormat;

    private long startTime;
    private long endTime;
    /**
     * Set to -2 by RecordTask when starting the recorder or any later step throws; a normal stop
     * leaves it unchanged.
     */
    private volatile int errorCode;

    /**
     * Cancels the task, then stops and frees the AudioRecord. Both references are nulled, the
     * recorder only after a successful stop, so a repeat call skips them. RecordTask calls this
     * itself on both success and failure.
     */
    private void releaseMediaRecorder() {
        KasLog.debug("voice_recorder", "releaseMediaRecore()<----");
        if (recordTask != null) {
            recordTask.cancel(true);
            recordTask = null;
        }
        if (audioRecord != null) {
            try {
                audioRecord.stop();
                audioRecord.release();
                audioRecord = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        KasLog.debug("voice_recorder", "releaseMediaRecore()---->");
    }

    private class RecordTask extends AsyncTask<Void, Void, Void> {
        AudioRecorder recorder;

        @Override
        protected Void doInBackground(Void... params) {
            return recordAudio(params);
        }

        protected Void recordAudio(Void... params) {
            DataOutputStream dos = null;
            recorder.recording = true;
            recorder.startTime = System.currentTimeMillis();
            try {
                dos = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(recorder.outputFile)));
                int bufferSizeInBytes = AudioRecord.getMinBufferSize(recorder.sampleRate, recorder.channelConfig, recorder.audioFormat);
                recorder.audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, recorder.sampleRate, recorder.channelConfig, recorder.audioFormat, bufferSizeInBytes);
                short[] audioData = new short[bufferSizeInBytes];
                try {
                    recorder.audioRecord.startRecording();
                } catch (Exception e) {
                    e.printStackTrace();
                    recorder.errorCode = -2;
                    recorder.releaseMediaRecorder();
                    recorder.recording = false;
                    return null;
                }
                // write raw PCM samples until recording is switched off
                while (recorder.recording) {
                    int readSize = recorder.audioRecord.read(audioData, 0, audioData.length);
                    for (int i = 0; i < readSize; i++) {
                        // DataOutputStream writes each sample big-endian, two bytes per sample.
                        dos.writeShort(audioData[i]);
                    }
                }
                recorder.endTime = System.currentTimeMillis();
                recorder.releaseMediaRecorder();
                recorder.recording = false;

            } catch (Exception e) {
                e.printStackTrace();
                recorder.errorCode = -2;
                recorder.releaseMediaRecorder();
                recorder.recording = false;
            } finally {
                IOUtils.closeQuietly(dos);
            }
            return null;
        }
    }

    public interface MicorophoneListener {
    }
}
