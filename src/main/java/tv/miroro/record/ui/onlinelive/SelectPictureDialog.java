/*
 * A title-less DialogFragment offers three buttons: take a photo, pick from the album, or delete
 * the picture. It holds no logic of its own and routes each button's click to a listener the host
 * sets, doing nothing for a choice whose listener is null. Each time it resumes, the window is
 * sized as a fraction of the host activity's content width and given a transparent background.
 */
package tv.miroro.record.ui.onlinelive;

import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import tv.miroro.record.R;

/**
 * 显示选择图片方式. 1. 拍照;2.从相册中选择;3.删除图片
 */
public class SelectPictureDialog extends DialogFragment {
    private View.OnClickListener takePhotoListener = null;
    private View.OnClickListener pickPictureListener = null;
    private View.OnClickListener deleteListener = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Theme 0 lets DialogFragment choose its default theme for the no-title style.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        int width, height;
        // Size comes from the host's measured content width. Portrait, 1080 px wide: width
        // round(842.4)=842, height round(488.36)=488. Landscape, 1920 px: width
        // round(1113.6)=1114, height round(868.92)=869. An unmeasured content view gives 0.
        int orientation = getActivity().getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            // 竖屏
            width = Math.round((float) (getActivity().findViewById(android.R.id.content).getMeasuredWidth() * 0.78));
            height = Math.round(width * 0.58f);
        } else {
            // 横屏
            width = Math.round((float) (getActivity().findViewById(android.R.id.content).getMeasuredWidth() * 0.58));
            height = Math.round(width * 0.78f);
        }
        // Window layout is set in onResume, after the dialog window exists, so it overrides the
        // window's default size.
        getDialog().getWindow().setLayout(width, height);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.csrec_select_dialog_layout, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        initView(v);
    }

    private void initView(View v) {
        v.findViewById(R.id.csrec_take_photo).setOnClickListener(clickListener);
        v.findViewById(R.id.csrec_pick_picture).setOnClickListener(clickListener);
        v.findViewById(R.id.csrec_delete_item).setOnClickListener(clickListener);
    }

    /**
     * The listeners are plain fields, not saved in state, so they must be set on the instance that
     * is shown.
     */
    public void setTakePhotoListener(View.OnClickListener takePhotoListener) {
        this.takePhotoListener = takePhotoListener;
    }

    public void setPickPictureListener(View.OnClickListener pickPictureListener) {
        this.pickPictureListener = pickPictureListener;
    }

    public void setDeleteListener(View.OnClickListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    /**
     * One shared handler dispatches by view id to the matching listener, ignoring a choice whose
     * listener is unset.
     */
    private View.OnClickListener clickListener =  new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int vId = v.getId();
            if(vId == R.id.csrec_take_photo) {
                // 拍照
                if(takePhotoListener != null) {
                    takePhotoListener.onClick(v);
                }
            } else if(vId == R.id.csrec_pick_picture) {
                // 从相册中选择图片
                if(pickPictureListener != null) {
                    pickPictureListener.onClick(v);
                }
            } else if(vId == R.id.csrec_delete_item) {
                // 删除图片
                if(deleteListener != null) {
                    deleteListener.onClick(v);
                }
            }
        }
    };
}
