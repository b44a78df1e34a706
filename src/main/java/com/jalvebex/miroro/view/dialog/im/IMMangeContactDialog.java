/*
 * Offers two actions for a one-to-one contact given by uid and name: open that user's profile
 * dialog, or clear the chat history with them after a confirmation prompt. Both values come from
 * the arguments set in newInstance and are read in onCreate. Opening the profile builds the same
 * database name as clearing does, and passes it to the profile dialog together with a source
 * marker.
 */
package com.jalvebex.miroro.view.dialog.im;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.base.bus.events.BusEvent;
import com.jalvebex.miroro.data.RoomInfo;
import com.jalvebex.miroro.database.ChatDatabaseManager;
import com.jalvebex.miroro.im.session.ChatSessionManager;
import com.jalvebex.miroro.login.LoginManager;
import com.jalvebex.miroro.prefs.LoginHelper;
import com.jalvebex.miroro.view.base.BaseDialog;
import com.jalvebex.miroro.view.dialog.UserProfileDialog;

import org.json.JSONObject;

import tv.miroro.zues.bus.RxBusHelper;
import cn.pedant.SweetAlert.SweetAlertDialog;

/**
 * Contact actions: open the profile or clear the chat history.
 */
public class IMMangeContactDialog extends BaseDialog implements View.OnClickListener {

    private TextView nameView;

    /**
     * Both come from the arguments. name is only displayed, while uid keys the profile, the stored
     * table and the chat session.
     */
    private String uid, name;

    public static IMMangeContactDialog newInstance(String uid, String name) {
        IMMangeContactDialog dialog = new IMMangeContactDialog();
        Bundle bundle = new Bundle();
        bundle.putString("uid", uid);
        bundle.putString("name", name);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        this.uid = bundle.getString("uid");
        this.name = bundle.getString("name");
    }

    @Override
    public View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.im_dialog_contact_manage, container, false);
        nameView = (TextView) rootView.findViewById(R.id.tv_name);
        rootView.findViewById(R.id.rl_detail).setOnClickListener(this);
        rootView.findViewById(R.id.rl_clear).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onViewCreated(View rootView) {
        nameView.setText(name);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_detail:
                // The profile is shown before this dialog is dismissed. It goes through the
                // activity's fragment manager, so it stays up after this dialog closes.
                openProfile();
                dismiss();
                break;
            case R.id.rl_clear:
                // Cancel only closes the prompt. Confirm clears the history and closes this dialog
                // too.
                new SweetAlertDialog(context)
                        .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.dismiss();
                            }
                        })
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.dismissWithAnimation();
                                clearHistory();
                                dismiss();
                            }
                        })
                        .setCancelText(context.getString(R.string.alert_dialog_cancel))
                        .setConfirmText(context.getString(R.string.alert_dialog_ok))
                        .setContentText(context.getString(R.string.clear_history_messages_hint))
                        .show();
            default:
                break;
        }
    }

    private void openProfile() {
        RoomInfo u = LoginManager.getInstance().getUser();
        String dbName = null;
        // With no logged-in user, the database name stays null and is passed to the profile dialog
        // as null.
        if (u != null) {
            dbName = String.valueOf(u.startTime);
        }
        // Builds JSON from the pair _fromView and "35", then passes it to newInstanceFrom along
        // with 2, the uid and the database name.
        JSONObject jo = LoginHelper.buildJson(new Object[]{"_fromView", "35"});
        UserProfileDialog d = UserProfileDialog.newInstanceFrom(2, uid, dbName, jo);
        // The context must be a FragmentActivity for this cast to succeed.
        FragmentManager fm = ((FragmentActivity) context).getSupportFragmentManager();
        // Shows the profile under the tag "userprofile".
        d.show(fm, "userprofile");
    }

    /**
     * The uid is used directly as the session id, while groups go through toGroupId. The
     * stored table is dropped first, then the in-memory session. Event 34 carries the uid.
     */
    private void clearHistory() {
        // The user's startTime as text names the database, e.g. 1500 gives "1500". Without a user
        // it stays null.
        RoomInfo u = LoginManager.getInstance().getUser();
        String dbName = null;
        if (u != null) {
            dbName = String.valueOf(u.startTime);
        }
        ChatDatabaseManager.getInstance().dropMessageTable(dbName, uid);
        ChatSessionManager.getInstance().clearConversationMessages(uid);
        RxBusHelper.sendEvent(new BusEvent(34, uid));
    }
}
