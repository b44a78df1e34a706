/*
 * Singleton that plays numbered tip sounds with vibration, one at a time. loadSounds fills three
 * SoundPools keyed "default", "sa7x" and "sa8x" and maps each type to a sound id and a duration.
 * playSound claims a single pending slot under mLock and posts to a Handler, whose thread plays
 * the sound. Message 2, sent after the duration, frees the slot. Type 88 plays through a
 * MediaPlayer instead, and releaseSounds tears everything down.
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

import tv.miroro.record.RecordManager;
import tv.miroro.record.R;

/**
 * 加载播放音频
 */
public class AudioPlayHelper {
    /**
     * Maps a tip type to its SoundPool id; types 72, 73 and 74 share one id.
     */
    private SparseIntArray mSoundIds = new SparseIntArray();
    /**
     * Milliseconds each type holds the pending slot, and the length of its vibration pattern.
     */
    private SparseIntArray mSoundDurations = new SparseIntArray();

    private HashMap<String, SoundPool> mSoundPools = new HashMap<>(2);

    private Vibrator mVibrator;

    /**
     * Built when the class loads, and its no-argument Handler binds to that thread's Looper, so
     * the first use must come from a thread with a Looper.
     */
    private static final AudioPlayHelper sInstance = new AudioPlayHelper();
    public static AudioPlayHelper getInstance(){
        return sInstance;
    }

    private final Object mLock = new Object();
    /**
     * Type currently playing, or -1 when idle.
     */
    private int mPendingSound = -1;
    private MediaPlayer mAlertPlayer = null;

    private AudioPlayHelper(){
        mHandler = new AudioHandler(this);
    }

    public void loadSounds(){
        // Non-empty pools mean sounds are already loaded, so repeat calls do nothing until
        // releaseSounds.
        if(!mSoundPools.isEmpty()){
            return;
        }

        Context context = RecordManager.getInstance().getApplication();

        mSoundIds.clear();
        mSoundDurations.clear();

        if(context != null){
            mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        }

        try {
            SoundPool soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
            mSoundPools.put("default", soundPool);
            int soundId = soundPool.load(context, R.raw.csrec_tip_sa_rest_end, 1);
            // Only positive ids are recorded, so a failed load leaves the type unmapped for
            // playPending to fall back or skip.
            if(soundId>0){
                mSoundIds.put(1, soundId);
                mSoundDurations.put(1,1000);
            }

            soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
            mSoundPools.put("sa7x", soundPool);
            soundId = soundPool.load(context, R.raw.csrec_tip_sa_common, 1);
            if(soundId>0){
                mSoundIds.put(70, soundId);
                mSoundDurations.put(70,6000);
            }

            soundId = soundPool.load(context, R.raw.csrec_tip_sa_hang_up_or_show_face_timeout_71, 1);
            if(soundId>0){
                mSoundIds.put(71, soundId);
                mSoundDurations.put(71,8000);
            }

            soundId = soundPool.load(context, R.raw.csrec_tip_sa_frames_error_72_73_74, 1);
            if(soundId>0){
                mSoundIds.put(72, soundId);
                mSoundIds.put(73, soundId);
                mSoundIds.put(74, soundId);

                mSoundDurations.put(72,8000);
                mSoundDurations.put(73,8000);
                mSoundDurations.put(74,8000);
            }

            soundId = soundPool.load(context, R.raw.csrec_tip_sa_wrong_category_76, 1);
            if(soundId>0){
                mSoundIds.put(76, soundId);
                mSoundDurations.put(76,8000);
            }

            soundId = soundPool.load(context, R.raw.csrec_tip_sa_smoking_drinking_77, 1);
            if(soundId>0){
                mSoundIds.put(77, soundId);
                mSoundDurations.put(77,10000);
            }

            soundId = soundPool.load(context, R.raw.csrec_tip_sa_title_content_out_rule_79, 1);
            if(soundId>0){
                mSoundIds.put(79, soundId);
                mSoundDurations.put(79,8000);
            }

            soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
            mSoundPools.put("sa8x", soundPool);
            soundId = soundPool.load(context, R.raw.csrec_tip_sa_play_pc_game_81, 1);
            if(soundId>0){
                mSoundIds.put(81, soundId);
                mSoundDurations.put(81,8000);
            }

            soundId = soundPool.load(context, R.raw.csrec_tip_sa_play_video_82, 1);
            if(soundId>0){
                mSoundIds.put(82, soundId);
                mSoundDurations.put(82,8000);
            }

            soundId = soundPool.load(context, R.raw.csrec_tip_sa_play_ban_game_83, 1);
            if(soundId>0){
                mSoundIds.put(83, soundId);
                mSoundDurations.put(83,8000);
            }

            // Type 88 has a duration but no SoundPool id; mAlertPlayer plays it.
            mSoundDurations.put(88,14000);
            mAlertPlayer = MediaPlayer.create(context, R.raw.csrec_tip_sa_use_plugin_bug_beautify_88);
        } catch (Exception e) {
            e.printStackTrace();
            // A failure partway through releases what was loaded, so a later loadSounds starts
            // from empty.
            releaseSounds();
        }
    }

