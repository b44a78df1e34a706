package tv.miroro.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvebex.miroro.AppTestBase;
import com.jalvebex.miroro.view.activity.dynamics.DynamicsCategoryListActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import tv.miroro.record.api.ApiCallback;
import tv.miroro.record.datastruct.LocalVideoInfo;
import tv.miroro.record.ui.VideoUploadActivity;
import tv.miroro.record.ui.videomanager.AlrPubVideoFragment;
import tv.miroro.record.ui.videomanager.VideoManagerActivity;

/** A video published from the "+" menu's page (picked, titled, a category picked) is put into the cloud store through the Qiniu SDK, registered, and shows in review under the mine tab's "my videos", where an edit keeps its category; the local store tab opens, and the video's post is on its zone's page under its new title; deleted, it leaves the zone. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class UploadServiceTest extends AppTestBase {

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // words measured as drawn
    public void aVideoPublishedFromThePageReachesTheServerAndShowsInMyVideos() throws Exception {
        login(Robolectric.buildActivity(Activity.class).setup().get(), "13800000001");
        com.jalvebex.miroro.MiroRoTV main = startMain();
        tapPlusMenu(main, "动态", "视频动态");
        VideoUploadActivity publish = next(main, VideoUploadActivity.class);
        assertEquals(publish.getString(R.string.csrec_upload_video), ((TextView) publish.findViewById(R.id.csrec_video_dynamic_title_content)).getText().toString());
        File clip = File.createTempFile("clip_", ".mp4");
        Files.write(clip.toPath(), "a short clip".getBytes());
        Intent chooser = shadowOf(publish).getNextStartedActivity(); // the system's video picker
        shadowOf(publish).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(clip)));
        ((EditText) publish.findViewById(R.id.csrec_video_dynamic_tiltile_edt)).setText("Boss fight");
        ((CheckBox) publish.findViewById(R.id.csrec_read_licence_dynamic_checkbox)).setChecked(true);
        TextView licence = (TextView) publish.findViewById(R.id.csrec_service_dynamic_licence); // the 服务协议 link reads on the white page
        assertTrue(contrast(licence.getCurrentTextColor(), 0xFFFFFFFF) >= 4.5);
        touch(licence); // its page, the upload agreement, comes from the app's host
        android.webkit.WebView agreement = (android.webkit.WebView) next(publish, tv.miroro.record.ui.WebViewActivity.class).findViewById(R.id.csrec_webview);
        try (java.util.Scanner in = new java.util.Scanner(new java.net.URL(shadowOf(agreement).getLastLoadedUrl()).openStream(), "UTF-8")) {
            String page = in.useDelimiter("\\A").next();
            assertTrue(page, page.contains("<h1>Upload agreement</h1>"));
        }
        touch(publish.findViewById(R.id.csrec_video_dynamic_thumbnail)); // a cover from the album
        touch(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.csrec_photo_album));
        android.app.Activity album = Robolectric.buildActivity(tv.galleryfinal.GalleryActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        File cover = File.createTempFile("cover", ".png");
        Files.write(cover.toPath(), "a cover".getBytes());
        shadowOf(album).receiveResult(shadowOf(album).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(cover)));
        publish.findViewById(R.id.csrec_video_dynamic_btn_publish).performClick(); // no category yet: refused
        assertEquals(publish.getString(R.string.csrec_can_not_null_video_category), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertTrue(!publish.isFinishing());
        publish.findViewById(R.id.csrec_video_dynamic_type_tv).performClick(); // the category picker
        Intent pick = shadowOf(publish).peekNextStartedActivity();
        DynamicsCategoryListActivity zones = next(publish, DynamicsCategoryListActivity.class);
        tap(zones, "PUBG Mobile");
        shadowOf(publish).receiveResult(pick, shadowOf(zones).getResultCode(), shadowOf(zones).getResultIntent());
        assertEquals("PUBG Mobile", ((TextView) publish.findViewById(R.id.csrec_video_dynamic_type_tv)).getText().toString());
        // the category's labels and topics come in (a game zone asks no game name and has no labels to pick)
        assertTrue(waitFor(() -> !publish.findViewById(R.id.csrec_video_dynamic_label_ll).isShown()));
        publish.findViewById(R.id.fragment_dynamic_topic).performClick(); // the zone's topics: Bob's post joined Daily
        tap(publish, "Daily");
        android.text.Spanned content = (android.text.Spanned) ((TextView) publish.findViewById(R.id.csrec_video_dynamic_edt_content)).getText();
        assertTrue(content.toString().contains("Daily"));
        for (android.text.style.ForegroundColorSpan span : content.getSpans(0, content.length(), android.text.style.ForegroundColorSpan.class)) { // the topic's colour, on the white page
            assertTrue(content.subSequence(content.getSpanStart(span), content.getSpanEnd(span)) + " unreadable", contrast(span.getForegroundColor(), 0xFFFFFFFF) >= 4.5);
        }
        publish.findViewById(R.id.csrec_video_dynamic_btn_publish).performClick();
        assertTrue(publish.isFinishing());
        Intent insert = null; // the page's start of the upload queue, the last service started
        for (Intent i = shadowOf(publish).getNextStartedService(); i != null; i = shadowOf(publish).getNextStartedService()) {
            insert = i;
        }
        UploadService queue = Robolectric.buildService(UploadService.class, insert).create().startCommand(0, 1).get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), UploadService.class), queue.onBind(insert));

        JSONArray[] mine = {null};
        assertTrue(waitFor(() -> {
            try {
                mine[0] = call("api/gamezone/upload/get-list.htm").getJSONObject("data").getJSONArray("items");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            return mine[0].length() > 0;
        }));
        assertEquals("Boss fight", mine[0].getJSONObject(0).getString("name"));
        assertEquals("PUBG Mobile", mine[0].getJSONObject(0).getString("gameName"));
        assertTrue(mine[0].getJSONObject(0).getString("desc").contains("Daily"));
        try (java.io.InputStream in = new java.net.URL(mine[0].getJSONObject(0).getString("screenshot")).openStream()) { // the rows load it as an address
            assertEquals("a cover", new String(in.readAllBytes()));
        } catch (java.net.MalformedURLException e) {
            throw new AssertionError("the cover is no address: " + mine[0].getJSONObject(0).getString("screenshot"));
        }
        assertTrue(waitFor(() -> main.findViewById(com.jalvebex.miroro.R.id.rl_my_video) != null));
        while (shadowOf(main).getNextStartedActivity() != null) {
            // a page the start opened (the splash ad's link)
        }
        ((ViewPager) main.findViewById(com.jalvebex.miroro.R.id.vp_main)).setCurrentItem(3); // the mine tab
        main.findViewById(com.jalvebex.miroro.R.id.rl_my_video).performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        VideoManagerActivity page = Robolectric.buildActivity(VideoManagerActivity.class, opened).setup().get();
        waitForText(page, "Boss fight");
        waitForText(page, page.getString(R.string.csrec_record_verify_ing)); // in review, not failed
        tap(page, "Boss fight", R.id.csrec_video_more); // edited, it keeps the category it was published in
        shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        VideoUploadActivity edit = next(page, VideoUploadActivity.class);
        assertEquals("PUBG Mobile", ((TextView) edit.findViewById(R.id.csrec_video_dynamic_type_tv)).getText().toString());
        ((EditText) edit.findViewById(R.id.csrec_video_dynamic_tiltile_edt)).setText("Boss fight won"); // retitled
        ((CheckBox) edit.findViewById(R.id.csrec_read_licence_dynamic_checkbox)).setChecked(true);
        assertTrue(waitFor(() -> !edit.findViewById(R.id.csrec_video_dynamic_label_ll).isShown()));
        edit.findViewById(R.id.csrec_video_dynamic_btn_publish).performClick();
        assertTrue("not saved", waitFor(edit::isFinishing));
        TextView store = page.findViewById(R.id.btn_store); // the recordings kept on the phone (Video_Store): its word whole on one line
        assertTrue("本地视频 squeezed", store.getLayout().getLineCount() == 1 && store.getLayout().getLineWidth(0) <= store.getWidth() - store.getTotalPaddingLeft() - store.getTotalPaddingRight());
        touch(store, "本地视频");
        ShadowLooper.idleMainLooper();
        assertEquals(2, ((ViewPager) page.findViewById(R.id.csrec_video_info_page)).getCurrentItem());
        tap(main, main.getString(com.jalvebex.miroro.R.string.home_dynamics)); // its post is on its zone's page
        tap(main, "All zones");
        DynamicsCategoryListActivity zoneList = next(main, DynamicsCategoryListActivity.class);
        tap(zoneList, "PUBG Mobile");
        waitForText(next(zoneList, com.jalvebex.miroro.view.activity.dynamics.DynamicsCategoryDetailActivity.class), "Boss fight won"); // as retitled
        tap(page, "Boss fight", R.id.csrec_video_more); // deleted, its post goes from its zone too
        shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertTrue(waitFor(() -> page.getString(R.string.csrec_delete_video_success).equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast())));
        tap(zoneList, "PUBG Mobile");
        android.view.View zone = next(zoneList, com.jalvebex.miroro.view.activity.dynamics.DynamicsCategoryDetailActivity.class).getWindow().getDecorView();
        assertTrue("the deleted video's post stays", waitFor(() -> findText(zone, "Hello from Bob") != null && findText(zone, "Boss fight") == null));
    }

    /** A picked clip of a few bytes reads as 0.0M, not as a megabyte figure cut from exponent notation. */
    @Test
    public void aTinyClipsSizeReadsAsNoMegabytes() throws Exception {
        login(Robolectric.buildActivity(Activity.class).setup().get(), "13800000001");
        com.jalvebex.miroro.MiroRoTV main = startMain();
        tapPlusMenu(main, "动态", "视频动态");
        VideoUploadActivity publish = next(main, VideoUploadActivity.class);
        File clip = File.createTempFile("clip_", ".mp4");
        Files.write(clip.toPath(), "a short clip".getBytes());
        shadowOf(publish).receiveResult(shadowOf(publish).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(clip)));
        String info = ((TextView) publish.findViewById(R.id.csrec_video_duration_dynamic_size)).getText().toString();
        assertTrue(info, info.startsWith("0.0M"));
    }

    /** A video published after "my videos" was opened and left goes up too: the page let go of the queue, which still starts it. */
    @Test
    public void aVideoPublishedAfterLeavingMyVideosStillGoesUp() throws Exception {
        login(Robolectric.buildActivity(Activity.class).setup().get(), "13800000001");
        com.jalvebex.miroro.MiroRoTV main = startMain();
        UploadService queue = Robolectric.buildService(UploadService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), UploadService.class), queue.onBind(null));
        assertTrue(waitFor(() -> main.findViewById(com.jalvebex.miroro.R.id.rl_my_video) != null));
        while (shadowOf(main).getNextStartedActivity() != null) {
            // a page the start opened (the splash ad's link)
        }
        ((ViewPager) main.findViewById(com.jalvebex.miroro.R.id.vp_main)).setCurrentItem(3); // the mine tab
        main.findViewById(com.jalvebex.miroro.R.id.rl_my_video).performClick();
        org.robolectric.android.controller.ActivityController<VideoManagerActivity> page = Robolectric.buildActivity(VideoManagerActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        ShadowLooper.idleMainLooper(); // its list of videos not yet published listens to the queue
        page.pause().stop().destroy(); // backed out of
        tapPlusMenu(main, "动态", "视频动态");
        VideoUploadActivity publish = next(main, VideoUploadActivity.class);
        File clip = File.createTempFile("clip_", ".mp4");
        Files.write(clip.toPath(), "a short clip".getBytes());
        shadowOf(publish).receiveResult(shadowOf(publish).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(clip)));
        ((EditText) publish.findViewById(R.id.csrec_video_dynamic_tiltile_edt)).setText("Boss fight");
        ((CheckBox) publish.findViewById(R.id.csrec_read_licence_dynamic_checkbox)).setChecked(true);
        publish.findViewById(R.id.csrec_video_dynamic_type_tv).performClick();
        Intent pick = shadowOf(publish).peekNextStartedActivity();
        DynamicsCategoryListActivity zones = next(publish, DynamicsCategoryListActivity.class);
        tap(zones, "PUBG Mobile");
        shadowOf(publish).receiveResult(pick, shadowOf(zones).getResultCode(), shadowOf(zones).getResultIntent());
        assertTrue(waitFor(() -> !publish.findViewById(R.id.csrec_video_dynamic_label_ll).isShown()));
        publish.findViewById(R.id.csrec_video_dynamic_btn_publish).performClick();
        Intent insert = null;
        for (Intent i = shadowOf(publish).getNextStartedService(); i != null; i = shadowOf(publish).getNextStartedService()) {
            insert = i;
        }
        queue.onStartCommand(insert, 0, 1);
        assertTrue("the video never went up", waitFor(() -> {
            try {
                return call("api/gamezone/upload/get-list.htm").getJSONObject("data").getJSONArray("items").length() > 0;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }));
    }

    /** My videos scrolled to their end, where the loading row shows: the next page of published videos takes its place, and the rows shown stay put. */
    @Test
    public void aNextPageOfMyVideosTakesTheLoadingRowsPlace() throws Exception {
        login(Robolectric.buildActivity(Activity.class).setup().get(), "13800000001");
        com.jalvebex.miroro.MiroRoTV main = startMain();
        UploadService queue = Robolectric.buildService(UploadService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), UploadService.class), queue.onBind(null));
        assertTrue(waitFor(() -> main.findViewById(com.jalvebex.miroro.R.id.rl_my_video) != null));
        while (shadowOf(main).getNextStartedActivity() != null) {
            // a page the start opened (the splash ad's link)
        }
        ((ViewPager) main.findViewById(com.jalvebex.miroro.R.id.vp_main)).setCurrentItem(3); // the mine tab
        main.findViewById(com.jalvebex.miroro.R.id.rl_my_video).performClick();
        VideoManagerActivity page = Robolectric.buildActivity(VideoManagerActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        AlrPubVideoFragment published = (AlrPubVideoFragment) page.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof AlrPubVideoFragment).findFirst().get();
        assertTrue(waitFor(() -> !(Boolean) org.robolectric.util.ReflectionHelpers.getField(published, "refreshing"))); // its first (empty) page came
        // the server here answers every video at once, so the pages of 45 videos are handed in as its answers
        ApiCallback<ArrayList<LocalVideoInfo>> answer = org.robolectric.util.ReflectionHelpers.getField(published, "publishedCallback");
        ArrayList<LocalVideoInfo> videos = new ArrayList<>();
        for (int i = 0; i < 40; i++) {
            LocalVideoInfo video = new LocalVideoInfo();
            video.id = 1000 + i;
            video.title = "v" + i;
            video.status = LocalVideoInfo.STATUS_PUBLISHED;
            video.total = 45;
            videos.add(video);
        }
        answer.onSuccess(new ArrayList<>(videos.subList(0, 20)));
        RecyclerView list = published.getView().findViewById(R.id.csrec_video_info_list);
        list.scrollToPosition(20);
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        int loadingTop = list.getLayoutManager().findViewByPosition(20).getTop();
        answer.onSuccess(new ArrayList<>(videos.subList(20, 40)));
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        View next = list.getLayoutManager().findViewByPosition(20);
        assertTrue("the list jumped", next != null && next.getTop() == loadingTop);
        assertEquals("v20", ((TextView) next.findViewById(R.id.csrec_video_title)).getText().toString());
    }
}
