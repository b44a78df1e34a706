/*
 * Hosts a non-cancelable prompt about the room passed as the "room" extra and ends itself on every
 * path. It finishes at once when the extra is missing or the current user owns the room's group.
 * Otherwise the negative button leaves through the mic info held by AccountManager, and the
 * positive button opens PublicRoomActivity for that room.
 */
package tv.miroro.record.ui.publicroom;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import tv.miroro.record.AccountManager;
import tv.miroro.record.R;
import tv.miroro.record.rtc.CSRtcQQGroup;
import tv.miroro.record.rtc.CSRtcRoomInfo;
import tv.miroro.record.rtc.RtcMicInfo;
import tv.miroro.record.ui.MiroRoDialog;
import tv.miroro.record.utils.UserManager;

public class RoomDialogActivity extends FragmentActivity {

    /**
     * Stays null when the intent or its "room" extra is missing, which the check at the end of
     * onCreate turns into an immediate finish.
     */
    CSRtcRoomInfo roomInfo = null;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		if (intent != null) {
			roomInfo = intent.getParcelableExtra("room");
			if (roomInfo != null) {
				CSRtcQQGroup qqGroup = roomInfo.qqGroup;
				// The current user owns this room's group, so no prompt is needed
				if (qqGroup != null && qqGroup.ownerId == UserManager.getInstance().getUid()) {
					finish();
					return;
				}

				final MiroRoDialog dialog = MiroRoDialog.newInstanceWithTexts(getString(R.string.csrec_public_room_leave_room),
						getString(R.string.csrec_public_room_join_room),
						getString(R.string.csrec_public_room_is_in_mic_room, roomInfo.getName()));
				dialog.setTitle(getString(R.string.csrec_public_room_gift_kind_reminder));
				// Back press and outside touches cannot close the prompt, so one of the two
				// buttons has to end the activity.
				dialog.setCancelable(false);
				dialog.setButtonListener(new MiroRoDialog.ButtonListener() {

					@Override
					public void onNegative() {
						// Leaves only when a mic info exists for this key; either way the prompt
						// closes and the activity ends.
						RtcMicInfo micInfo = AccountManager.getInstance().getMicInfo("CSAndroid");
						if (micInfo != null) {
							micInfo.leave();
						}
						dialog.dismissAllowingStateLoss();
						finish();
					}

					@Override
					public void onPositive() {
						Intent intent = new Intent(RoomDialogActivity.this, PublicRoomActivity.class);
						intent.putExtra("roomId", roomInfo.getRoomId());
						// The room id comes from the same room info that filled the message, with
						// role 0 passed as a constant.
						intent.putExtra("role", 0);
						startActivity(intent);
						dialog.dismissAllowingStateLoss();
						finish();
					}
				});
				FragmentManager fragmentManager = getSupportFragmentManager();
				// A prompt restored with a recreated activity has lost its listener; the new one replaces it.
				if (fragmentManager.findFragmentByTag("preRoom") != null) {
					fragmentManager.beginTransaction().remove(fragmentManager.findFragmentByTag("preRoom")).commitNow();
				}
				// Shown under a fixed tag so the check above can find a restored copy after
				// recreation.
				dialog.show(fragmentManager, "preRoom");
			}
		}
		if (roomInfo == null) {
			finish();
		}
	}
}
