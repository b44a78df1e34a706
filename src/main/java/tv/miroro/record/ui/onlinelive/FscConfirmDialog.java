/*
 * Confirmation dialog with two layouts: a text form with a title and HTML tip, and a user form
 * that loads a profile for the uid in the "ext" bundle. The factory methods store all settings in
 * fragment arguments, onCreate copies them into fields, and onCreateView and onViewCreated build
 * the layout and buttons from those fields. Each button tap dismisses the dialog and then gives
 * the same ext bundle to the registered listener, so callers can put any context they need into
 * ext. Listeners are plain fields, set by the caller after construction, and not kept in the
 * arguments.
 */
package tv.miroro.record.ui.onlinelive;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import tv.miroro.record.R;
import tv.miroro.record.ScreenRecorderService;
import tv.miroro.record.customview.view.MultiStateButton;
import tv.miroro.record.datastruct.AdminUserItem;
import tv.miroro.record.api.ApiCallback;
import tv.miroro.record.api.ApiClient;
import tv.miroro.record.utils.ToastUtils;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;

public class FscConfirmDialog extends DialogFragment implements View.OnClickListener {
    /**
     * Gets left and right taps; while it is null, those taps only dismiss the dialog.
     */
    private ButtonClickListener buttonListener;
    private MiddleClickListener middleListener;

    private int style = 1;//1:text,2:user
    private String title;
    private String tip;
    private String leftText;
    private String middleText;
    private String rightText;
    /**
     * The caller's bundle, passed back to every listener call; in user style it also supplies the
     * "uid".
     */
    private Bundle extras;

    private LinearLayout actionLayout;
    //user
    private long userId;
    private FrescoThumbnailView avatarView;
    private ImageView authView;
    private MultiStateButton nameButton;
    private TextView roomIdView;
    private TextView uidView;


    /**
     * A null label for either button hides that button in onViewCreated.
     */
    public static FscConfirmDialog newTextDialog(String title, String tip, String leftText, String rightText, Bundle ext) {
        FscConfirmDialog dialog = new FscConfirmDialog();
        Bundle extras = new Bundle();
        extras.putInt("style", 1);
        extras.putString("title", title);
        extras.putString("tip", tip);
        extras.putString("leftBtn", leftText);
        extras.putString("rightBtn", rightText);
        extras.putBundle("ext", ext);
        dialog.setArguments(extras);
        return dialog;
    }

    /**
     * ext should carry a "uid" long, since the profile request is made for that id, or for 0 if it
     * is absent.
     */
    public static FscConfirmDialog newUserDialog(String leftText, String rightText, Bundle ext) {
        FscConfirmDialog dialog = new FscConfirmDialog();
        Bundle extras = new Bundle();
        extras.putInt("style", 2);
        extras.putString("leftBtn", leftText);
        extras.putString("rightBtn", rightText);
        extras.putBundle("ext", ext);
        dialog.setArguments(extras);
        return dialog;
    }

