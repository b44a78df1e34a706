/*
 * Base for custom alert content views. It defines the setters an alert builder calls and keeps the
 * click listeners and the dialog that subclasses pass back to them. Text and list setters here
 * only record listeners, and showing text or items is left to overrides. Each string-resource
 * overload resolves the text and forwards to its CharSequence version, so a subclass only needs to
 * override that one.
 */
package tv.miroro.record.customview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class AlertView extends LinearLayout {
    protected DialogInterface.OnClickListener positiveListener;
    protected DialogInterface.OnClickListener negativeListener;
    protected DialogInterface.OnClickListener neutralListener;
    protected DialogInterface.OnClickListener itemListener;
    /**
     * Passed as the DialogInterface to listeners; it may be null, and subclasses set it to null
     * after dismissing.
     */
    protected Dialog dialog;
    /**
     * When true, subclasses dismiss the dialog after a button click or a plain item click.
     */
    protected boolean autoDismiss = true;
    /**
     * Stands in for a null listener, so a button added without a listener still has a non-null
     * one; RecAlertView.updateViews uses that non-null check to decide whether a button is
     * visible.
     */
    private DialogInterface.OnClickListener emptyListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
        }
    };

    public AlertView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AlertView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setMessage(@StringRes int messageId) {
        setMessage(getResources().getString(messageId));
    }

    public void setMessage(CharSequence message) {
    }

    public void setTitle(@StringRes int titleId) {
        setTitle(getResources().getString(titleId));
    }

    public void setTitle(CharSequence title) {
    }

    public void setPositiveButton(@StringRes int textId, DialogInterface.OnClickListener listener) {
        setPositiveButton(getResources().getString(textId), listener);
    }

    public void setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        positiveListener = (listener == null) ? emptyListener : listener;
    }

    public void setNegativeButton(@StringRes int textId, DialogInterface.OnClickListener listener) {
        setNegativeButton(getResources().getString(textId), listener);
    }

    public void setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        negativeListener = (listener == null) ? emptyListener : listener;
    }

    public void setNeutralButton(@StringRes int textId, DialogInterface.OnClickListener listener) {
        setNeutralButton(getResources().getString(textId), listener);
    }

    public void setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener) {
        neutralListener = (listener == null) ? emptyListener : listener;
    }

    public void setItems(@NonNull CharSequence[] items, DialogInterface.OnClickListener listener) {
        itemListener = (listener == null) ? emptyListener : listener;
    }

    public void setSingleChoiceItems(@NonNull CharSequence[] items, int checkedItem, DialogInterface.OnClickListener listener) {
        itemListener = (listener == null) ? emptyListener : listener;
    }

    public void updateViews() {
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops the button listeners once the view leaves the window, while itemListener is kept.
        // A later updateViews in RecAlertView would then hide all three buttons.
        neutralListener = null;
        positiveListener = null;
        negativeListener = null;
    }


}
