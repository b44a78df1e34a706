package com.jalvebex.miroro.view.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalvebex.miroro.R;

/**
 * Actions on one avatar of the user's gallery: replace it with an image from the gallery, or, in
 * mode 1, delete it (mode 2 is for the only avatar, which may not be deleted).
 */
public class ManageAvatarDialog extends DialogFragment implements View.OnClickListener {

    public interface ManageListener {
        void onDelete();

        void onReplace(Uri uri);
    }

    private ManageListener listener;

    public static ManageAvatarDialog newInstance(int mode) {
        ManageAvatarDialog dialog = new ManageAvatarDialog();
        Bundle args = new Bundle();
        args.putInt("mode", mode);
        dialog.setArguments(args);
        return dialog;
    }

    public void setManageListener(ManageListener listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_manage_avatar, container, false);
        View delete = v.findViewById(R.id.tv_avatar_delete);
        delete.setVisibility(getArguments() != null && getArguments().getInt("mode") == 1 ? View.VISIBLE : View.GONE);
        delete.setOnClickListener(this);
        v.findViewById(R.id.tv_avatar_replace).setOnClickListener(this);
        v.findViewById(R.id.tv_avatar_cancel).setOnClickListener(this);
        return v;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_avatar_replace) {
            ChooseAvatarDialog.pickImage(this);
            return;
        }
        if (id == R.id.tv_avatar_delete && listener != null) {
            listener.onDelete();
        }
        dismissAllowingStateLoss();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ChooseAvatarDialog.REQUEST_PICK && resultCode == Activity.RESULT_OK && data != null
                && data.getData() != null && listener != null) {
            listener.onReplace(data.getData());
        }
        dismissAllowingStateLoss();
    }
}
