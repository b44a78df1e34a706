/*
 * Hosts a dialog in its own activity so that it can be shown from any Context. A caller first
 * stores a builder with setDialogBuilder and then calls start; onCreate reads the shared static
 * reference, builds and shows the dialog on this activity, and dismissing the dialog finishes the
 * activity. The reference is weak, so if nothing else holds the builder it can be collected before
 * onCreate runs, and the activity then just closes.
 */
package tv.miroro.record.customview.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.facebook.common.internal.Preconditions;

import java.lang.ref.WeakReference;

import tv.miroro.record.ui.base.BaseAppCompatActivity;

/**
 * 承接dialog的activity
 */
public class AlertDialogActivity extends BaseAppCompatActivity {
    public static WeakReference<AlertDialogBuilder.DialogBuilder> dialogBuilderRef = null;
    private AlertDialog dialog;

    public static void setDialogBuilder(AlertDialogBuilder.DialogBuilder dialogBuilder) {
        dialogBuilderRef = new WeakReference<>(dialogBuilder);
    }


    public static void start(@NonNull Context context) {
        Preconditions.checkNotNull(context);
        // Throws when setDialogBuilder was never called or a finished instance cleared the
        // reference; a reference whose builder has been collected still passes this check.
        Preconditions.checkNotNull(dialogBuilderRef, "call alert first");

        Intent i = new Intent(context, AlertDialogActivity.class);
        // Needed when context is not an Activity, such as an application or service context.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (dialogBuilderRef != null && dialogBuilderRef.get() != null) {
            dialog = dialogBuilderRef.get().build(this).show();
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    finish();
                }
            });
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The builder is used for one showing only. The next start() needs another
        // setDialogBuilder(). A screen rebuilt (a rotation) keeps it for its new onCreate.
        if (isFinishing()) {
            dialogBuilderRef = null;
        }
        dialog = null;
    }
}
