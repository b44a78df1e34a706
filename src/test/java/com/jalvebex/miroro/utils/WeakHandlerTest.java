package com.jalvebex.miroro.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The IM screens time their banners and retries through WeakHandler. */
@RunWith(RobolectricTestRunner.class)
public class WeakHandlerTest {

    @Test
    public void delayedRunnableRunsOnceUnlessRemoved() {
        List<String> ran = new ArrayList<>();
        WeakHandler handler = new WeakHandler(Looper.getMainLooper());
        Runnable kept = () -> ran.add("kept");
        Runnable removed = () -> ran.add("removed");
        handler.postDelayed(kept, 1000);
        handler.postDelayed(removed, 1000);
        handler.removeCallbacks(removed);

        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertTrue(ran.isEmpty());
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertEquals(List.of("kept"), ran);
    }

    @Test
    public void messagesReachTheCallbackUntilRemoved() {
        List<Integer> seen = new ArrayList<>();
        WeakHandler handler = new WeakHandler(Looper.getMainLooper(), msg -> seen.add(msg.what));
        handler.sendEmptyMessageDelayed(1, 100);
        handler.sendEmptyMessageDelayed(2, 100);
        handler.removeMessages(2);
        assertTrue(handler.hasMessages(1));

        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertEquals(List.of(1), seen);
    }
}
