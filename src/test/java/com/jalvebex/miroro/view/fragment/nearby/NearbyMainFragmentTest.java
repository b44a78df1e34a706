package com.jalvebex.miroro.view.fragment.nearby;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalvebex.miroro.AppTestBase;
import com.jalvebex.miroro.R;
import com.jalvebex.miroro.view.activity.SingleFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;

/** Nearby and hot-in-the-city lists by the device's place (the platform's last fix). */
@RunWith(RobolectricTestRunner.class)
public class NearbyMainFragmentTest extends AppTestBase {

    private static void placeDevice(double longitude, double latitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLongitude(longitude);
        fix.setLatitude(latitude);
        Shadows.shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /** Nothing in the app opens the nearby page: its host, nearby people's, is started as Android would. */
    private static ActivityController<SingleFragmentActivity> nearbyPage() {
        return Robolectric.buildActivity(SingleFragmentActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SingleFragmentActivity.class).putExtra("type", 4));
    }

    @Test
    public void hotTabListsTheRoomsOfTheDevicesCityAndFollowsItsMove() throws Exception {
        login(Robolectric.buildActivity(Activity.class).setup().get(), "13800000001");
        placeDevice(116.39, 39.91); // Alice in Beijing, where Bob streams; Carol streams in Shanghai
        ActivityController<SingleFragmentActivity> opening = nearbyPage();
        SingleFragmentActivity host = opening.setup().get();
        try {
            waitForText(host, "Carol's room");
            waitForText(host, "Bob's room");
            assertNull(findText(host.getWindow().getDecorView(), "Alice's room"));

            tap(host, "最热");
            Fragment main = host.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            View hot = main.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":1").getView();
            assertTrue(waitFor(() -> findText(hot, "Bob's room") != null));
            assertNull(findText(hot, "Carol's room"));

            placeDevice(121.48, 31.22);
            tap(host, "116.39,39.91"); // the place shown on top: locate again
            assertTrue(waitFor(() -> findText(hot, "Carol's room") != null));
            assertNull(findText(hot, "Bob's room"));
        } finally {
            opening.pause().stop().destroy();
        }
    }

    /** More rooms near than a page: scrolled to their ends, the nearby list shows the farthest and the city's the least watched, and stay there. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void listsOfMoreThanAPageEndAtTheirLast() throws Exception {
        Object store = field(server, "store");
        java.lang.reflect.Method add = store.getClass().getDeclaredMethod("addUser", String.class, String.class, String.class, String.class);
        java.lang.reflect.Method open = store.getClass().getDeclaredMethod("openRoom", add.getReturnType(), String.class, String.class);
        add.setAccessible(true);
        open.setAccessible(true);
        for (int i = 0; i < 20; i++) { // 20 streamers where the device is, then Bob's room in Beijing and Carol's in Shanghai
            Object user = add.invoke(store, "139000000" + (10 + i), "x", "Viewer" + i, "male");
            set(user, "gps", "116.39,39.91");
            Object room = open.invoke(store, user, "Room " + i, "PUBG Mobile");
            set(room, "live", true);
        }
        login(Robolectric.buildActivity(Activity.class).setup().get(), "13800000001");
        placeDevice(116.39, 39.91);
        ActivityController<SingleFragmentActivity> opening = nearbyPage();
        SingleFragmentActivity host = opening.setup().get();
        try {
            waitForText(host, "Room 0");
            scrollToEnd(host.getWindow().getDecorView(), "Carol's room", "Room 0");
            tap(host, "最热"); // the city's: Bob's room first, Room 19 last
            Fragment main = host.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            View hot = main.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":1").getView();
            assertTrue(waitFor(() -> findText(hot, "Bob's room") != null));
            scrollToEnd(hot, "Room 19", "Bob's room");
        } finally {
            opening.pause().stop().destroy();
        }
    }

    private static Object field(Object of, String name) throws ReflectiveOperationException {
        java.lang.reflect.Field f = of.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(of);
    }

    private static void set(Object of, String name, Object value) throws ReflectiveOperationException {
        java.lang.reflect.Field f = of.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(of, value);
    }

    @Test
    public void withoutAFixThePageSaysSoAndTheCityIsEmpty() throws Exception {
        login(Robolectric.buildActivity(Activity.class).setup().get(), "13800000001");
        ActivityController<SingleFragmentActivity> opening = nearbyPage();
        SingleFragmentActivity host = opening.setup().get();
        try {
            waitForText(host, "定位失败，点击重试");
            tap(host, "最热");
            waitForText(host, "这里什么都没有");
        } finally {
            opening.pause().stop().destroy();
        }
    }
}
