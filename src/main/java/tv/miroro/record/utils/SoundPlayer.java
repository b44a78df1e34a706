/*
 * A singleton that plays short cue sounds chosen by integer code, each with a matching vibration,
 * and allows only one cue at a time. loadSounds fills three SoundPools grouped by code range
 * (70-79, 80-89, and all other codes), plus a MediaPlayer for code 88. It records each code's
 * sample id and a cue duration in milliseconds, and release tears all of this down. play claims
 * currentSoundId under a lock and posts message 1 to the handler, which calls playCurrent on the
 * handler's thread. playCurrent starts the sound and vibration, then posts message 2 after the
 * duration; that message resets currentSoundId to -1 so the next play is accepted.
 */
package tv.miroro.record.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.SparseIntArray;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import tv.miroro.record.R;
import tv.miroro.record.RecordManager;

public class SoundPlayer {

    private static final SoundPlayer instance = new SoundPlayer();

    private Vibrator vibrator;
    /**
     * This maps a cue code to its SoundPool sample id, and several codes may share one id.
     */
    private SparseIntArray soundIds = new SparseIntArray();
    /**
     * Cue durations, in milliseconds, set both the vibration length and how long further play
     * calls are refused.
     */
    private SparseIntArray durations = new SparseIntArray();
    /**
     * The pools are keyed "default", "sa7x" and "sa8x". An empty map also means nothing is loaded.
     */
    private HashMap<String, SoundPool> soundPools = new HashMap<>(2);
    private final Object lock = new Object();
    /**
     * The code of the active cue, or -1 when idle. It is written from the caller's thread in play
     * and from the handler thread.
     */
    private int currentSoundId = -1;
    private MediaPlayer mediaPlayer = null;

    /**
     * Handler's no-argument constructor binds to the Looper of the thread that initializes this
     * class, so that thread needs a Looper. Messages are handled there.
     */
    private PlayerHandler handler = new PlayerHandler(this);

    public static SoundPlayer getInstance() {
        return instance;
    }

    private SoundPlayer() {

    }

    public void loadSounds() {

        // Loading happens only when the pools are empty, so repeated calls do nothing until
        // release has cleared them.
        if (soundPools.isEmpty()) {
            Context context = RecordManager.getInstance().getApplication();
            soundIds.clear();
            durations.clear();

            if (null != context) {
                vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            }

            try {
                SoundPool defaultPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
                soundPools.put("default", defaultPool);
                int soundId = defaultPool.load(context, R.raw.csrec_tip_sa_rest_end, 1);
                // SoundPool.load returns a positive sample id on success, and a code is registered
                // only in that case.
                if (soundId > 0) {
                    soundIds.put(1, soundId);
                    durations.put(1, 1000);
                }

                soundId = defaultPool.load(context, R.raw.tip_mic_invite_from_other_2, 1);
                if (soundId > 0) {
                    soundIds.put(2, soundId);
                    durations.put(2, 3000);
                }

                soundId = defaultPool.load(context, R.raw.tip_doorbell, 1);
                if (soundId > 0) {
                    soundIds.put(3, soundId);
                    // A zero duration frees the cue slot at once and builds a vibration pattern
                    // that holds only its initial zero delay.
                    durations.put(3, 0);
                }


                SoundPool sa7xPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
                soundPools.put("sa7x", sa7xPool);
                soundId = sa7xPool.load(context, R.raw.csrec_tip_sa_common, 1);
                if (soundId > 0) {
                    soundIds.put(70, soundId);
                    durations.put(70, 6000);
                }

                soundId = sa7xPool.load(context, R.raw.csrec_tip_sa_hang_up_or_show_face_timeout_71, 1);
                if (soundId > 0) {
                    soundIds.put(71, soundId);
                    durations.put(71, 8000);
                }

                // One sample is registered for codes 72, 73 and 74, each with the same 8-second
                // duration.
                soundId = sa7xPool.load(context, R.raw.csrec_tip_sa_frames_error_72_73_74, 1);
                if (soundId > 0) {
                    soundIds.put(72, soundId);
                    soundIds.put(73, soundId);
                    soundIds.put(74, soundId);
                    durations.put(72, 8000);
                    durations.put(73, 8000);
                    durations.put(74, 8000);
                }

                soundId = sa7xPool.load(context, R.raw.csrec_tip_sa_wrong_category_76, 1);
                if (soundId > 0) {
                    soundIds.put(76, soundId);
                    durations.put(76, 8000);
                }

                soundId = sa7xPool.load(context, R.raw.csrec_tip_sa_smoking_drinking_77, 1);
                if (soundId > 0) {
                    soundIds.put(77, soundId);
                    durations.put(77, 10000);
                }

                soundId = sa7xPool.load(context, R.raw.csrec_tip_sa_title_content_out_rule_79, 1);
                if (soundId > 0) {
                    soundIds.put(79, soundId);
                    durations.put(79, 8000);
                }



                SoundPool sa8xPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
                soundPools.put("sa8x", sa8xPool);
                soundId = sa8xPool.load(context, R.raw.csrec_tip_sa_play_pc_game_81, 1);
                if (soundId > 0) {
                    soundIds.put(81, soundId);
                    durations.put(81, 8000);
                }

                soundId = sa8xPool.load(context, R.raw.csrec_tip_sa_play_video_82, 1);
                if (soundId > 0) {
                    soundIds.put(82, soundId);
                    durations.put(82, 8000);
                }

                soundId = sa8xPool.load(context, R.raw.csrec_tip_sa_play_ban_game_83, 1);
                if (soundId > 0) {
                    soundIds.put(83, soundId);
                    durations.put(83, 8000);
                }


                //作弊提示音
                durations.put(88, 14000);
                mediaPlayer = MediaPlayer.create(context,R.raw.csrec_tip_sa_use_plugin_bug_beautify_88);

            } catch (Exception e) {
                e.printStackTrace();
                release();
            }
        }


    }

