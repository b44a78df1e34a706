package tv.miroro.play.ui.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;

import com.jalvebex.miroro.AppTestBase;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import tv.miroro.play.R;
import tv.miroro.play.ui.PlayActivity;

/** The play module's IM pages against the API server stand-in: Bob (1008) and Carol (1012). */
@RunWith(RobolectricTestRunner.class)
public class PlayImTest extends AppTestBase {

    private static void confirm() throws InterruptedException {
        Dialog alert = ShadowDialog.getLatestDialog();
        alert.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        waitFor(() -> false);
    }

    private static int blacklisted() throws InterruptedException {
        return call("api/play/blacklist/list.htm").optJSONObject("data").optJSONArray("items").length();
    }

    /** The settings page opens the blacklist, which lists the blocked user and takes them off it. */
    @Test
    public void settingsOpenBlacklistThatRemovesAUser() throws Exception {
        Activity settings = Robolectric.buildActivity(PlayActivity.class).setup().get();
        login(settings, "13800000002");
        call("api/play/blacklist/add.htm", "uid", "1012");
        settings.findViewById(R.id.rlBlackList).performClick();
        Intent intent = shadowOf(settings).getNextStartedActivity();
        Activity list = Robolectric.buildActivity(PlayActivity.class, intent).setup().get();
        waitForText(list, "Carol");
        RecyclerView rows = ((com.jalvebex.miroro.widget.adapterview.recyclerview.view.SwipRefreshRecyclerView) list.findViewById(R.id.recyclerView)).getRecyclerView();
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvRemove).performClick();
        assertTrue(waitFor(() -> rows.getAdapter().getItemCount() == 0));
        assertEquals(0, blacklisted());
    }

    /** The entrance lists a stored order conversation; its chat shows the order with agree, and agreeing an order the server no longer has drops it. */
    @Test
    public void entranceOpensAnOrderChat() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        login(host, "13800000002");
        tv.miroro.athena.model.im.KasImMessage order = new tv.miroro.athena.model.im.KasImMessage(10);
        order.mMsgId = 7;
        order.mChatType = 1;
        order.mConversation = "1012";
        order.mMsgDirect = tv.miroro.athena.model.im.KasImMessage.Direct.RECEIVE;
        order.mFrom = new tv.miroro.athena.model.im.KasImUser("1012");
        order.mTo = new tv.miroro.athena.model.im.KasImUser("1008");
        tv.miroro.athena.model.messagebody.PlayMessageBody body = new tv.miroro.athena.model.messagebody.PlayMessageBody();
        body.orderInfo = new tv.miroro.im.client.bean.OrderInfo();
        body.orderInfo.setId("42");
        body.orderInfo.setState(1);
        order.mMessageBody = body;
        tv.miroro.athena.model.im.ConversationLeaf carol = new tv.miroro.athena.model.im.ConversationLeaf("1012");
        carol.displayName = "Carol";
        android.support.v4.util.ArrayMap<String, java.util.List<tv.miroro.athena.model.im.KasImMessage>> history = new android.support.v4.util.ArrayMap<>();
        history.put("1012", new java.util.ArrayList<>(java.util.Collections.singletonList(order)));
        tv.miroro.play.ui.im.core.PlayDbManger.Companion.getInstance().saveConversations("1008", java.util.Collections.singletonList(carol), history, null);

        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, PlayIMEntranceFragment.Companion.newInstance(null)).commitNow();
        RecyclerView list = host.findViewById(R.id.recyclerView);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1000);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        android.widget.TextView agree = waitForText(host, host.getString(R.string.im_agree));
        android.graphics.Bitmap button = ((android.graphics.drawable.BitmapDrawable) agree.getBackground()).getBitmap();
        assertTrue("同意 unreadable", contrast(agree.getCurrentTextColor(), button.getPixel(button.getWidth() / 2, button.getHeight() / 2)) >= 4.5);
        agree.performClick();
        assertTrue(waitFor(() -> tv.miroro.play.ui.im.core.PlayDbManger.Companion.getInstance().getMessages("1008", "1012", 20, null).isEmpty()));
    }

    /** The conversation settings: follow at once, blacklist after confirming; the server keeps both. */
    @Test
    public void conversationSettingsFollowAndBlacklist() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        login(host, "13800000002");
        ConversationSettingDialog dialog = ConversationSettingDialog.Companion.newInstance("1012", "Carol");
        dialog.show(host.getSupportFragmentManager(), "settings");
        waitFor(() -> dialog.getView() != null);
        RecyclerView items = dialog.getView().findViewById(R.id.recyclerView);
        items.measure(0, 0);
        items.layout(0, 0, 1080, 1000);
        items.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue("still open", waitFor(() -> !dialog.isAdded()));
        JSONObject followed = call("api/play/subscribe/check.htm", "uid", "1012");
        assertTrue(followed.optBoolean("data"));

        ConversationSettingDialog again = ConversationSettingDialog.Companion.newInstance("1012", "Carol");
        again.show(host.getSupportFragmentManager(), "settings2");
        waitFor(() -> again.getView() != null);
        RecyclerView rows = again.getView().findViewById(R.id.recyclerView);
        String unsubscribe = host.getString(R.string.im_contact_unsubscribe);
        assertTrue("follow not shown", waitFor(() -> { // once the dialog's own check comes back
            rows.measure(0, 0);
            rows.layout(0, 0, 1080, 1000);
            return unsubscribe.equals(((android.widget.TextView) rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_text)).getText().toString());
        }));
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();
        confirm();
        assertEquals(1, blacklisted());
    }
}
