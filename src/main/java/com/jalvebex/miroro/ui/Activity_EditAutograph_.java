/*
 * Subclass of Activity_EditAutograph that fills its view fields and its mTextBefore extra, then
 * hands control to the parent's initViews and submitAutograph. onCreate swaps in this instance's
 * OnViewChangedNotifier, registers itself, injects extras, runs the parent onCreate and restores
 * the previous notifier. The setContentView call then notifies, so onViewChanged binds the title,
 * back icon and input fields and wires the submit click before initViews runs. IntentBuilder_
 * builds the launching Intent and stores the text under the same key that injectExtras_ reads.
 */
package com.jalvebex.miroro.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvebex.miroro.R;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class Activity_EditAutograph_ extends Activity_EditAutograph implements HasViews, OnViewChangedListener
{

    /** HasViews asks for the plain View form; the Activity's own lookup does the work. */
    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The global notifier is swapped so the registration in init_ goes to this instance's
        // notifier; the previous one is put back once the parent onCreate returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Extras are injected before the parent onCreate, so mTextBefore is already set when the
        // parent code runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout last fires notifyViewChanged, which runs onViewChanged and therefore
        // initViews after the fields are bound.
        setContentView(R.layout.activity_edit_autograph);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView form notifies after the content is set, so view fields are rebound
        // whenever the content is replaced.
        onViewChangedNotifier_.notifyViewChanged((HasViews) this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged((HasViews) this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged((HasViews) this);
    }

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    @Override
    public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
        // Only below API level 5 is the back key handled here: a first press (repeat count 0)
        // calls onBackPressed and held repeats are ignored, while every key still reaches the
        // parent handler.
        if ((SdkVersionHelper.getSdkInt()< 5)) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    if (event.getRepeatCount() == 0) {
                        onBackPressed();
                    }
                    break;
                default:
                    break;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        titleName = (TextView) hasViews.findViewById(R.id.tittle_name);
        backIcon = (ImageView) hasViews.findViewById(R.id.back_icon);
        signatureInput = (EditText) hasViews.findViewById(R.id.et_edit_autograph_input);
        // The submit view is looked up locally and gets a click listener only if the layout has
        // that id; otherwise no listener is set.
        View view_submit = hasViews.findViewById(R.id.tv_edit_autograph_submit);
        if (view_submit!= null) {
            view_submit.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    Activity_EditAutograph_.this.submitAutograph();
                }
            });
        }
        // initViews runs after all three fields are assigned; any of them is null if its id is
        // absent from the layout.
        initViews();
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            // The field is overwritten only when the key is present, so an Intent without it keeps
            // the current value.
            if (extras_.containsKey("mTextBefore")) {
                this.mTextBefore = extras_.getString("mTextBefore");
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reading extras here lets a replacement Intent update mTextBefore.
        injectExtras_();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<IntentBuilder_>
    {

        private Fragment fragment_;

        public IntentBuilder_(Context context) {
            super(context, Activity_EditAutograph_.class);
        }

        @Override
        public void startForResult(int requestCode) {
            if (fragment_!= null) {
                fragment_.startActivityForResult(intent, requestCode);
            } else {
                if ((context instanceof Activity)) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
        }

        public IntentBuilder_ setTextBefore(String textBefore) {
            // Uses the key injectExtras_ reads, so the value lands in mTextBefore of the started
            // activity.
            return ((IntentBuilder_) super.extra("mTextBefore", textBefore));
        }

    }

}
