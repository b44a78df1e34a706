/*
 * Builds an edit dialog with a description box and two optional buttons, using a platform Dialog
 * held inside a BaseDialog2 subclass. The constructor inflates the layout, binds the views, and
 * hooks up the text watcher plus cancel and dismiss listeners that point back at this object.
 * Callers then configure buttons and text and call show. Button and icon clicks are forwarded to
 * optional listener interfaces. The watcher caps the description at 140 characters and shows the
 * remaining count.
 */
package com.jalvebex.miroro.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvebex.miroro.KasConfigManager;
import com.jalvebex.miroro.R;
import com.jalvebex.miroro.player.dialog.BaseDialog2;

public class KasEditBarDialog extends BaseDialog2 {

    /**
     * 左按钮点击事件
     */
    private OnKasEditorCancelClickListener cancelClickListener = null;
    /**
     * 右按钮点击事件
     */
    private OnKasEditorOkClickListener okClickListener = null;
    /**
     * Called when the title icon is clicked, before the dialog closes.
     */
    private OnTitleIconClickListener iconClickListener = null;
    /**
     * 取消事件监听
     */
    OnKasEditorCancelListener cancelListener = null;
    /**
     * 上下文
     */
    private Context context = null;
    /**
     * 对话框
     */
    private Dialog dialog = null;
    /**
     * 左按钮
     */
    private Button leftButton = null;
    /**
     * 右按钮
     */
    private Button rightButton = null;
    /**
     * 文件夹名称的输入框
     */
    private EditText folderNameEdit = null;
    /**
     * 简介内容
     */
    EditText descEdit = null;
    /**
     * 标题
     */
    private TextView titleView = null;
    /**
     * 内容剩余字数
     */
    TextView countView = null;
    /**
     * 文件夹名称
     */
    private TextView folderNameView = null;
    /**
     * 简介文本栏
     */
    private TextView briefView = null;
    private ImageView iconView = null;
    /**
     * Root of the inflated layout; hideExtraFields looks up the name section through it.
     */
    private View contentView = null;
    /**
     * 简介输入监听，限制最大输入字数并显示剩余字数
     */
    TextWatcher textWatcher = new TextWatcher() {
        // Holds the CharSequence passed to beforeTextChanged; afterTextChanged compares its length
        // with maxLength.
        private CharSequence beforeText;
        private int selectionStart;
        private int selectionEnd;
        // A value of 0 turns off both the limit and the remaining-count display.
        private int maxLength = 140;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            beforeText = s;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (maxLength != 0) {
                selectionStart = descEdit.getSelectionStart();
                selectionEnd = descEdit.getSelectionEnd();
                // Over the limit, a toast names the limit and text is deleted. With the cursor at
                // or before 0, everything past maxLength is removed. With a selection inside the
                // limit, text from one before selectionStart up to selectionEnd is removed.
                // Otherwise text from maxLength up to selectionEnd is removed. Example: typing up
                // to 145 characters with the cursor at 145 deletes positions 140 to 144.
                if (beforeText.length() > maxLength) {
                    String tip = String.format(KasConfigManager.application.getString(R.string.STR_MAX_INPUT), Integer.valueOf(maxLength));
                    Toast.makeText(context, tip, Toast.LENGTH_SHORT).show();
                    // 超出上限时截掉多余的输入
                    if (selectionStart <= 0) {
                        editable.delete(maxLength, editable.length());
                    } else if (selectionStart < maxLength && selectionEnd <= maxLength) {
                        editable.delete(selectionStart - 1, selectionEnd);
                    } else {
                        editable.delete(maxLength, selectionEnd);
                    }
                    // setTextKeepState writes the trimmed text back and keeps the cursor position.
                    descEdit.setTextKeepState(editable);
                } else {
                    // Example: 100 characters show 40.
                    int rest = maxLength - beforeText.length();
                    countView.setText(String.valueOf(rest));
                }
            }
        }
    };

    /**
     * 构造器
     *
     * @param context 上下文
     */
    public KasEditBarDialog(Context context) {
        // BaseDialog2 is constructed too, but show, isShowing and dismiss are overridden to act on
        // the inner dialog.
        super(context);
        this.context = context;
        dialog = new Dialog(this.context, R.style.Theme_Dialog_Alert);
        // Must come before addTextChangedListener, because descEdit is assigned while the layout
        // is inflated.
        contentView = inflateContent();
        dialog.setContentView(contentView);
        descEdit.addTextChangedListener(textWatcher);
        // The listeners receive this object through package-private fields rather than through
        // constructors.
        KasEditBarCancelListener onCancel = new KasEditBarCancelListener();
        onCancel.dialog = this;
        dialog.setOnCancelListener(onCancel);
        KasEditBarDismissListener onDismiss = new KasEditBarDismissListener();
        onDismiss.dialog = this;
        dialog.setOnDismissListener(onDismiss);
    }

    /**
     * 展示
     */
    @Override
    public void show() {
        if (null != dialog) {
            dialog.show();
        }
    }

    /**
     * 装入布局
     */
    private View inflateContent() {
        View view;

        // Inflated with no parent, so the root's layout params are not applied.
        view = LayoutInflater.from(this.context).inflate(R.layout.dlg_editbar_layout, null);
        //标题
        initTitleAndIcon(view);
        bindFolderName(view);
        bindDescription(view);
        bindLeftButton(view);
        bindRightButton(view);
        return view;
    }

    private void initTitleAndIcon(View view) {

        titleView = (TextView) view.findViewById(R.id.tv_dlg_title);
        countView = (TextView) view.findViewById(R.id.tv_content_num);
        iconView = (ImageView) view.findViewById(R.id.iv_icon);
        // Any icon click closes the dialog, even when no listener is set.
        iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != iconClickListener) {
                    iconClickListener.onIconClick(v);
                }
                dismiss();
            }
        });
    }

    /**
     * 绑定文件夹名称的文本栏和输入框
     *
     * @param view view
     */
    private void bindFolderName(View view) {
        folderNameView = (TextView) view.findViewById(R.id.ed_text_newfolder_name);
        folderNameEdit = (EditText) view.findViewById(R.id.ed_text_newfolder_name);
    }

    /**
     * 绑定右按钮监听
     *
     * @param view view
     */
    private void bindRightButton(View view) {

        rightButton = (Button) view.findViewById(R.id.btn_right);
        // The right button only notifies its listener and leaves closing the dialog to the caller.
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != okClickListener) {
                    okClickListener.onOkClick(v);
                }
            }
        });
    }

    /**
     * 绑定左按钮监听
     *
     * @param view view
     */
    private void bindLeftButton(View view) {
        leftButton = (Button) view.findViewById(R.id.btn_left);
        leftButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Listeners run before dismiss, and the dismiss listener then clears the
                // description, so getText still returns the typed text inside them. dismiss does
                // not fire the dialog's cancel listener, which is why cancelListener is called
                // here directly.
                if (null != cancelClickListener) {
                    cancelClickListener.onCancelClick(v);
                }
                if (null != cancelListener) {
                    cancelListener.onCancel(dialog);
                }
                dismiss();
            }

        });
    }

    /**
     * 绑定简介的文本栏和输入框
     *
     * @param view view
     */
    private void bindDescription(View view) {

        briefView = (TextView) view.findViewById(R.id.tv_brief_description);
        descEdit = (EditText) view.findViewById(R.id.ed_text_brief_description);
    }

    /**
     * 设置左按钮
     *
     * @param listener 监听
     * @param text     文字
     */
    public void setLeftButton(OnKasEditorCancelClickListener listener, String text) {
        this.cancelClickListener = listener;
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setText(text);
        // The paired left and right backgrounds are applied only when both buttons are visible; a
        // single button keeps its layout background.
        if (rightButton.getVisibility() == View.VISIBLE) {
            leftButton.setBackgroundResource(R.drawable.dialog_button_left);
            rightButton.setBackgroundResource(R.drawable.dialog_button_right);
        }
    }

    /**
     * 设置右按钮
     *
     * @param listener 监听
     * @param text     文字
     */
    public void setRightButton(OnKasEditorOkClickListener listener, String text) {
        this.okClickListener = listener;
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText(text);
        if (leftButton.getVisibility() == View.VISIBLE) {
            leftButton.setBackgroundResource(R.drawable.dialog_button_left);
            rightButton.setBackgroundResource(R.drawable.dialog_button_right);
        }
    }

    /**
     * 设置输入框的提示内容
     *
     * @param hint 提示文字
     */
    public void setHint(String hint) {
        // A null hint leaves the current hint in place.
        if (hint != null) {
            descEdit.setHint(hint);
        }
    }

    /**
     * 设置文本信息
     *
     * @param text 填充的对话框文本的内容
     */
    public void setText(String text) {

        if (null != text) {
            descEdit.setText(text);
        } else
            descEdit.setText("");
    }

    public String getText() {
        // Reads the live text, so after dismiss it is empty because the dismiss listener has
        // cleared it.
        return (null != descEdit ? descEdit.getEditableText().toString() : null);
    }

    /**
     * 隐藏多余的元素
     */
    public void hideExtraFields() {
        // Hides the folder-name section and the description label, leaving the description box
        // visible.
        View extraLayout = contentView.findViewById(R.id.ll_newfolder_name);
        ((ViewGroup) extraLayout).setVisibility(View.GONE);
        briefView.setVisibility(View.GONE);
    }


    /**
     * 是否正在展示
     *
     * @return
     */
    @Override
    public boolean isShowing() {
        if (null != dialog) {
            // With no inner dialog the result is false.
            return dialog.isShowing();
        }

        return false;
    }

    /**
     * 关闭对话框
     */
    @Override
    public void dismiss() {
        // Only a showing dialog is dismissed, so the dismiss listener, and its clearing of the
        // text, runs once per showing.
        if ((null != dialog) && (dialog.isShowing())) {
            dialog.dismiss();
        }
    }

    public interface OnKasEditDlgDissmissListener {

    }

    /**
     * 取消监听接口
     */
    public interface OnKasEditorCancelListener {
        /**
         * 取消监听
         *
         * @param dialog 对话框
         */
        void onCancel(DialogInterface dialog);
    }

    /**
     * 取消按钮点击监听
     */
    public interface OnKasEditorCancelClickListener {
        /**
         * 取消
         *
         * @param view view
         */
        void onCancelClick(View view);
    }

    /**
     * 确定按钮点击监听
     */
    public interface OnKasEditorOkClickListener {
        /**
         * 确定
         *
         * @param view view
         */
        void onOkClick(View view);
    }

    /**
     * Implemented by callers that want the title icon click; the dialog closes right after it.
     */
    public interface OnTitleIconClickListener {
        void onIconClick(View view);
    }
}
