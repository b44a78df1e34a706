/*
 * Small avatar menu with a change action and, only when the type is 1, a remove action plus its
 * divider. Change opens a ChooseAvatarDialog on top and forwards the picked Uri to the listener's
 * onChange. Remove calls onRemove and dismisses. The width is set to two thirds of the screen
 * width each time the dialog starts.
 */
package tv.miroro.athena.ui.dialog;

import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import tv.miroro.athena.R;
import tv.miroro.athena.ui.base.IMBaseDialog;
import tv.miroro.zues.utils.NetworkUtils;

public class ManageAvatarDialog extends IMBaseDialog implements View.OnClickListener {
	/**
	 * Read from the arguments in onCreate, falling back to 1 when the key is absent.
	 */
	private int type = 1; //默认为1

	private AvatarListener listener;
	private TextView changeButton;
	private TextView removeButton;
	private View divider;

	/**
	 * Created on the first change tap and reused on later taps.
	 */
	private ChooseAvatarDialog chooseDialog;

	public static ManageAvatarDialog newInstance(int type) {
		ManageAvatarDialog dialog = new ManageAvatarDialog();
		Bundle bundle = new Bundle();
		bundle.putInt("type", type);
		dialog.setArguments(bundle);
		return dialog;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		type = getArguments().getInt("type", 1);
	}

	@Override
	public View initView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View itemView = inflater.inflate(R.layout.im_dialog_avatar_manage, container, false);
		changeButton = (TextView) itemView.findViewById(R.id.tv_change_avatar);
		removeButton = (TextView) itemView.findViewById(R.id.tv_remove_avatar);
		divider = itemView.findViewById(R.id.avatar_manage_divider);

		removeButton.setOnClickListener(this);
		changeButton.setOnClickListener(this);

		return itemView;
	}

	@Override
	public void onViewCreated(View view) {
		// Only type 1 shows remove; any other value leaves just the change action.
		if (type == 1) {
			changeButton.setVisibility(View.VISIBLE);
			removeButton.setVisibility(View.VISIBLE);
			divider.setVisibility(View.VISIBLE);
		} else {
			changeButton.setVisibility(View.VISIBLE);
			removeButton.setVisibility(View.GONE);
			divider.setVisibility(View.GONE);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		Point point = NetworkUtils.getScreenSize(getActivity());
		// Example: on a 1080-pixel-wide screen the width is 1080 / 1.5 = 720 pixels, and the
		// height wraps its content.
		setDialogSize((int) (point.x / 1.5), ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.tv_change_avatar) {
			// This dialog stays open beneath the chooser.
			showChooseDialog();
		} else if (id == R.id.tv_remove_avatar) {
			if (listener != null) {
				listener.onRemove();
			}
			dismiss();
		}
	}

	private void showChooseDialog() {
		if (chooseDialog == null) {
			chooseDialog = new ChooseAvatarDialog();
		}

		// The callback is set again on every show. It checks for a listener at call time, so with
		// none set the chosen Uri is dropped.
		chooseDialog.setAvatarListener(new ChooseAvatarDialog.AvatarSelectListener() {
			@Override
			public void onAvatarSelected(Uri uri) {
				if (listener != null) {
					listener.onChange(uri);
				}
			}
		});
		chooseDialog.show(getFragmentManager(), "manage_choose");
	}

	/**
	 * With no listener set, remove only dismisses and a chosen avatar is ignored.
	 */
	public void setListener(AvatarListener listener) {
		this.listener = listener;
	}

	public interface AvatarListener {
		void onRemove();

		void onChange(Uri uri);
	}
}
