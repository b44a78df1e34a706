package com.tm.sdk.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The proxy SDK keeps its state encrypted in preferences and reads it back by type. */
@RunWith(RobolectricTestRunner.class)
public class SavedStateTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startSdk() {
        Proxy.start(context);
    }

    @Test
    public void typedValuesAreStoredEncryptedAndReadBack() {
        SavedState state = new SavedState(context);
        assertTrue(state.save("phone", "13800000001"));
        assertTrue(state.save("ordered", true));
        assertTrue(state.save("status", 3));
        assertTrue(state.save("stamp", 1563940000000L));

        SharedPreferences raw = context.getSharedPreferences("matosdk_preference", Context.MODE_PRIVATE);
        assertFalse(raw.getString("phone", "").contains("13800000001"));

        SavedState reread = new SavedState(context);
        assertEquals("13800000001", reread.getString("phone", ""));
        assertTrue(reread.getBoolean("ordered", false));
        assertEquals(3, reread.getInt("status", 0));
        assertEquals(1563940000000L, reread.getLong("stamp", 0));
    }

    @Test
    public void undecryptableValueReadsAsTheDefault() {
        SavedState state = new SavedState(context);
        state.save_("status", "not a cipher text");
        assertEquals(7, state.getInt("status", 7));
    }
}
