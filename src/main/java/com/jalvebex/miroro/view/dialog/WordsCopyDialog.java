/*
 * Shows a small dialog for a TextView's text that offers copying it to the clipboard and, when a
 * listener is given, a report entry. The static show helpers build the dialog from the view's
 * current text, show it, then mark the view as selected with a span over its text, a background
 * color or a supplied drawable. The settings they store on the instance are read back in onStop,
 * which restores the view's look, so each kind of marking has its own undo branch. In onStart the
 * dialog window is sized to the screen width less a fixed side margin.
 */
package com.jalvebex.miroro.view.dialog;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.view.base.BaseDialog;

import tv.miroro.zues.OnViewClickListener;
import tv.miroro.zues.utils.DeviceUtils;
import tv.miroro.zues.utils.ToastUtils;
import tv.miroro.zues.widget.spanny.MyLinkMovementMethod;

public class WordsCopyDialog extends BaseDialog
{
    /**
     * When non-null, onStop puts this drawable back on the target view and skips both highlight
     * branches; only showWithDrawables sets it.
     */
    private Drawable backgroundDrawable = null;
    /**
     * True marks the selection with a span over the text; false marks it by changing the target
     * view's background.
     */
    private boolean highlight = false;
    /**
     * In background mode, -1 makes onStop clear the background to transparent; any other value
     * goes to getResources().getColor, so it is used as a color resource id.
     */
    private int highlightColor = -1;
    private CharSequence content;
    /**
     * The view whose look changes while the dialog is open; with none set, onStop leaves
     * everything as it is.
     */
    private TextView targetView;
    private OnItemClickListener itemClickListener;

    /** Told when the report item is chosen; the item shows only when a listener is set. */
    public interface OnItemClickListener {
        void onReportClick();
    }

    public WordsCopyDialog() {
    }

    public void setHighlight(boolean highlight) {
        this.highlight = highlight;
    }

    public void setHighlightColor(int highlightColor) {
        this.highlightColor = highlightColor;
    }

