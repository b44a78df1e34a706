package tv.miroro.record.common.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Dialog视图父类
 */
public class AlertView extends LinearLayout {
    /**
     * The identifier for the postive button.
     */
    public static final int WHICH_POSITIVE = -1;
    /**
     * The identifier for the negative button.
     */
    public static final int WHICH_NEGATIVE = -2;
    /**
     * The identifier for the neutral button.
     */
    public static final int WHICH_NEUTRAL = -3;

    /**
     * 点击确定、取消、子条目回调
     */
    protected DialogInterface.OnClickListener mPositiveClickListener, mNegativeClickListener,
            mItemClickListener, mNeutralClickListener;
    /**
     * Dialog 实例
     */
    protected Dialog mDialog;
    /**
     * 默认true  点击后是否dismiss
     */
    protected boolean autoDismiss = true;
    /**
     * 空Listener，传入null时使用
     */
    private DialogInterface.OnClickListener emptyClickListener = new DialogInterface
            .OnClickListener() {
        // Does nothing. It stands in for a null listener, so once a setter runs the stored click
        // listener is never null and can be called without a check.
        @Override
        public void onClick(DialogInterface dialog, int which) {

        }
    };

    public AlertView(Context context) {
        super(context);
    }


    public AlertView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AlertView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 设置消息内容
     *
     * @param resId
     */
    public void setMessage(@StringRes int resId) {
        // Resolves the string resource and passes it to the CharSequence overload. A subclass that
        // overrides only that overload handles both forms.
        setMessage(getResources().getString(resId));
    }

    /**
     * 设置消息内容
     *
     * @param message
     */
    public void setMessage(CharSequence message) {

    }

    /**
     * 设置Dialog 标题
     *
     * @param resId
     */
    public void setTitle(@StringRes int resId) {
        // Same delegation as setMessage(int). Overriding setTitle(CharSequence) covers both forms.
        setTitle(getResources().getString(resId));
    }

    /**
     * 设置Dialog 标题
     *
     * @param title
     */
    public void setTitle(CharSequence title) {

    }

    /**
     * 设置Dialog 正面按钮
     *
     * @param textId   按钮显示内容  string res id
     * @param listener 点击监听。当无需点击系统dismiss时传入null即可。
     */
    public void setPositiveButton(@StringRes int textId, DialogInterface.OnClickListener listener) {
        setPositiveButton(getResources().getString(textId), listener);
    }

