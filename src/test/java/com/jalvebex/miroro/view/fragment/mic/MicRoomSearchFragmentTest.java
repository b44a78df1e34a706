package com.jalvebex.miroro.view.fragment.mic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.EditText;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.host.ServerRule;
import com.jalvebex.miroro.parser.ApiCallback;
import com.jalvebex.miroro.parser.ApiClient;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import tv.miroro.record.ui.publicroom.PublicRoomActivity;

/** Mic room search: a room is found by its name on the server, and a tap on it joins it. */
@RunWith(RobolectricTestRunner.class)
public class MicRoomSearchFragmentTest {

    @Rule
    public ServerRule server = new ServerRule();

    @Test
    public void foundRoomJoinsOnTap() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ServerRule.login(host, "13800000002"); // Bob opens a room, named after him
        String[] created = new String[1];
        ApiClient.getInstance().post("api/mic/room/manage/create.htm", new ApiCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String body, JSONObject json) {
                created[0] = json.optJSONObject("data").optJSONObject("micRoom").optString("name");
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                created[0] = errMsg;
            }
        });
        assertTrue(ServerRule.idleUntil(() -> created[0] != null));
        ServerRule.login(host, "13800000001");

        MicRoomSearchFragment page = new MicRoomSearchFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        ((EditText) page.getView().findViewById(R.id.search_text)).setText(created[0].substring(0, 2));
        page.getView().findViewById(R.id.search_icon).performClick();
        List<String> names = ServerRule.shown(host, R.id.tv_name);
        assertEquals(Collections.singletonList(created[0]), names);

        findRecycler((ViewGroup) page.getView()).getChildAt(0).performClick();
        Intent join = shadowOf(host).getNextStartedActivity();
        assertEquals(PublicRoomActivity.class.getName(), join.getComponent().getClassName());
    }

    @Test
    public void enterKeySearchesOnce() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ServerRule.login(host, "13800000001");
        List<String> searches = new CopyOnWriteArrayList<>();
        ApiClient.getInstance().client = ApiClient.httpClient.newBuilder().addInterceptor(chain -> {
            if (chain.request().url().encodedPath().endsWith("/search.htm")) {
                searches.add(chain.request().url().toString());
            }
            return chain.proceed(chain.request());
        }).build();

        MicRoomSearchFragment page = new MicRoomSearchFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        EditText box = (EditText) page.getView().findViewById(R.id.search_text);
        box.setText("Bob");
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        okhttp3.Dispatcher calls = ApiClient.httpClient.dispatcher();
        assertTrue(ServerRule.idleUntil(() -> !searches.isEmpty() && calls.runningCallsCount() == 0));
        assertEquals("one Enter press, one search", 1, searches.size());
    }

    private static android.support.v7.widget.RecyclerView findRecycler(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof android.support.v7.widget.RecyclerView) {
                return (android.support.v7.widget.RecyclerView) group.getChildAt(i);
            }
            if (group.getChildAt(i) instanceof ViewGroup) {
                android.support.v7.widget.RecyclerView found = findRecycler((ViewGroup) group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
