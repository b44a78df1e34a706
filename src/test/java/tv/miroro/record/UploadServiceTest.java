package tv.miroro.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.jalvebex.miroro.AppTestBase;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;

import tv.miroro.record.datastruct.VideoInfo;
import tv.miroro.record.ui.videomanager.VideoManagerActivity;

/** J44: a video queued for upload (as the publish page queues it) is put into the cloud store through the Qiniu SDK, registered, and shows in review under the mine tab's "my videos"; the local store tab opens. */
@RunWith(RobolectricTestRunner.class)
public class UploadServiceTest extends AppTestBase {

    @Test
    public void aQueuedUploadReachesTheServerAndShowsInMyVideos() throws Exception {
        login(Robolectric.buildActivity(Activity.class).setup().get(), "13800000001");
        File clip = File.createTempFile("clip_", ".mp4");
        Files.write(clip.toPath(), "a short clip".getBytes());
        VideoInfo video = new VideoInfo();
        video.filePath = clip.getPath();
        video.name = clip.getName();
        video.title = "Boss fight";
        video.category = "Arena";
        Intent insert = new Intent(RuntimeEnvironment.getApplication(), UploadService.class)
                .setAction("com.jalvebex.miroro.lu.action.upload_insert").putExtra("com.jalvebex.miroro.lu.params.upload_video", video);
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
        com.jalvebex.miroro.MiroRoTV main = startMain();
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
        page.findViewById(R.id.btn_store).performClick(); // the recordings kept on the phone (Video_Store)
        ShadowLooper.idleMainLooper();
        assertEquals(2, ((ViewPager) page.findViewById(R.id.csrec_video_info_page)).getCurrentItem());
    }
}