    /**
     * Adds the middle label to the arguments newUserDialog built; the middle button shows only if
     * the inflated layout has the middle container.
     */
    public static FscConfirmDialog newUserDialogWithMiddle(String leftText, String rightText, String midBtn, Bundle ext) {
        FscConfirmDialog dialog = newUserDialog(leftText, rightText, ext);
        Bundle extras = dialog.getArguments();
        extras.putString("middleBtn", midBtn);
        dialog.setArguments(extras);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // A missing "style" key reads as 0, which matches neither layout, so onCreateView
            // inflates nothing.
            style = arguments.getInt("style");
            leftText = arguments.getString("leftBtn");
            middleText = arguments.getString("middleBtn");
            rightText = arguments.getString("rightBtn");
            extras = arguments.getBundle("ext");
            if (style == 1) {
                title = arguments.getString("title");
                tip = arguments.getString("tip");
            } else if (style == 2) {
                if (extras != null) {
                    // userId stays 0 when ext is null or has no "uid" key.
                    userId = extras.getLong("uid");
                }
            }
        }
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.csrec_alert_dialog);
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = getDialog().getWindow();
            if (window != null) {
                int width = getResources().getDimensionPixelSize(R.dimen.csrec_fsc_confirm_dialog_width);
                window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final Window window = getDialog().getWindow();
        View view = null;
        // Any style other than 1 or 2 returns a null view.
        if (style == 1) {
            view = inflater.inflate(R.layout.csrec_fsc_confirm_text_dialog, container, false);
        } else if (style == 2) {
            view = inflater.inflate(R.layout.csrec_fsc_confirm_user_dialog, container, false);
        }
        if (window != null) {
            window.setWindowAnimations(R.style.csrec_alert_dialog_animation);
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        actionLayout = (LinearLayout) view.findViewById(R.id.ll_action);
        TextView leftBtn = (TextView) view.findViewById(R.id.tv_left);
        // Only a null label hides the button; an empty string still shows an empty button.
        if (leftText == null) {
            leftBtn.setVisibility(View.GONE);
        } else {
            leftBtn.setVisibility(View.VISIBLE);
            leftBtn.setText(leftText);
            leftBtn.setOnClickListener(this);
        }

        TextView rightBtn = (TextView) view.findViewById(R.id.tv_right);
        if (rightText == null) {
            rightBtn.setVisibility(View.GONE);
        } else {
            rightBtn.setVisibility(View.VISIBLE);
            rightBtn.setText(rightText);
            rightBtn.setOnClickListener(this);
        }

        LinearLayout middleBtnLayout = (LinearLayout) view.findViewById(R.id.ll_middle);
        // Only layouts with the middle container have a middle button; in others the middle label
        // is ignored.
        if (middleBtnLayout != null) {
            TextView middleBtn = (TextView) view.findViewById(R.id.tv_middle);
            if (middleText == null) {
                middleBtnLayout.setVisibility(View.GONE);
            } else {
                middleBtnLayout.setVisibility(View.VISIBLE);
                middleBtn.setText(middleText);
                middleBtn.setOnClickListener(this);
            }
        }

        // Whether the action row shows depends only on the left and right buttons; the middle
        // label plays no part.
        if (leftBtn.getVisibility() == View.GONE && rightBtn.getVisibility() == View.GONE) {
            actionLayout.setVisibility(View.GONE);
        } else {
            actionLayout.setVisibility(View.VISIBLE);
        }

        if (style == 1) {
            TextView titleView = (TextView) view.findViewById(R.id.tv_title);
            titleView.setText(title);
            TextView tipView = (TextView) view.findViewById(R.id.tv_tip);
            tipView.setText(Html.fromHtml(tip));
        } else {
            avatarView = (FrescoThumbnailView) view.findViewById(R.id.iv_icon);
            authView = (ImageView) view.findViewById(R.id.iv_auth);
            nameButton = (MultiStateButton) view.findViewById(R.id.tv_name);

            roomIdView = (TextView) view.findViewById(R.id.tv_roomid);
            uidView = (TextView) view.findViewById(R.id.tv_uid);
            //获取用户信息
            ApiClient.getInstance().getUserInfo(userId, new ApiCallback<AdminUserItem>() {
                @Override
                public void onSuccess(AdminUserItem item) {
                    // A null user closes the dialog, the same outcome as a failed request;
                    // dismissAllowingStateLoss allows this even after state has been saved.
                    if (item == null) {
                        dismissAllowingStateLoss();
                    } else {
                        //设置头像
                        if (TextUtils.isEmpty(item.avatar)) {
                            // With no avatar URL, the icon is picked by gender through
                            // ScreenRecorderService.
                            int val = ScreenRecorderService.getUserIconRes(item.gender);
                            avatarView.setImageResource(val);
                        } else {
                            avatarView.loadImage(item.avatar, 0);
                        }
                        authView.setVisibility(View.GONE);
                        // A missing gender counts as male; otherwise only the exact value "male"
                        // does.
                        nameButton.setMale(TextUtils.isEmpty(item.gender) || item.gender.equals("male") ? true : false);
                        nameButton.setText(item.nickname);
                        // An empty room id hides its view rather than showing a blank line.
                        if (TextUtils.isEmpty(item.roomId)) {
                            roomIdView.setVisibility(View.GONE);
                        } else {
                            roomIdView.setVisibility(View.VISIBLE);
                            roomIdView.setText(item.roomId);
                        }
                        // The uid is shown after an "ID: " prefix.
                        uidView.setText("ID: " + item.uid);
                    }
                }

                @Override
                public void onFailure(int errorCode, String errMsg) {
                    ToastUtils.showToast(errMsg);
                    dismissAllowingStateLoss();
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Each tap dismisses first and then calls the listener with ext; the ids differ, so at
        // most one branch runs per tap.
        if (id == R.id.tv_left) {
            dismissAllowingStateLoss();
            if (buttonListener != null) {
                buttonListener.onLeftClick(extras);
            }
        }

        if (id == R.id.tv_middle) {
            dismissAllowingStateLoss();
            if (middleListener != null) {
                middleListener.onMiddleClick(extras);
            }
        } else if (id == R.id.tv_right) {
            dismissAllowingStateLoss();
            if (buttonListener != null) {
                buttonListener.onRightClick(extras);
            }
        }
    }

    /**
     * Callbacks for the side buttons, each given the ext bundle from the factory.
     */
    public interface ButtonClickListener {
        public void onLeftClick(Bundle ext);

        public void onRightClick(Bundle ext);
    }

    /**
     * A separate interface, so handling the middle button is optional; with no listener, a middle
     * tap only dismisses.
     */
    public interface MiddleClickListener {
        public void onMiddleClick(Bundle ext);
    }

    /**
     * Must be called after creating the dialog; the listener is not part of the arguments.
     */
    public void setButtonListener(ButtonClickListener listener) {
        buttonListener = listener;
    }

    public void setMiddleListener(MiddleClickListener listener) {
        this.middleListener = listener;
    }
}
