/*
 * Login screen that signs in in two network steps: an attempt first asks the server client for a
 * timestamp, and the timestamp callback then sends the login request with it. The loading dialog
 * field doubles as an in-progress flag, set when an attempt starts and cleared by dismissLoading
 * on every reply path. On a success code the room and user data go into UserProfile, local data is
 * wiped if the user changed, the login data is saved and the host activity finishes.
 */
package tv.miroro.record.ui.login;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.sytafen.android.network.HttpHandler;
import com.sytafen.android.network.HttpResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.miroro.record.R;
import tv.miroro.record.datastruct.UserProfile;
import tv.miroro.record.db.UploadDBHelper;
import tv.miroro.record.network.MiroRoLuServerClient;
import tv.miroro.record.ui.MiroRoLoadingDialog;
import tv.miroro.record.ui.recordlauncher.RecordLauncherActivity;
import tv.miroro.record.utils.MiroRoLuUtils;
import tv.miroro.record.utils.LogUtils;
import tv.miroro.record.utils.ShaPreUtil;

/**
 * <code>LoginFragment</code>表示登录页面
 */
public class LoginFragment extends Fragment implements MiroRoLuServerClient.TimeStampCallback {


    private static final String TAG = LoginFragment.class.getSimpleName();
    private EditText accountEdit = null;
    private EditText passwordEdit = null;
    private Button loginButton = null;
    private View loadingView = null;
    private TextView loadingTipView = null;
    private MiroRoLoadingDialog loadingDialog = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.recordlib_login_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        accountEdit = (EditText) view.findViewById(R.id.account_edit);
        passwordEdit = (EditText) view.findViewById(R.id.password_edit);
        loginButton = (Button) view.findViewById(R.id.login_btn);
        loadingView = view.findViewById(R.id.loading);
        loadingTipView = (TextView) view.findViewById(R.id.loading_tip);

        // Prefills the last saved account with the cursor at its end; a null saved value leaves
        // the field empty.
        String str=ShaPreUtil.getInstance().getAccount();
        if(str!=null){
            accountEdit.setText(str);
            accountEdit.setSelection(str.length());
        }

        loadingTipView.setText(getString(R.string.logining));
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptLogin();
            }
        });
        // Done on the password keyboard starts the same login as the button; other actions return
        // false so default handling still runs.
        passwordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int id, KeyEvent key) {
                if (id == EditorInfo.IME_ACTION_DONE) {
                    attemptLogin();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * 用户登录
     */
    private void attemptLogin() {
        // A non-null dialog means a request is in flight, so repeated taps or Done presses are
        // ignored until dismissLoading clears it.
        if (loadingDialog != null) {
            return;
        }
        final String account = accountEdit.getText().toString();
        String password = passwordEdit.getText().toString();

        if (!MiroRoLuUtils.isNetworkAvailable(getActivity())) {
            MiroRoLuUtils.showToast(getActivity(), getString(R.string.please_connect_network));
            return;
        }

        if (password == null || "".equals(password)) {
            Toast.makeText(getActivity(), getString(R.string.write_valid_phone_num), Toast.LENGTH_LONG).show();
            return;
        }

        // Saved before the request, so the account is prefilled next time even if login fails.
        ShaPreUtil.getInstance().saveAccount(account);
        // The timestamp arrives later in onTimestamp, which continues the login; the dialog
        // created below is what marks the attempt as running.
        MiroRoLuServerClient.getInstance().fetchTimestamp(this);

        loadingDialog = MiroRoLoadingDialog.newInstance();
        loadingDialog.setMessage(getString(R.string.logining));
        loadingDialog.show(getFragmentManager(), "");

    }

    @Override
    public void onTimestamp(String timestamp) {
        // The string "-1" is treated as a failed fetch, and the attempt ends here with a network
        // error toast.
        if (timestamp.equals("-1")) {
            dismissLoading();
            MiroRoLuUtils.showToast(getActivity(), getString(R.string.unalbe_user_network));
        } else {
            // Fields are read again, so edits made while the timestamp loaded are what get sent;
            // only the account is trimmed.
            String account = accountEdit.getText().toString().trim();
            String password = passwordEdit.getText().toString();
            MiroRoLuServerClient.getInstance().login(account, password, null, timestamp, httpHandler);
        }
    }

    /**
     * Does nothing when no dialog is shown; resetting the field to null is what lets attemptLogin
     * accept a new attempt.
     */
    private void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismissAllowingStateLoss();
            loadingDialog = null;
        }
    }

    private HttpHandler httpHandler = new HttpHandler() {

        // 登录请求成功返回
        @Override
        public void onSuccess(HttpResponse resp) {
            LogUtils.debug(TAG, " response is " + resp.getText());
            try {
                JSONObject json = new JSONObject(resp.getText());
                int code = json.getInt("code");
                // Dismissed before the code is checked, so both the success and the error-message
                // branches close the dialog.
                dismissLoading();
                if (code == 0) {

                    JSONObject data = json.getJSONObject("data");

                    // Only the first room of the list is kept.
                    JSONArray room = data.getJSONArray("roomList");
                    if (room != null && room.length() > 0) {
                        JSONObject r = room.getJSONObject(0);
                        UserProfile.getInstance().setRoomInfo(r);
                    }

                    JSONObject user = data.getJSONObject("user");
                    if (user != null) {
                        UserProfile.getInstance().setUserInfo(user);
                    }

                    boolean deleteDB = false;
                    String shaKid = ShaPreUtil.getInstance().getLastUid();
                    String userId = UserProfile.getInstance().getUid();
                    // && binds tighter than ||, so local data is wiped when no last uid is stored,
                    // or when both ids exist and differ; e.g. last "12" and new "34" wipes, last
                    // "12" and new null keeps.
                    if (shaKid == null || userId != null && !shaKid.equals(userId)) {
                        deleteDB = true;
                    }

                    if (deleteDB) {
                        // Clears stored user data and every row of the upload table, so a new user
                        // starts without the previous user's records.
                        ShaPreUtil.getInstance().clearUserData();
                        UploadDBHelper dbHelper = new UploadDBHelper(getActivity());
                        SQLiteDatabase db = dbHelper.getWritableDatabase();
                        db.delete("Upload_Table", null, null);
                        db.close();
                    }

                    ShaPreUtil.getInstance().saveLoginInfo(data);

                    Intent intent = null;
                    // The launcher is started only for a new or changed user; a returning user
                    // just finishes this activity and lands on the screen beneath it.
                    if (deleteDB) {
                        intent = new Intent(getActivity(), RecordLauncherActivity.class);
                        startActivity(intent);
                    }

                    getActivity().finish();
                } else {
                    // On a non-zero code the server's message text is shown as is.
                    String message = json.getString("message");
                    MiroRoLuUtils.showToast(getActivity(), message);
                }

            } catch (JSONException e) {
                // Malformed or incomplete JSON, such as a missing data or user object, ends here
                // with a generic network error.
                dismissLoading();
                MiroRoLuUtils.showToast(getActivity(), getString(R.string.network_error_str));
            }
        }

        // 登录请求失败
        @Override
        public void onFailure(HttpResponse resp) {
            dismissLoading();
            MiroRoLuUtils.showToast(getActivity(), getString(R.string.network_error_str));
        }
    };
}
