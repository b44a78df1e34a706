/*
 * Shows a bottom-anchored, full-width dialog for one game zone read from the fragment arguments,
 * with its icon, its name and a single action that either downloads or launches the game.
 * onViewCreated asks the package manager whether the zone's package is installed and keeps the
 * answer in installedPackage. That answer sets the action label and later decides what onClick
 * does, so clicks rely on that lookup having run first. Both branches of the action close the
 * dialog afterwards.
 */
package tv.miroro.record.ui.publicroom;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import tv.miroro.record.R;
import tv.miroro.record.rtc.CSRtcGameZone;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;

public class OpenGameDialog extends DialogFragment implements View.OnClickListener {
    private PackageManager packageManager;
    private CSRtcGameZone gameZone;
    private PackageInfo installedPackage = null;

    private TextView openStatusText;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must carry a parcelable under the key "gameZone"; the views and the click
        // handling all read from it.
        Bundle args = getArguments();
        packageManager = getActivity().getPackageManager();
        gameZone = args.getParcelable("gameZone");
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.csrec_alert_dialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Stretching the window to full width with bottom gravity makes the dialog sit like a
        // bottom sheet; this is applied again on every start.
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.gravity = Gravity.BOTTOM;
        window.setAttributes(layoutParams);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared once the fragment is destroyed; onClick reads this field to get the launch
        // intent.
        packageManager = null;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Window window = getDialog().getWindow();
        View view = inflater.inflate(R.layout.csrec_dialog_open_game, container, false);
        // Guarded because getWindow can return null, in which case the slide animation is skipped.
        if (window != null) {
            window.setWindowAnimations(R.style.csrec_DialogBottomOutInAnimation);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        view.findViewById(R.id.csrec_btn_close).setOnClickListener(this);
        view.findViewById(R.id.csrec_ll_action).setOnClickListener(this);
        FrescoThumbnailView frescoThumbnailView = (FrescoThumbnailView) view.findViewById(R.id.csrec_iv_game);
        frescoThumbnailView.loadImage(gameZone.getIconUrl(), 0);
        TextView textView = (TextView) view.findViewById(R.id.csrec_tv_game);
        textView.setText(gameZone.getName());

        // getPackageInfo throws NameNotFoundException when the package isn't installed; that case
        // is kept as null, which means "offer the download".
        try {
            installedPackage = getActivity().getPackageManager().getPackageInfo(gameZone.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            installedPackage = null;
            e.printStackTrace();
        }
        ImageView imageDownload = (ImageView) view.findViewById(R.id.csrec_iv_download);
        openStatusText = (TextView) view.findViewById(R.id.csrec_tv_open_download);

        // Not installed shows the download icon and label; installed hides the icon and offers to
        // open the game.
        if (installedPackage == null) {
            imageDownload.setVisibility(View.VISIBLE);
            openStatusText.setText(getString(R.string.csrec_download));
        } else {
            imageDownload.setVisibility(View.GONE);
            openStatusText.setText(getString(R.string.csrec_open_game));
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.csrec_btn_close) {
            dismissAllowingStateLoss();

        } else if (id == R.id.csrec_ll_action) {
            // Uses the same null test as the label: null opens the zone's download URL with
            // ACTION_VIEW, otherwise the package's launch intent is started.
            if (installedPackage == null) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(gameZone.getDownloadUrl())));
            } else {
                Intent launchIntent = packageManager.getLaunchIntentForPackage(gameZone.getPackageName());
                // getLaunchIntentForPackage returns null when the package has no launcher
                // activity; then nothing starts, but the dialog still closes below.
                if (launchIntent != null) {
                    startActivity(launchIntent);
                }
            }
            dismissAllowingStateLoss();
        }
    }
}
