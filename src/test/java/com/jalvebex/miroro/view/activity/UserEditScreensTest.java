package com.jalvebex.miroro.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.widget.GridView;
import android.widget.TextView;

import com.jalvebex.miroro.AppTestBase;
import com.jalvebex.miroro.R;
import com.jalvebex.miroro.constants.ImageInfo;
import com.jalvebex.miroro.view.activity.user.EditUserTagsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** J11: the user's tags, name and avatar gallery, each edit reaching the server. */
@RunWith(RobolectricTestRunner.class)
public class UserEditScreensTest extends AppTestBase {

    private static final String PHONE = "13800000001";

    /** A field of the server's record of the logged-in user (as the server holds it). */
    private Object serverUser(String field) throws Exception {
        Object store = get(server, "store");
        Object user = ((Map<?, ?>) get(store, "accounts")).get(PHONE);
        return get(user, field);
    }

    private static Object get(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    private static Intent intent(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    @Test
    public void addedTagIsSavedOnTheServer() throws Exception {
        login(Robolectric.buildActivity(Activity.class).setup().get(), PHONE);
        EditUserTagsActivity tags = Robolectric.buildActivity(EditUserTagsActivity.class,
                intent(EditUserTagsActivity.class).putStringArrayListExtra("tags", new ArrayList<String>())).setup().get();
        ((TextView) tags.findViewById(R.id.et_input)).setText("Chess");
        tags.findViewById(R.id.tv_input_tags_confirm).performClick();
        tags.findViewById(R.id.tv_chang_tag_submit).performClick();
        assertTrue("tags not saved", waitFor(tags::isFinishing));
        assertEquals("Chess", serverUser("tags"));
    }

    @Test
    public void renameReachesTheServer() throws Exception {
        login(Robolectric.buildActivity(Activity.class).setup().get(), PHONE);
        ModifyNameActivity rename = Robolectric.buildActivity(ModifyNameActivity.class,
                intent(ModifyNameActivity.class).putExtra("type", 1).putExtra("origname", "Alice")).setup().get();
        waitForText(rename, rename.getString(R.string.str_modify_free));
        ((TextView) rename.findViewById(R.id.et_nickname)).setText("Alicia");
        rename.findViewById(R.id.tv_save).performClick();
        assertTrue("not renamed", waitFor(rename::isFinishing));
        assertEquals("Alicia", serverUser("nickname"));
    }

    @SuppressWarnings("unchecked")
    @Test
    public void galleryShowsTheAvatarsAndDeletesOne() throws Exception {
        login(Robolectric.buildActivity(Activity.class).setup().get(), PHONE);
        List<String[]> onServer = (List<String[]>) serverUser("avatars");
        ArrayList<ImageInfo> mine = new ArrayList<>();
        for (String id : new String[]{"7001", "7002"}) {
            onServer.add(new String[]{id, "http://127.0.0.1/" + id + ".png"});
            ImageInfo info = new ImageInfo();
            info.id = id;
            info.avatar = "http://127.0.0.1/" + id + ".png";
            mine.add(info);
        }
        AvatarGalleryActivity gallery = Robolectric.buildActivity(AvatarGalleryActivity.class,
                intent(AvatarGalleryActivity.class).putExtra("avatarlist", mine)).setup().get();
        GridView grid = (GridView) gallery.findViewById(R.id.gv_avatar_gallery);
        assertEquals(3, grid.getAdapter().getCount()); // two avatars and the add cell
        assertEquals("http://127.0.0.1/7001.png", ((ImageInfo) grid.getAdapter().getItem(0)).avatar);

        grid.performItemClick(null, 0, 0);
        waitFor(() -> gallery.getSupportFragmentManager().findFragmentByTag("manage") != null);
        ((DialogFragment) gallery.getSupportFragmentManager().findFragmentByTag("manage")).getDialog()
                .findViewById(R.id.tv_remove_avatar).performClick();
        assertTrue("not deleted", waitFor(() -> grid.getAdapter().getCount() == 2));
        assertEquals(1, onServer.size());
        assertEquals("7002", ((ImageInfo) grid.getAdapter().getItem(0)).id);
    }
}
