/*
 * Shows a dialog with a room's category, name, id and public/private type, taken from fragment
 * arguments. What it offers depends on role: a viewer (role 0) gets a report entry, while other
 * roles get editable category, name and type rows. Each action closes the dialog first and then
 * calls a method on the hosting PublicRoomActivity, which opens the follow-up dialog. Copying the
 * room id puts it on the clipboard and shows a toast.
 */
package tv.miroro.record.ui.publicroom;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.ArrayList;

import tv.miroro.record.R;
import tv.miroro.record.datastruct.RoomRadioVo;
import tv.miroro.record.utils.ScreenUtils;
import tv.miroro.record.utils.ToastUtils;

/**
 * 房间信息弹框
 */
public class RoomInfoDialog extends DialogFragment implements View.OnClickListener {
    private int role;
    private boolean publicRoom;
    private String category;
    private String roomName;
    private String roomId;
    private TextView categoryView;
    private TextView roomNameView;
    private TextView roomIdView;
    private TextView roomTypeView;
    private ArrayList<RoomRadioVo> reportTypes;
    private View reportLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Expects the caller to supply arguments with keys role, category, roomName, roomId and
        // isPublic; there is no null check on the bundle.
        role = args.getInt("role");
        category = args.getString("category");
        roomName = args.getString("roomName");
        roomId = args.getString("roomId");
        publicRoom = args.getBoolean("isPublic");
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.csrec_alert_dialog);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.csrec_dialog_room_info, container, false);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Window window = getDialog().getWindow();
        if (window != null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            // The dialog is set to 90% of the screen width, truncated to an int. For example, a
            // 1080-pixel-wide screen gives 972.
            layoutParams.width = (int)(ScreenUtils.getScreenSize(getActivity()).x * 0.9);
            window.setAttributes(layoutParams);
        }
    }

    /**
     * 初始化举报类型
     */
    private void initReportTypes() {
        reportTypes = new ArrayList<>();
        String[] reportTypeNames = getResources().getStringArray(R.array.csrec_public_room_room_report_types);
        int[] reportTypeIds = getResources().getIntArray(R.array.csrec_public_room_room_report_types_id);
        for (int i = 0; i < reportTypeNames.length; i++) {
            RoomRadioVo vo = new RoomRadioVo();
            vo.putInt("id", reportTypeIds[i]);
            vo.setTitle(reportTypeNames[i]);
            reportTypes.add(vo);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Report types are built on every view creation, so the list passed to
        // showReportRoomDialog always matches the current resources.
        initReportTypes();
        TextView titleView = (TextView)view.findViewById(R.id.csrec_tv_title);
        categoryView = (TextView)view.findViewById(R.id.csrec_tv_category);
        roomNameView = (TextView)view.findViewById(R.id.csrec_tv_room_name);
        roomIdView = (TextView)view.findViewById(R.id.csrec_tv_room_id);
        View copyButton = view.findViewById(R.id.csrec_btn_copy);
        copyButton.setOnClickListener(this);
        roomTypeView = (TextView)view.findViewById(R.id.csrec_tv_room_type);
        categoryView.setText(category);
        roomNameView.setText(roomName);
        roomIdView.setText(roomId);
        roomTypeView.setText(publicRoom ? getString(R.string.csrec_room_info_room_public) : getString(R.string.csrec_room_info_room_secret));
        reportLayout = view.findViewById(R.id.csrec_ll_report);
        // Viewers (role 0) see the report entry and no edit icons. Other roles see edit icons and
        // clickable rows, and the report entry is hidden with its listener removed.
        if (role == 0) {
            titleView.setText(getString(R.string.csrec_room_info_title));
            view.findViewById(R.id.csrec_iv_category).setVisibility(View.GONE);
            view.findViewById(R.id.csrec_iv_room_name).setVisibility(View.GONE);
            view.findViewById(R.id.csrec_iv_room_type).setVisibility(View.GONE);
            reportLayout.setVisibility(View.VISIBLE);
            reportLayout.setOnClickListener(this);
        } else {
            titleView.setText(getString(R.string.csrec_room_info_title_owner));
            view.findViewById(R.id.csrec_iv_category).setVisibility(View.VISIBLE);
            view.findViewById(R.id.csrec_iv_room_name).setVisibility(View.VISIBLE);
            view.findViewById(R.id.csrec_iv_room_type).setVisibility(View.VISIBLE);
            reportLayout.setVisibility(View.GONE);
            reportLayout.setOnClickListener(null);
            view.findViewById(R.id.csrec_ll_category).setOnClickListener(this);
            view.findViewById(R.id.csrec_ll_room_name).setOnClickListener(this);
            view.findViewById(R.id.csrec_ll_room_type).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.csrec_ll_category) {
            // Each row handler closes this dialog before asking the activity for the next one, so
            // the two dialogs are never on screen together.
            dismissAllowingStateLoss();
            // The cast assumes the host is PublicRoomActivity. getActivity returns null after the
            // fragment detaches, which the check below covers.
            PublicRoomActivity activity1 = (PublicRoomActivity)getActivity();
            if (activity1 != null && !activity1.isFinishing()) {
                activity1.showCategoryDialog(category);
            }
        } else if (id == R.id.csrec_ll_room_name) {
            dismissAllowingStateLoss();
            PublicRoomActivity activity1 = (PublicRoomActivity)getActivity();
            if (activity1 != null && !activity1.isFinishing()) {
                activity1.showRoomNameDialog(roomName);
            }
        } else if (id == R.id.csrec_ll_room_type) {
            dismissAllowingStateLoss();
            PublicRoomActivity activity1 = (PublicRoomActivity)getActivity();
            if (activity1 != null && !activity1.isFinishing()) {
                activity1.showPublicToggleDialog(publicRoom);
            }
        } else if (id == R.id.csrec_ll_report) {
            dismissAllowingStateLoss();
            PublicRoomActivity activity1 = (PublicRoomActivity)getActivity();
            if (activity1 != null && !activity1.isFinishing()) {
                activity1.showReportRoomDialog(reportTypes);
            }
        } else if (id == R.id.csrec_btn_copy) {
            dismissAllowingStateLoss();
            ClipboardManager cmb = (ClipboardManager)getActivity().getSystemService(
                    Context.CLIPBOARD_SERVICE);
            //noinspection deprecation
            cmb.setText(roomIdView.getText());
            ToastUtils.show(getString(R.string.csrec_copy_success));
        }
    }
}