    public void releaseSounds(){
        if(mSoundPools.isEmpty()){
            return;
        }
        SoundPool pool7x = mSoundPools.get("sa7x");
        SoundPool pool8x = mSoundPools.get("sa8x");
        SoundPool poolDefault = mSoundPools.get("default");
        int count = mSoundIds.size();
        for(int i=0; i<count; i++){
            int type = mSoundIds.keyAt(i);
            int rawId = mSoundIds.valueAt(i);
            // Unloads from the pool chosen by the same ranges getSoundPool uses: 70 to 79, 80 to
            // 89, else default.
            if(type>=70&&type<80 && pool7x!=null){
                pool7x.unload(rawId);
            }else if(type>=80&&type<90 && pool8x!=null){
                pool8x.unload(rawId);
            }else{
                if(poolDefault != null){
                    poolDefault.unload(rawId);
                }
            }
        }
        if(pool7x!=null){
            pool7x.release();
        }
        if(pool8x!=null){
            pool8x.release();
        }
        if(poolDefault != null){
            poolDefault.release();
        }

        mSoundIds.clear();
        mSoundDurations.clear();
        mSoundPools.clear();

        if(mVibrator != null){
            mVibrator.cancel();
        }

        try {
            mAlertPlayer.stop();
            mAlertPlayer.release();
            mAlertPlayer = null;
        }catch (Throwable tr){
            tr.printStackTrace();
        }
    }

    private SoundPool getSoundPool(){
        if(mPendingSound<0)
            return null;

        if(mPendingSound>=70 && mPendingSound<80){
            return mSoundPools.get("sa7x");
        }else if(mPendingSound>=80 && mPendingSound<90){
            return mSoundPools.get("sa8x");
        }else{
            return mSoundPools.get("default");
        }
    }

    private long[] createVibrationPattern(long duration){
        // duration/1000 is integer division, so 8000 ms gives 9 entries: 0 followed by eight
        // 1000s. These alternate off and on, giving four seconds of buzzing over eight. A missing
        // duration of -1 gives just [0], so no vibration.
        int count = Math.round(duration / 1000) +1;
        long[] pattern = new long[count];
        pattern[0] = 0;
        for(int i = 1; i<pattern.length; i++){
            pattern[i] = 1000;
        }
        return pattern;
    }

    public void playSound(int type){
        boolean ignored = false;
        synchronized (mLock){
            // A request made while another type holds the slot is dropped, not queued.
            if(mPendingSound>0){
                ignored = true;
            }else{
                mPendingSound = type;
            }
        }
        if(ignored)
            return;

        // Playback runs on the handler's thread; callers only claim the slot here.
        mHandler.obtainMessage(1).sendToTarget();
    }

    private AudioHandler mHandler;
    private static class AudioHandler extends Handler{
        /**
         * The weak reference keeps the handler from holding the helper alive.
         */
        private WeakReference<AudioPlayHelper> mHelperRef;

        private AudioHandler(AudioPlayHelper helper){
            mHelperRef = new WeakReference<>(helper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            AudioPlayHelper helper = mHelperRef.get();
            if(helper == null)
                return;

            switch (msg.what){
                case 1:{
                    helper.playPending();
                }break;
                case 2:{
                    // Frees the slot after the sound's duration so the next playSound is accepted.
                    helper.mPendingSound = -1;
                }break;
            }
        }
    }

    private void playPending(){
        if(mPendingSound<0)
            return;

        int soundId = mSoundIds.get(mPendingSound, -1);
        long duration = mSoundDurations.get(mPendingSound, -1);
        // Type 88 starts the alert player, vibrates and holds the slot for 14000 ms.
        if(mPendingSound == 88){
            try {
                mAlertPlayer.start();
            }catch (Throwable tr){
                tr.printStackTrace();
            }
            if (mVibrator != null) {
                long[] pattern = createVibrationPattern(duration);
                mVibrator.vibrate(pattern, -1);
            }

            mHandler.sendEmptyMessageDelayed(2, duration);
        }else{
            // Types 70 to 90 without a loaded sound fall back to type 70, which routes to sa7x and
            // holds the slot for 6000 ms. For example, type 75 plays the common tip.
            if(mPendingSound >= 70 && mPendingSound <= 90 && soundId<0){
                mPendingSound = 70;
                soundId = mSoundIds.get(70);
                duration = mSoundDurations.get(70);
            }

            // Other unmapped types free the slot at once so later requests are not blocked.
            if(soundId < 0) {
                mHandler.sendEmptyMessage(2);
                return;
            }

            SoundPool pool = getSoundPool();
            if(pool!=null) {
                // Full left and right volume, priority 1, no loop, normal rate.
                pool.play(soundId, 1, 1, 1, 0, 1);
                if (mVibrator != null) {
                    long[] pattern = createVibrationPattern(duration);
                    mVibrator.vibrate(pattern, -1);
                }

                mHandler.sendEmptyMessageDelayed(2, duration);
            } else {
                mHandler.sendEmptyMessage(2);
            }
        }
    }
}
