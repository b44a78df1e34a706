package tv.miroro.record.ui.onlinelive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tv.miroro.record.ui.publicroom.PublicRoomActivity;

/** chushoutvrec:// links (the QQ answer to a live or mic-room auth) reopen the record screen that asked. */
@RunWith(RobolectricTestRunner.class)
public class SchemeActivityTest {

    private static SchemeActivity open(String link) {
        return Robolectric.buildActivity(SchemeActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
    }

    @Test
    public void roomAuthLinkReopensTheMicRoomAndLiveAuthTheLiveScreen() {
        SchemeActivity scheme = open("chushoutvrec://tvRespQAuthRoom?openid=1");
        Intent room = shadowOf(scheme).getNextStartedActivity();
        assertEquals(PublicRoomActivity.class.getName(), room.getComponent().getClassName());
        assertEquals(0, room.getIntExtra("role", -1));
        assertEquals("chushoutvrec://tvRespQAuthRoom?openid=1", room.getDataString());
        assertTrue(scheme.isFinishing());

        Intent live = shadowOf(open("chushoutvrec://tvRespQAuthLive")).getNextStartedActivity();
        assertEquals(FullScreenChatNewActivity.class.getName(), live.getComponent().getClassName());
    }

    @Test
    public void anUnknownAnswerOfTheSchemeLeavesNoEmptyScreen() {
        SchemeActivity scheme = open("chushoutvrec://tvRespOther");
        assertNull(shadowOf(scheme).getNextStartedActivity());
        assertTrue(scheme.isFinishing());
    }

    @Test
    public void otherSchemesOpenNothing() {
        SchemeActivity scheme = open("chushougame://tvRespQAuthRoom");
        assertNull(shadowOf(scheme).getNextStartedActivity());
        assertTrue(scheme.isFinishing());
    }
}
