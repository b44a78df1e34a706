package com.jalvebex.miroro.view.fragment.yungmodel;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.prefs.PrefsManager;
import com.jalvebex.miroro.view.activity.YungModelActivity;
import com.jalvebex.miroro.view.base.BaseFragment;
import com.jalvebex.miroro.view.dialog.yungmodel.YungModelShowDialog;

import tv.miroro.zues.MD5Digest;
import tv.miroro.zues.utils.ToastUtils;

/**
 * The password steps of the youth mode screen; a password is four digits. Type 1 (step 2): with
 * the mode on, the password turns it off; with it off, a new password goes on to be confirmed.
 * Type 2 (step 3): a new password, to be confirmed. Type 3 (step 4): the confirmation; the same
 * password again turns the mode on and keeps the password. A change restarts the app (the
 * notice dialog counts down).
 */
public class YungModelPassWordFragment extends BaseFragment {
    public static final int PASSWORD_LENGTH = 4;

    public static YungModelPassWordFragment newInstance(boolean needsPassword, String title, int type) {
        YungModelPassWordFragment f = new YungModelPassWordFragment();
        Bundle args = new Bundle();
        args.putBoolean("needsPassword", needsPassword);
        args.putString("title", title);
        args.putInt("type", type);
        f.setArguments(args);
        return f;
    }

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_yung_model_password, container, false);
        final boolean needsPassword = getArguments().getBoolean("needsPassword");
        final String title = getArguments().getString("title");
        final int type = getArguments().getInt("type");
        // Type 3 gets the password to confirm in place of a title.
        ((TextView) view.findViewById(R.id.tv_top_title)).setText(type == 3 ? getString(R.string.yungmodel_confirm_password) : title);
        final EditText input = (EditText) view.findViewById(R.id.et_password);
        view.findViewById(R.id.tv_todo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String password = input.getText().toString().trim();
                if (!password.matches("\\d{" + PASSWORD_LENGTH + "}")) {
                    ToastUtils.show(getContext(), R.string.yungmodel_password_rule);
                    return;
                }
                onPasswordEntered(needsPassword, type, title, password);
            }
        });
        return view;
    }

    private void onPasswordEntered(boolean needsPassword, int type, String title, String password) {
        YungModelActivity host = (YungModelActivity) getActivity();
        PrefsManager prefs = PrefsManager.getInstance();
        if (type == 3) {
            if (!password.equals(title)) {
                ToastUtils.show(getContext(), R.string.yungmodel_password_differ);
                return;
            }
            prefs.setYungModelPassword(MD5Digest.md5(password));
            prefs.setYungModelStatus(true);
            host.showYungModelFragment(true, YungModelShowDialog.MODEL_OPEN);
        } else if (type == 1 && needsPassword) {
            if (!MD5Digest.md5(password).equals(prefs.getYungModelPassword())) {
                ToastUtils.show(getContext(), R.string.yungmodel_password_wrong);
                return;
            }
            prefs.setYungModelStatus(false);
            host.showYungModelFragment(true, YungModelShowDialog.MODEL_CLOSED);
        } else {
            host.showVerifyPasswordFragment(needsPassword, password);
        }
    }
}
