package com.jalvebex.miroro.player;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvebex.miroro.AppTestBase;
import com.jalvebex.miroro.MiroRoTV;
import com.jalvebex.miroro.R;
import com.jalvebex.miroro.view.activity.dynamics.DynamicsLikeListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import tv.miroro.record.UploadService;
import tv.miroro.record.datastruct.VideoInfo;

/** An uploaded video is a post of its uploader's; its video in the home feed, or among the anchor's room news, opens the game-room player, which plays the file the server keeps, shows the video and its gift rank (更多 lists the givers), takes a comment and a like, whose likers page it opens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp") // the feed's header and posts on one screen
public class GameVideoTest extends AppTestBase {

    @Test
    public void feedVideoPlaysAndTakesAComment() throws Exception {
        login(Robolectric.buildActivity(Activity.class).setup().get(), "13800000002");
        byte[] clip = "a short clip".getBytes();
        String videoId = upload(clip, "Final round");
        as("13800000003", "api/gift/send.htm", "videoId=" + videoId + "&count=5&giftId=1016"); // Carol's gift to the video

        MiroRoTV main = startMain();
        tap(main, main.getString(R.string.home_dynamics));
        View row = waitForText(main, "Final round");
        while (row.findViewById(R.id.iv_video_play_icon) == null) {
            row = (View) row.getParent();
        }
        View cover = row.findViewById(R.id.iv_video_thumb), play = row.findViewById(R.id.iv_video_play_icon);
        assertEquals(row.findViewById(R.id.video_bar).getWidth(), cover.getWidth()); // a 16:9 cover across the bar
        assertEquals(cover.getWidth() * 9 / 16, cover.getHeight(), 2);
        assertTrue("play icon off the cover", play.getLeft() > cover.getLeft() && play.getRight() < cover.getRight()
                && play.getTop() > cover.getTop() && play.getBottom() < cover.getBottom());
        play.performClick();
        VideoPlayer player = next(main, VideoPlayer_.class);
        assertTrue("not playing", waitFor(() -> player.getPlayer() != null && player.getPlayer().isPlaying()));
        try (InputStream in = new URL(player.getIntentUri().toString()).openStream()) { // the stream is the uploaded file
            assertArrayEquals(clip, in.readAllBytes());
        }
        waitForText(player, "Final round");
        waitForText(player, "Carol"); // the video's gift rank
        TextView notice = (TextView) ((android.view.ViewGroup) player.findViewById(R.id.autotext)).getChildAt(0); // the givers' notice, on the white page
        for (android.text.style.ForegroundColorSpan ink : ((Spanned) notice.getText()).getSpans(0, notice.length(), android.text.style.ForegroundColorSpan.class)) {
            assertTrue(notice.getText() + " can't be read", contrast(ink.getForegroundColor(), android.graphics.Color.WHITE) >= 4.5);
        }
        assertTrue("no 更多", waitFor(() -> player.findViewById(R.id.tv_more_gift).isShown())); // over the givers' notices
        player.findViewById(R.id.tv_more_gift).performClick(); // 更多: the gift list page lists her
        waitForText(next(player, DynamicsLikeListActivity.class), "Carol");

        player.findViewById(R.id.tv_comment).performClick();
        EditText input = (EditText) player.findViewById(R.id.et_input);
        input.setText("nice play");
        player.findViewById(R.id.tv_btn_send).performClick();
        assertTrue("comment not sent", waitFor(() -> input.getText().length() == 0));
        waitForText(player, "nice play");
        player.findViewById(R.id.tv_send_gift).performClick(); // its gift dialog's 充值 reads on the dialog's white
        assertTrue("no gift dialog", waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.iv_recharge) != null));
        TextView recharge = (TextView) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.iv_recharge);
        assertTrue("充值 can't be read", contrast(recharge.getCurrentTextColor(), android.graphics.Color.WHITE) >= 4.5);
        org.robolectric.shadows.ShadowDialog.getLatestDialog().dismiss();
        assertEquals(1, call("api/timeline/detail.htm", "id",
                player.getPlayerState().getSourceConfig().remark).getJSONObject("data").getJSONArray("items").length());

        // a like lists its liker, whose total opens the video's likers page
        player.findViewById(R.id.tv_like).performClick();
        TextView likers = (TextView) player.findViewById(R.id.tv_like_list);
        assertTrue("liker not listed", waitFor(() -> likers.getText().toString().contains("Bob")));
        ClickableSpan[] spans = ((Spanned) likers.getText()).getSpans(0, likers.length(), ClickableSpan.class);
        spans[spans.length - 1].onClick(likers); // the total at its end
        waitForText(next(player, DynamicsLikeListActivity.class), "Bob");
    }

    /** At a phone's screen: a video's 更多, touched in the player, opens its gift list, which lists the giver on the whole page, its loading view gone. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void giftListTakesThePageOnAPhone() throws Exception {
        login(Robolectric.buildActivity(Activity.class).setup().get(), "13800000002");
        String videoId = upload("a short clip".getBytes(), "Final round");
        as("13800000003", "api/gift/send.htm", "videoId=" + videoId + "&count=5&giftId=1016"); // Carol's gift to the video
        MiroRoTV main = startMainAsReturningUser();
        touch(waitForText(main, main.getString(R.string.home_dynamics)));
        drawFrame(main.getWindow().getDecorView()); // the pager's scroll to the tab ends
        View row = waitForText(main, "Final round");
        while (row.findViewById(R.id.iv_video_play_icon) == null) {
            row = (View) row.getParent();
        }
        touch(row.findViewById(R.id.iv_video_play_icon));
        VideoPlayer player = next(main, VideoPlayer_.class);
        assertTrue("no 更多", waitFor(() -> player.findViewById(R.id.tv_more_gift).isShown()));
        touch(player.findViewById(R.id.tv_more_gift));
        DynamicsLikeListActivity gifts = next(player, DynamicsLikeListActivity.class);
        waitForText(gifts, "Carol");
        View list = gifts.findViewById(R.id.recycler_view);
        assertEquals(View.GONE, gifts.findViewById(R.id.empty_view).getVisibility());
        assertEquals(((View) list.getParent()).getHeight() - list.getTop(), list.getHeight());
    }

    /** On a phone: the top bar's share opens the chooser under the video's title, its report 举报视频; a touch above the open comment bar closes it. Once the video's control bar has hidden, a tap on the video shows it; its full-screen button turns it on its side, playing on the whole screen; back turns it upright again, the video still open and playing. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void fullScreenVideoBacksToUpright() throws Exception {
        login(Robolectric.buildActivity(Activity.class).setup().get(), "13800000002");
        upload("a short clip".getBytes(), "Final round");
        MiroRoTV main = startMainAsReturningUser();
        touch(waitForText(main, main.getString(R.string.home_dynamics)));
        drawFrame(main.getWindow().getDecorView());
        View row = waitForText(main, "Final round");
        while (row.findViewById(R.id.iv_video_play_icon) == null) {
            row = (View) row.getParent();
        }
        touch(row.findViewById(R.id.iv_video_play_icon));
        VideoPlayer player = next(main, VideoPlayer_.class);
        assertTrue("not playing", waitFor(() -> player.getPlayer() != null && player.getPlayer().isPlaying()));
        View share = player.findViewById(R.id.share_icon); // the top bar's share: the chooser, under the video's title
        assertTrue("no share icon", waitFor(share::isShown));
        touch(share);
        assertEquals(player.getString(R.string.share_video_title, "Final round"), shadowOf(player).getNextStartedActivity().getStringExtra(Intent.EXTRA_TITLE));
        touch(player.findViewById(R.id.report_icon)); // its report: 举报视频
        assertNotNull("no 举报视频", findText(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), player.getString(R.string.dynamics_report_video_title)));
        org.robolectric.shadows.ShadowDialog.getLatestDialog().dismiss();
        touch(player.findViewById(R.id.tv_comment)); // the comment bar, closed by a touch above it
        assertTrue("no comment bar", player.findViewById(R.id.ll_edit_bar).isShown());
        touch(player.findViewById(R.id.tv_title));
        assertTrue("the comment bar stayed open", !player.findViewById(R.id.ll_edit_bar).isShown() && player.findViewById(R.id.ll_bottom_bar).isShown());
        assertTrue("the control bar never hides", waitFor(() -> !player.findViewById(R.id.btn_screenChange).isShown()));
        touch(player.findViewById(R.id.video_root_view)); // a tap on the video brings the bar back
        assertTrue("the tap showed no control bar", player.findViewById(R.id.btn_screenChange).isShown());
        touch(player.findViewById(R.id.btn_screenChange));
        LiveRoomTest.turn(player, "w640dp-h360dp-land-xxhdpi");
        View video = player.findViewById(R.id.video_root_view), screen = player.getWindow().getDecorView();
        assertTrue("not full screen", player.isInFullScreen() && player.getPlayer().isPlaying() && video.getWidth() == screen.getWidth() && video.getHeight() == screen.getHeight());
        for (int action : new int[]{android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.ACTION_UP}) {
            screen.dispatchKeyEvent(new android.view.KeyEvent(action, android.view.KeyEvent.KEYCODE_BACK));
        }
        assertTrue("back left the video", !player.isFinishing() && !player.isInFullScreen());
        LiveRoomTest.turn(player, "w360dp-h640dp-port-xxhdpi");
        assertTrue("not playing", player.getPlayer().isPlaying());
        waitForText(player, "Final round");
    }

    /** The player's upright screen, built again while the video plays (as a change of mode builds it), leaves the video playing. */
    @Test
    public void rebuiltVideoScreenKeepsPlaying() throws Exception {
        login(Robolectric.buildActivity(Activity.class).setup().get(), "13800000002");
        upload("a short clip".getBytes(), "Final round");
        MiroRoTV main = startMain();
        tap(main, main.getString(R.string.home_dynamics));
        View row = waitForText(main, "Final round");
        while (row.findViewById(R.id.iv_video_play_icon) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.iv_video_play_icon).performClick();
        VideoPlayer player = next(main, VideoPlayer_.class);
        assertTrue("not playing", waitFor(() -> player.getPlayer() != null && player.getPlayer().isPlaying()));
        player.changeMode(0, null, false);
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS); // the new screen built and resumed
        assertTrue("the new screen stopped the video", player.getPlayer().isPlaying());
    }

    /** An anchor's upload shows among her room's news on the streamer page, and opens in the player; its gift dialog takes a gift's price from the balance it shows. */
    @Test
    public void streamerPageUploadOpensThePlayer() throws Exception {
        login(Robolectric.buildActivity(Activity.class).setup().get(), "13800000001");
        upload("a short clip".getBytes(), "Final round");
        as("13800000003", "api/gift/send.htm", "roomId=1009&count=50"); // Carol's gift to Bob's room: he has 150 coins
        login(Robolectric.buildActivity(Activity.class).setup().get(), "13800000002");
        MiroRoTV main = startMain();
        VideoPlayer room = anchorTab(main, "Alice's room");
        View row = waitForText(room, "Final round：Chess");
        while (row.findViewById(R.id.videoItembar) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.videoItembar).performClick();
        VideoPlayer video = next(room, VideoPlayer_.class);
        // The shared player plays the room on until the video's info comes: wait for that too
        assertTrue("not playing", waitFor(() -> video.getPlayer() != null && video.getPlayer().isPlaying() && video.getPlayerState().getSourceConfig() != null));
        assertEquals("Final round", video.getPlayerState().getSourceConfig().currency); // the video's name
        video.findViewById(R.id.tv_send_gift).performClick();
        assertTrue("no gift dialog", waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.tv_my_coin) != null));
        TextView coins = (TextView) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.tv_my_coin);
        assertTrue("balance " + coins.getText(), waitFor(() -> "150".equals(coins.getText().toString())));
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.ll_gift_01).performClick(); // 12 waves: 120 coins
        waitFor(() -> "30".equals(coins.getText().toString()));
        assertEquals("30", coins.getText().toString());
        assertEquals(30, call("api/user/balance.htm").getJSONObject("data").getLong("coins"));
    }

    /** The record module's upload queue puts the clip into the cloud store and registers it, as its publish page does. */
    private static String upload(byte[] bytes, String title) throws Exception {
        File file = File.createTempFile("clip_", ".mp4");
        Files.write(file.toPath(), bytes);
        VideoInfo video = new VideoInfo();
        video.filePath = file.getPath();
        video.name = file.getName();
        video.title = title;
        video.category = "Chess";
        Intent insert = new Intent(RuntimeEnvironment.getApplication(), UploadService.class)
                .setAction("com.jalvebex.miroro.lu.action.upload_insert").putExtra("com.jalvebex.miroro.lu.params.upload_video", video);
        UploadService queue = Robolectric.buildService(UploadService.class, insert).create().startCommand(0, 1).get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), UploadService.class), queue.onBind(insert));
        assertTrue("not uploaded", waitFor(() -> {
            try {
                return call("api/gamezone/upload/get-list.htm").getJSONObject("data").getJSONArray("items").length() > 0;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }));
        return call("api/gamezone/upload/get-list.htm").getJSONObject("data").getJSONArray("items").getJSONObject(0).getString("videoId");
    }
}