    /**
     * 设置Dialog 正面按钮
     *
     * @param text     按钮显示内容
     * @param listener 点击监听。当无需点击系统dismiss时传入null即可。
     */
    public void setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        // A null listener becomes emptyClickListener, so the field is non-null after this call.
        // This class keeps only the listener; the text is left to overriding classes.
        mPositiveClickListener = listener == null ? emptyClickListener : listener;
    }

    /**
     * 设置Dialog 正面按钮样式颜色选择器
     *
     * @param textId    按钮显示内容  string res id
     * @param tintList  正面按钮背景样式颜色选择器。
     * @param listener  点击监听。当无需点击系统dismiss时传入null即可。
     */
    public void setPositiveButton(@StringRes int textId, ColorStateList tintList
            , DialogInterface.OnClickListener listener) {
        setPositiveButton(getResources().getString(textId), tintList, listener);
    }

    /**
     * 设置Dialog 正面按钮样式颜色选择器
     *
     * @param text      按钮显示内容
     * @param tintList  正面按钮背景样式颜色选择器。
     * @param listener  点击监听。当无需点击系统dismiss时传入null即可。
     */
    public void setPositiveButton(CharSequence text, ColorStateList tintList
            , DialogInterface.OnClickListener listener) {
        // As in the two-argument form, null becomes emptyClickListener. This class does not read
        // tintList.
        mPositiveClickListener = listener == null ? emptyClickListener : listener;
    }

    /**
     * 更新Dialog 正面按钮
     *
     * @param textId 按钮显示内容  string res id
     */
    public void updatePositiveButtonText(@StringRes int textId) {
        updatePositiveButtonText(getResources().getString(textId));
    }

    /**
     * 更新Dialog 正面按钮
     *
     * @param text 按钮显示内容
     */
    public void updatePositiveButtonText(CharSequence text) {

    }

    /**
     * 设置Dialog 背面按钮
     *
     * @param textId   按钮显示内容  string res id
     * @param listener 点击监听。当无需点击系统dismiss时传入null即可。
     */
    public void setNegativeButton(@StringRes int textId, DialogInterface.OnClickListener listener) {
        setNegativeButton(getResources().getString(textId), listener);
    }

    /**
     * 设置Dialog 背面按钮
     *
     * @param text     按钮显示内容
     * @param listener 点击监听。当无需点击系统dismiss时传入null即可。
     */
    public void setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        // A null listener becomes emptyClickListener, as with the positive button.
        mNegativeClickListener = listener == null ? emptyClickListener : listener;
    }


    /**
     * 更新Dialog 背面按钮
     *
     * @param textId 按钮显示内容  string res id
     */
    public void updateNegativeButtonText(@StringRes int textId) {
        updateNegativeButtonText(getResources().getString(textId));
    }

    /**
     * 更新Dialog 背面按钮
     *
     * @param text 按钮显示内容
     */
    public void updateNegativeButtonText(CharSequence text) {

    }

    /**
     * 设置Dialog 中间按钮(多与negative按钮混合使用)
     *
     * @param textId   按钮显示内容  string res id
     * @param listener 点击监听。当无需点击系统dismiss时传入null即可。
     */
    public void setNeutralButton(@StringRes int textId, DialogInterface.OnClickListener listener) {
        setNeutralButton(getResources().getString(textId), listener);
    }

    /**
     * 设置Dialog 中间按钮(多与negative按钮混合使用)
     *
     * @param text     按钮显示内容
     * @param listener 点击监听。当无需点击系统dismiss时传入null即可。
     */
    public void setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener) {
        // A null listener becomes emptyClickListener, as with the positive button.
        mNeutralClickListener = listener == null ? emptyClickListener : listener;
    }

    /**
     * 更新Dialog 中间按钮(多与negative按钮混合使用)
     *
     * @param textId 按钮显示内容  string res id
     */
    public void updateNeutralButtonText(@StringRes int textId) {
        updateNeutralButtonText(getResources().getString(textId));
    }

    /**
     * 更新Dialog 中间按钮(多与negative按钮混合使用)
     *
     * @param text 按钮显示内容
     */
    public void updateNeutralButtonText(CharSequence text) {

    }


    /**
     * 设置Dialog 内容列表点击
     *
     * @param items    条目字符串数组
     * @param listener 点击监听
     */
    public void setItems(@NonNull CharSequence[] items,
                         DialogInterface.OnClickListener listener) {
        // All setItems and setSingleChoiceItems overloads write the same mItemClickListener field,
        // so the last call wins.
        mItemClickListener = listener == null ? emptyClickListener : listener;
    }

    /**
     * 设置Dialog 内容列表点击   支持recyclerView
     *
     * @param adapter
     * @param listener 点击监听
     * @see RecyclerView#setAdapter(RecyclerView.Adapter)
     */
    public void setItems(RecyclerView.Adapter adapter,
                         DialogInterface.OnClickListener listener) {
        // This shares mItemClickListener with the array overload, so the last call wins.
        mItemClickListener = listener == null ? emptyClickListener : listener;
    }


    /**
     * 设置Dialog 单选列表点击
     *
     * @param items       条目字符串数组
     * @param checkedItem 默认选中的位置
     * @param listener    点击监听
     */
    public void setSingleChoiceItems(@NonNull CharSequence[] items, int checkedItem
            , DialogInterface.OnClickListener listener) {
        // This class does not store checkedItem. Only the listener is kept, with null replaced by
        // emptyClickListener.
        mItemClickListener = listener == null ? emptyClickListener : listener;
    }

    /**
     * 设置是否自动关闭
     *
     * @param autoDismiss
     */
    public void setAutoDismiss(boolean autoDismiss) {
        // The default is true. Subclasses read this field to decide whether a click also dismisses
        // mDialog.
        this.autoDismiss = autoDismiss;
    }

    /**
     * 更新全局控件
     */
    public void updateView() {

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops the button listeners so the detached view holds no references to callers.
        // mItemClickListener is not cleared. After a detach the button setters must run again
        // before the listeners are non-null.
        mNeutralClickListener = null;
        mPositiveClickListener = null;
        mNegativeClickListener = null;
    }


}