    public void release() {

        // Nothing happens if sounds were never loaded.
        if (!soundPools.isEmpty()) {
            SoundPool sa7xPool = soundPools.get("sa7x");
            SoundPool sa8xPool = soundPools.get("sa8x");
            SoundPool defaultPool = soundPools.get("default");

            int size = soundIds.size();
            for (int i = 0; i < size; i++) {
                int key = soundIds.keyAt(i);
                int soundId = soundIds.valueAt(i);
                // Each sample is unloaded from the pool chosen by the same code ranges used in
                // getSoundPool. A shared sample such as the one for 72-74 is unloaded once per
                // code.
                if (key >= 70 && key < 80 && null != sa7xPool) {
                    sa7xPool.unload(soundId);
                } else if (key >= 80 && key < 90 && null != sa8xPool) {
                    sa8xPool.unload(soundId);
                } else if (null != defaultPool) {
                    defaultPool.unload(soundId);
                }
            }

            if (null != sa7xPool) {
                sa7xPool.release();
            }

            if (null != sa8xPool) {
                sa8xPool.release();
            }

            if (null != defaultPool) {
                defaultPool.release();
            }


            soundIds.clear();
            durations.clear();

            soundPools.clear();

            if (null != vibrator) {
                vibrator.cancel();
            }
            //作弊提示音
            try {
                // mediaPlayer can be null if loading failed before it was created, and the
                // Throwable catch covers that case.
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }catch (Throwable e){
                e.printStackTrace();
            }

        }
    }

    private SoundPool getSoundPool() {
        SoundPool soundPool = null;
        // The pool is chosen by the range of currentSoundId, and a negative (idle) value gives no
        // pool.
        if (currentSoundId < 0) {
            soundPool = null;
        } else if (currentSoundId >= 70 && currentSoundId < 80) {
            soundPool = soundPools.get("sa7x");
        } else if (currentSoundId >= 80 && currentSoundId < 90) {
            soundPool = soundPools.get("sa8x");
        } else {
            soundPool = soundPools.get("default");
        }

        return soundPool;
    }


    private long[] buildVibratePattern(long durationMills) {
        // Vibrator patterns alternate off and on durations, starting with a 0 ms off phase
        // followed by 1000 ms steps, with the duration truncated to whole seconds. For 8000 ms the
        // array has 9 entries, giving four one-second buzzes over 8 s. A missing duration (-1)
        // gives just [0].
        long[] pattern = new long[Math.round(durationMills / 1000 ) + 1];
        pattern[0] = 0;
        for(int i = 1; i < pattern.length; i++) {
            pattern[i] = 1000;
        }

        return pattern;
    }


    public void play(int soundId) {
        synchronized (lock) {
            // A call made while a cue is active is dropped rather than queued. The check and the
            // claim happen together under the lock, and the message is posted outside it.
            if (currentSoundId > 0) {
                return;
            }
            currentSoundId = soundId;
        }

        handler.obtainMessage(1).sendToTarget();
    }

    private void playCurrent() {

        if (currentSoundId >= 0) {
            // Codes that were never loaded read as -1 for both the sample id and the duration.
            int soundId = soundIds.get(currentSoundId, -1);
            long duration = durations.get(currentSoundId, -1);

            //作弊提示音
            if (currentSoundId == 88){
                try {
                    mediaPlayer.start();
                }catch (Throwable e){
                    e.printStackTrace();
                }
                if (null != vibrator) {
                    long[] pattern = buildVibratePattern(duration);
                    vibrator.vibrate(pattern, -1);
                }

                handler.sendEmptyMessageDelayed(2,duration);
            }
            else {
                // An unknown code from 70 to 90 falls back to the generic code 70 cue. For
                // example, play(75) plays sample 70 with its 6000 ms duration, and currentSoundId
                // becomes 70.
                if (currentSoundId >= 70 && currentSoundId <= 90) {
                    if (soundId < 0) {
                        currentSoundId = 70;
                        soundId = soundIds.get(70);
                        duration = durations.get(70);
                    }
                }

                if (soundId >= 0) {
                    SoundPool soundPool = getSoundPool();
                    if (null != soundPool) {
                        // Both channels play at full volume with priority 1, no loop and normal
                        // rate.
                        soundPool.play(soundId, 1, 1, 1, 0, 1);

                        if (null != vibrator) {
                            long[] pattern = buildVibratePattern(duration);
                            vibrator.vibrate(pattern, -1);
                        }

                        handler.sendEmptyMessageDelayed(2, duration);
                    }
                }
                // If nothing was played, no message 2 is coming, so the claim is released here to
                // avoid blocking later cues.
                if (soundId < 0 || null == getSoundPool()) {
                    currentSoundId = -1;
                }
            }


        }
    }

    private static class PlayerHandler extends Handler {

        /**
         * The handler holds the player only weakly and ignores messages once the player is gone.
         */
        private WeakReference<SoundPlayer> playerRef;

        private PlayerHandler(SoundPlayer player) {
            this.playerRef = new WeakReference<>(player);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            SoundPlayer player = playerRef.get();
            if (null == player) {
                return;
            }

            // Message 1 plays the claimed cue and message 2 frees the slot.
            switch (msg.what) {
                case 1:
                    player.playCurrent();
                    break;

                case 2:
                    player.currentSoundId = -1;
                    break;

                default:
                    break;
            }
        }
    }





}
