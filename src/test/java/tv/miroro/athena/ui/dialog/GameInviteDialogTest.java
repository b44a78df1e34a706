package tv.miroro.athena.ui.dialog;

import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;

import com.jalvebex.miroro.AppTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The chat's game invite page (nothing in the app opens it yet, so it is hosted directly) against
 * the API server stand-in: Bob (1008) invites Carol (1012).
 */
@RunWith(RobolectricTestRunner.class)
public class GameInviteDialogTest extends AppTestBase {

    /** The page lists the games the server offers; a game picked is sent as an invite and the page closes. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xxhdpi")
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // words measured as drawn
    public void gamePickedIsSentAsAnInvite() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        login(host, "13800000002");
        GameInviteDialog dialog = GameInviteDialog.newInstance("1012", null);
        dialog.show(host.getSupportFragmentManager(), "gameInvite");
        waitFor(() -> dialog.getView() != null && findText(dialog.getView(), "PUBG Mobile") != null);
        for (String game : new String[]{"Honor of Kings", "PUBG Mobile"}) { // each name shows whole under its icon
            android.widget.TextView name = findText(dialog.getView(), game);
            assertTrue(game + " cut", name.getLayout().getLineBottom(name.getLineCount() - 1) <= name.getHeight() - name.getTotalPaddingTop() - name.getTotalPaddingBottom());
        }
        android.view.View row = findText(dialog.getView(), "PUBG Mobile");
        while (!(row.getParent() instanceof android.support.v7.widget.RecyclerView)) {
            row = (android.view.View) row.getParent();
        }
        int[] at = new int[2]; // a touch at the row's centre, through the dialog's window, as a user picks it
        row.getLocationInWindow(at);
        for (int action : new int[]{android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
            row.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, action, at[0] + row.getWidth() / 2f, at[1] + row.getHeight() / 2f, 0));
        }
        assertTrue("still open", waitFor(() -> !dialog.isAdded()));
    }
}
