package com.jalvebex.miroro.view.dialog;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalvebex.miroro.R;

/**
 * Lets the user pick an image from the gallery as an avatar and hands its Uri to the listener.
 * The listener setters are the names the callers use; the last one set is told.
 */
public class ChooseAvatarDialog extends DialogFragment implements View.OnClickListener {
    static final int REQUEST_PICK = 1001;

    public interface ChooseListener {
        void onChoose(Uri uri);
    }

    public interface OnChooseListener extends ChooseListener {
    }

    public interface OnAvatarSelectedListener {
        void onAvatarSelected(Uri uri);
    }

    public interface OnAvatarChosenListener {
        void onAvatarChosen(Uri uri);
    }

    private ChooseListener listener;

    public void setChooseListener(ChooseListener listener) {
        this.listener = listener;
    }

    public void setOnChooseListener(OnChooseListener listener) {
        this.listener = listener;
    }

    public void setOnAvatarSelectedListener(final OnAvatarSelectedListener l) {
        this.listener = l == null ? null : l::onAvatarSelected;
    }

    public void setOnAvatarChosenListener(final OnAvatarChosenListener l) {
        this.listener = l == null ? null : l::onAvatarChosen;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_choose_avatar, container, false);
        v.findViewById(R.id.tv_avatar_album).setOnClickListener(this);
        v.findViewById(R.id.tv_avatar_cancel).setOnClickListener(this);
        return v;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_avatar_album) {
            pickImage(this);
        } else {
            dismissAllowingStateLoss();
        }
    }

    static void pickImage(DialogFragment dialog) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        dialog.startActivityForResult(intent, REQUEST_PICK);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PICK && resultCode == Activity.RESULT_OK && data != null && data.getData() != null
                && listener != null) {
            listener.onChoose(data.getData());
        }
        dismissAllowingStateLoss();
    }
}
