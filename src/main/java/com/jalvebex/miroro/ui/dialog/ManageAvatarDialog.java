/*
 * Offers avatar actions in a dialog and forwards the user's choice to an AvatarAction callback.
 * newInstance stores the avatar type in the arguments; onCreate reads it back with 1 as default,
 * and onCreateDialog shows the remove option and divider only for type 1. Change opens a
 * ChooseAvatarDialog whose selected Uri goes to onPictureSelected, while remove calls onDelete.
 * Both choices dismiss this dialog whether or not a callback is set.
 */
package com.jalvebex.miroro.ui.dialog;

import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.view.activity.AvatarGalleryActivity;
import com.jalvebex.miroro.utils.KasUtil;

public class ManageAvatarDialog extends DialogFragment implements View.OnClickListener
{
    private TextView changeAvatarView, removeAvatarView;
    private View divider;
    private ChooseAvatarDialog chooseAvatarDialog;
    private AvatarGalleryActivity.AvatarAction avatarAction;
    private int avatarType = 1;

    /**
     * Use this factory: onCreate reads the "type" argument, and without arguments getArguments
     * returns null there.
     */
    public static ManageAvatarDialog newInstance(int avatarType)
    {
        ManageAvatarDialog fragment = new ManageAvatarDialog();
        Bundle args = new Bundle();
        args.putInt("type", avatarType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        avatarType = getArguments().getInt("type", 1);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Dialog dialog = new Dialog(getActivity(), R.style.alert_dialog);
        dialog.setContentView(R.layout.dialog_avatar_manage);
        final Window window = dialog.getWindow();
        window.setBackgroundDrawableResource(R.drawable.powindow_circle_bg);
        WindowManager.LayoutParams params = window.getAttributes();
        // Only the width is forced, to the screen width divided by 1.5; the height stays as the
        // layout wraps it.
        final int mScreenWidth = (int) (KasUtil.getScreenSize(getActivity()).x / 1.5);
        params.width = mScreenWidth;
        window.setAttributes(params);

        changeAvatarView = (TextView) dialog.findViewById(R.id.tv_change_avatar);
        removeAvatarView = (TextView) dialog.findViewById(R.id.tv_remove_avatar);
        divider = dialog.findViewById(R.id.avatar_manage_divider);
        removeAvatarView.setOnClickListener(this);
        changeAvatarView.setOnClickListener(this);
        // Type 1 shows change and remove; any other value keeps only change and hides remove with
        // its divider.
        if (avatarType == 1)
        {
            changeAvatarView.setVisibility(View.VISIBLE);
            removeAvatarView.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
        } else
        {
            changeAvatarView.setVisibility(View.VISIBLE);
            removeAvatarView.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        }
        return dialog;
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.tv_change_avatar:
                // The chooser is shown before this dialog is dismissed, through the same fragment
                // manager.
                showChooseAvatar();
                this.dismiss();
                break;
            case R.id.tv_remove_avatar:
                if (avatarAction != null)
                {
                    avatarAction.onDelete();
                }
                this.dismiss();
                break;
            default:
                break;
        }
    }

    private void showChooseAvatar()
    {
        // One chooser is kept and reused across clicks; its listener is replaced each time and
        // reads avatarAction only when an image arrives.
        if (chooseAvatarDialog == null)
        {
            chooseAvatarDialog = new ChooseAvatarDialog();
        }
        chooseAvatarDialog.setOnSelectListener(new ChooseAvatarDialog.OnSelectListener()
        {
            @Override
            public void onImageSelected(Uri uri)
            {
                if (avatarAction != null)
                {
                    avatarAction.onPictureSelected(uri);
                }
            }
        });
        chooseAvatarDialog.show(getFragmentManager(), "choose");
    }

    /**
     * If this is never set, both options only dismiss the dialog.
     */
    public void setAvatarAction(AvatarGalleryActivity.AvatarAction avatarAction)
    {
        this.avatarAction = avatarAction;
    }
}
