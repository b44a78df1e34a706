package tv.miroro.record.ui.dynamic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.jalvebex.miroro.AppTestBase;
import com.jalvebex.miroro.MiroRoTV;
import com.jalvebex.miroro.login.LoginManager;
import com.jalvebex.miroro.view.activity.dynamics.DynamicsDetailActivity;
import com.jalvebex.miroro.view.activity.topic.TopicDetailActivity;
import com.jalvebex.miroro.widget.photoview.DynamicPhotoViewPager;
import com.jalvebex.miroro.widget.timeline.PhotoGallery;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

import tv.galleryfinal.GalleryActivity;
import tv.miroro.record.R;
import tv.miroro.zues.widget.emoji.Emoji;
import tv.miroro.zues.widget.emoji.EmojiManager;

/** A topic's join button (feed header, topic page) opens the publish page with the topic; an emoji picked from its panel goes into the text; the post reaches the server in that topic. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp") // the feed's header and posts on one screen
public class GraphicDynamicActivityTest extends AppTestBase {

    @Test
    public void postFromATopicJoinsIt() throws Exception {
        login(Robolectric.buildActivity(Activity.class).setup().get(), "13800000003");
        MiroRoTV main = startMain(); // the start loads the emojis
        assertTrue("no emojis", waitFor(() -> !EmojiManager.getInstance().getGroupIds("0").isEmpty()));
        tap(main, main.getString(com.jalvebex.miroro.R.string.home_dynamics));
        tap(main, "Daily");
        TopicDetailActivity topic = next(main, TopicDetailActivity.class);
        waitForText(topic, "Hello from Carol");
        tap(topic, topic.getString(com.jalvebex.miroro.R.string.topic_join)); // the join button, by its word
        GraphicDynamicActivity post = next(topic, GraphicDynamicActivity.class);
        assertEquals(post.getString(R.string.dynamics_select_category), String.valueOf(((TextView) post.findViewById(R.id.csrec_graphic_type_tv)).getHint()));
        EditText content = (EditText) post.findViewById(R.id.csrec_graphic_edt_content);
        assertEquals("#Daily#", content.getText().toString());
        content.append(" First clear of the day");
        post.findViewById(R.id.fragment_dynamic_emoji).performClick();
        View root = post.getWindow().getDecorView();
        GridView[] grid = {null};
        assertTrue("no emoji grid", waitFor(() -> {
            root.measure(1080 | View.MeasureSpec.EXACTLY, 1920 | View.MeasureSpec.EXACTLY);
            root.layout(0, 0, 1080, 1920);
            grid[0] = grid(root);
            return grid[0] != null && grid[0].getChildCount() > 0;
        }));
        Emoji emoji = (Emoji) grid[0].getItemAtPosition(0);
        grid[0].performItemClick(grid[0].getChildAt(0), 0, 0);
        assertTrue(content.getText().toString().contains(emoji.value));
        post.findViewById(R.id.csrec_graphic_btn_publish).performClick();
        assertTrue("the page did not close", waitFor(post::isFinishing));
        String uid = String.valueOf(LoginManager.getInstance().getUser().startTime);
        JSONObject mine = call("api/dynamics/userList.htm", "uid", uid).getJSONObject("data").getJSONArray("items").getJSONObject(0);
        assertEquals(content.getText().toString(), mine.getString("content"));
        assertEquals("1001", mine.getString("topicId")); // Daily's
    }

    /** At a phone's screen a topic picked from the post page's list (a zone's topics, the zone picked first) goes into the text once as "#name#", and the post, sent, is listed on that topic's page. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void topicPickedOnThePostPageJoinsIt() throws Exception {
        login(Robolectric.buildActivity(Activity.class).setup().get(), "13800000003");
        MiroRoTV main = startMainAsReturningUser();
        tapPlusMenu(main, "动态", "图片动态");
        GraphicDynamicActivity post = next(main, GraphicDynamicActivity.class);
        touch(post.findViewById(R.id.csrec_graphic_type_tv)); // the zone picker
        Intent pick = shadowOf(post).peekNextStartedActivity();
        com.jalvebex.miroro.view.activity.dynamics.DynamicsCategoryListActivity zones = next(post, com.jalvebex.miroro.view.activity.dynamics.DynamicsCategoryListActivity.class);
        touch(waitForText(zones, "Honor of Kings"));
        shadowOf(post).receiveResult(pick, shadowOf(zones).getResultCode(), shadowOf(zones).getResultIntent());
        touch(post.findViewById(R.id.fragment_dynamic_topic));
        touch(waitForText(post, "Daily")); // the zone's posts joined Daily
        EditText content = (EditText) post.findViewById(R.id.csrec_graphic_edt_content);
        assertEquals("#Daily#", content.getText().toString());
        content.append(" Morning run");
        touch(post.findViewById(R.id.csrec_graphic_btn_publish));
        assertTrue("the page did not close", waitFor(post::isFinishing));
        waitForText(openTopic(main, "Daily"), "#Daily# Morning run");
    }

    /** A picture post from the "+" menu keeps its picture: the feed shows it, and on the post's page a tap opens it in the viewer. */
    @Test
    public void picturePostShowsInTheFeedAndTheViewer() throws Exception {
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "beach.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        login(Robolectric.buildActivity(Activity.class).setup().get(), "13800000003");
        MiroRoTV main = startMain();
        tapPlusMenu(main, "动态", "图片动态");
        GraphicDynamicActivity post = next(main, GraphicDynamicActivity.class);
        assertEquals(post.getString(R.string.csrec_str_say_something), String.valueOf(((EditText) post.findViewById(R.id.csrec_graphic_edt_content)).getHint()));
        ((EditText) post.findViewById(R.id.csrec_graphic_edt_content)).setText("Beach day");
        post.findViewById(R.id.fragment_dynamic_image).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.csrec_photo_album).performClick();
        GalleryActivity picker = Robolectric.buildActivity(GalleryActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(png)));
        View page = post.getWindow().getDecorView();
        page.measure(1080 | View.MeasureSpec.EXACTLY, 1920 | View.MeasureSpec.EXACTLY);
        page.layout(0, 0, 1080, 1920);
        ViewGroup picked = (ViewGroup) post.findViewById(R.id.csrec_graphic_rv_pic);
        assertEquals(2, picked.getChildCount()); // the picture and the "+" cell
        for (int i = 0; i < 2; i++) {
            assertTrue("a cell past the list's edge", picked.getChildAt(i).getLeft() >= 0 && picked.getChildAt(i).getRight() <= picked.getWidth());
        }
        post.findViewById(R.id.csrec_graphic_btn_publish).performClick();
        assertTrue("the page did not close", waitFor(post::isFinishing));

        tap(main, main.getString(com.jalvebex.miroro.R.string.home_dynamics));
        View row = waitForText(main, "Beach day");
        assertFalse("an empty new-posts bar over the feed", main.findViewById(com.jalvebex.miroro.R.id.show_new_counts).isShown());
        while (row.findViewById(com.jalvebex.miroro.R.id.rl_attachment) == null) {
            row = (View) row.getParent();
        }
        PhotoGallery pictures = (PhotoGallery) row.findViewById(com.jalvebex.miroro.R.id.photo_gallery);
        assertTrue("no picture in the feed", pictures.isShown() && pictures.getChildCount() == 1);
        View cell = pictures.getChildAt(0), image = cell.findViewById(com.jalvebex.miroro.R.id.iv_image);
        assertTrue("the picture does not fill its cell " + image.getWidth() + "x" + image.getHeight() + " in " + cell.getWidth() + "x" + cell.getHeight(),
                image.getWidth() == cell.getWidth() && image.getHeight() == cell.getHeight() && image.getWidth() > 48 * main.getResources().getDisplayMetrics().density);
        Class<?> ui = Class.forName("org.robolectric.shadows.SystemUi"); // a phone's status bar, which Robolectric's window lacks by default
        java.lang.reflect.Method display = ui.getDeclaredMethod("systemUiForDefaultDisplay"), set = ui.getDeclaredMethod("setStatusBarBehavior", Class.forName("org.robolectric.shadows.SystemUi$StatusBarBehavior"));
        java.lang.reflect.Field standard = ui.getField("STANDARD_STATUS_BAR"), none = ui.getField("NO_STATUS_BAR");
        display.setAccessible(true);
        set.setAccessible(true);
        standard.setAccessible(true);
        none.setAccessible(true);
        set.invoke(display.invoke(null), standard.get(null));
        pictures.getChildAt(0).performClick(); // the post's page
        DynamicsDetailActivity detail = next(main, DynamicsDetailActivity.class);
        View header = waitForText(detail, "Beach day");
        while (header.findViewById(com.jalvebex.miroro.R.id.rl_attachment) == null) {
            header = (View) header.getParent();
        }
        ((PhotoGallery) header.findViewById(com.jalvebex.miroro.R.id.photo_gallery)).getChildAt(0).performClick();
        DynamicPhotoViewPager viewer = (DynamicPhotoViewPager) detail.findViewById(com.jalvebex.miroro.R.id.expanded_image);
        assertTrue("no viewer", viewer.isShown());
        assertEquals(1, viewer.getAdapter().getCount());
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS); // the zoom
        int[] at = new int[2];
        for (int id : new int[]{com.jalvebex.miroro.R.id.ll_bottom_view, com.jalvebex.miroro.R.id.rl_show_content}) {
            viewer.findViewById(id).getLocationOnScreen(at);
            assertTrue("the viewer's bottom controls end past the screen", at[1] + viewer.findViewById(id).getHeight() <= detail.getWindow().getDecorView().getHeight());
        }
        set.invoke(display.invoke(null), none.get(null));
    }

    /** A picked picture whose file can't be read (broken, as a phone decodes it) is left out, and the post still goes out. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void unreadablePictureIsLeftOutAndThePostGoesOut() throws Exception {
        File broken = new File(RuntimeEnvironment.getApplication().getCacheDir(), "broken.jpg");
        try (FileOutputStream out = new FileOutputStream(broken)) {
            out.write("not a picture".getBytes());
        }
        login(Robolectric.buildActivity(Activity.class).setup().get(), "13800000003");
        MiroRoTV main = startMain();
        tapPlusMenu(main, "动态", "图片动态");
        GraphicDynamicActivity post = next(main, GraphicDynamicActivity.class);
        ((EditText) post.findViewById(R.id.csrec_graphic_edt_content)).setText("Broken shot");
        post.findViewById(R.id.fragment_dynamic_image).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.csrec_photo_album).performClick();
        GalleryActivity picker = Robolectric.buildActivity(GalleryActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(broken)));
        post.findViewById(R.id.csrec_graphic_btn_publish).performClick();
        assertTrue("the page did not close", waitFor(post::isFinishing));
        String uid = String.valueOf(LoginManager.getInstance().getUser().startTime);
        assertEquals("Broken shot", call("api/dynamics/userList.htm", "uid", uid).getJSONObject("data").getJSONArray("items").getJSONObject(0).getString("content"));
    }

    /** On the "+" menu's video post page, the tip under the title reads its rule while the title is empty, and a title hides it. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void videoPostTitleTipShowsWhileTheTitleIsEmpty() throws Exception {
        login(Robolectric.buildActivity(Activity.class).setup().get(), "13800000003");
        MiroRoTV main = startMain();
        tapPlusMenu(main, "动态", "视频动态");
        tv.miroro.record.ui.VideoUploadActivity publish = next(main, tv.miroro.record.ui.VideoUploadActivity.class);
        File clip = File.createTempFile("clip_", ".mp4");
        java.nio.file.Files.write(clip.toPath(), "a short clip".getBytes());
        shadowOf(publish).receiveResult(shadowOf(publish).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(clip))); // the video picker it opens first
        TextView tip = (TextView) publish.findViewById(R.id.tv_title_tip);
        assertTrue("the tip shows no word", tip.isShown() && tip.getText().toString().equals(publish.getString(R.string.csrec_video_title_length_less_than_two)));
        ((EditText) publish.findViewById(R.id.csrec_video_dynamic_tiltile_edt)).setText("Boss fight");
        assertFalse(tip.isShown());
    }

    private static GridView grid(View v) {
        if (v instanceof GridView && v.isShown()) {
            return (GridView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            GridView found = grid(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
