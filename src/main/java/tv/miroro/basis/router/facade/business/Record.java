package tv.miroro.basis.router.facade.business;

import android.app.Activity;
import android.content.Context;

import java.util.List;

/** What the recording and live module offers the others, registered in the Router by that module. */
public interface Record {

    /** Whether a recorded history is being watched, when IM share messages wait. */
    boolean isHistoryMsg();

    boolean isHistoryPlay();

    boolean isMarked();

    boolean isRoomHistory();

    boolean isRecording();

    /** The IM messages (tv.miroro.im.client.message.ImMessage) that arrived while recording. */
    void addMessages(List<?> messages);

    void stop();

    void openProfile(Context context, String userId);

    void openRecord(Activity activity, String userId);

    void start(Activity activity, String targetId, int from);
}