    public static WordsCopyDialog newInstance(CharSequence content) {
        WordsCopyDialog dialog = new WordsCopyDialog();
        Bundle args = new Bundle();
        args.putCharSequence("content", content);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing entry yields an empty string, so copying would then put empty text on the
        // clipboard.
        this.content = this.getArguments().getCharSequence("content", "");
    }

    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.dialog_words_copy, container, false);
        contentView.findViewById(R.id.tv_operate_01).setOnClickListener(new OnViewClickListener() {
            @Override
            public void onViewClick(View view) {
                // Copies the text as plain text with no label, then dismisses and confirms with a
                // toast.
                ClipboardManager clipboard = (ClipboardManager)WordsCopyDialog.this.context.getApplicationContext().getSystemService("clipboard");
                ClipData clipData = ClipData.newPlainText((CharSequence)null, WordsCopyDialog.this.content);
                clipboard.setPrimaryClip(clipData);
                WordsCopyDialog.this.dismiss();
                ToastUtils.show(WordsCopyDialog.this.context, WordsCopyDialog.this.context.getString(R.string.str_copy_success));
            }
        });
        View reportView = contentView.findViewById(R.id.tv_operate_02);
        // The listener is read only here, so it must be set before the view is created.
        reportView.setVisibility(itemClickListener == null ? View.GONE : View.VISIBLE);
        reportView.setOnClickListener(new OnViewClickListener() {
            @Override
            public void onViewClick(View view) {
                // Dismisses first, then tells the listener.
                WordsCopyDialog.this.dismiss();
                if (itemClickListener != null) {
                    itemClickListener.onReportClick();
                }
            }
        });
        return contentView;
    }

    @Override
    public void onViewCreated(View view) {
    }

    /**
     * Example: show(tv, fm, res, false, -1) paints word_copy_selected behind tv while the dialog
     * is open, and this method leaves it transparent afterwards.
     */
    @Override
    public void onStop() {
        super.onStop();
        if(this.targetView != null) {
            if(this.backgroundDrawable == null) {
                if(this.highlight) {
                    if(this.targetView.getText() instanceof Spannable) {
                        Spannable text = (Spannable)this.targetView.getText();
                        if(text != null) {
                            // Only CopyBackgroundColorSpan instances are collected, so other
                            // background spans already in the text stay.
                            WordsCopyDialog.CopyBackgroundColorSpan[] spans = text.getSpans(0, text.length(), WordsCopyDialog.CopyBackgroundColorSpan.class);
                            if(spans != null && spans.length > 0) {
                                for(int i = spans.length - 1; i >= 0; --i) {
                                    text.removeSpan(spans[i]);
                                }
                            }
                        }
                    }
                } else if(this.highlightColor == -1) {
                    this.targetView.setBackgroundColor(this.getResources().getColor(android.R.color.transparent));
                } else {
                    this.targetView.setBackgroundColor(this.getResources().getColor(this.highlightColor));
                }
            } else {
                this.targetView.setBackgroundDrawable(this.backgroundDrawable);
            }
        }


    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = this.getDialog().getWindow();
        if(window != null) {
            WindowManager.LayoutParams attributes = window.getAttributes();
            // If dp2px gives 120 px for 40 dp, a 1080 px wide screen yields an 840 px wide dialog.
            attributes.width = DeviceUtils.getScreenSize((Context) this.getActivity()).x - DeviceUtils.dp2px(this.context, 40.0F) * 2;
            window.setAttributes(attributes);
        }


    }

    public void setTargetView(TextView targetView) {
        this.targetView = targetView;
    }

    public static void showWithDrawables(TextView textView, FragmentManager manager, @NonNull Drawable restoreDrawable, @NonNull Drawable selectedDrawable) {
        // The text is captured before the background changes; the target and restore drawable are
        // assigned after show() and read later in onStop.
        WordsCopyDialog dialog = newInstance(textView.getText());
        dialog.show(manager, "wordsCopyDialog");

        dialog.setTargetView(textView);
        dialog.backgroundDrawable = restoreDrawable;
        MyLinkMovementMethod.getInstance().setActive(true);
        textView.setBackgroundDrawable(selectedDrawable);
    }

    public static void show(TextView textView, FragmentManager manager, Resources resources, boolean highlight, int highlightColor) {
        showWithColors(textView, manager, resources, highlight, highlightColor);
    }

    public static void show(TextView textView, FragmentManager manager, Resources resources, boolean highlight, int highlightColor, OnItemClickListener listener) {
        // The listener is attached to the instance that showWithColors returns.
        showWithColors(textView, manager, resources, highlight, highlightColor).itemClickListener = listener;
    }

    /**
     * Returns the shown dialog so callers can add further settings such as the report listener.
     */
    public static WordsCopyDialog showWithColors(TextView textView, FragmentManager manager, Resources resources, boolean highlight, int highlightColor) {
        WordsCopyDialog dialog = newInstance(textView.getText());
        dialog.show(manager, "wordsCopyDialog");
        dialog.setTargetView(textView);
        MyLinkMovementMethod.getInstance().setActive(true);
        dialog.setHighlight(highlight);
        dialog.setHighlightColor(highlightColor);
        if(highlight) {
            WordsCopyDialog.CopyBackgroundColorSpan span = new WordsCopyDialog.CopyBackgroundColorSpan(resources.getColor(R.color.word_copy_selected));
            // Wraps the current text and covers it from 0 to its length with one span in
            // word_copy_selected.
            SpannableString text = new SpannableString(textView.getText());
            text.setSpan(span, 0, text.length(), 33);
            // SPANNABLE keeps getText() a Spannable, which the instanceof check in onStop needs
            // before it can strip the span.
            textView.setText(text, TextView.BufferType.SPANNABLE);
        } else {
            textView.setBackgroundColor(resources.getColor(R.color.word_copy_selected));
        }
        return dialog;
    }

    /**
     * A private subtype, so onStop can find and remove only the spans this dialog added.
     */
    private static class CopyBackgroundColorSpan extends BackgroundColorSpan
    {
        public CopyBackgroundColorSpan(int color) {
            super(color);
        }
    }
}
