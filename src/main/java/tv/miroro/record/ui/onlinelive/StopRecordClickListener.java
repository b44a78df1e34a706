/*
 * Dialog button listener that stops recording if the recorder service exists, then refreshes the
 * mic room and dismisses the guide on the activity.
 */
package tv.miroro.record.ui.onlinelive;

import android.content.DialogInterface;

class StopRecordClickListener implements DialogInterface.OnClickListener {
    /**
     * Must be set before any click; the listener does not check which button was pressed.
     */
    FullScreenChatNewActivity activity;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (activity.recorderService != null) {
            activity.recorderService.stopRecord();
        }
        activity.refreshMicRoom();
        activity.dismissGuide();
    }

}
