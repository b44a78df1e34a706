package tv.miroro.record.customview.dialog;

import android.app.AlertDialog;
import android.content.Context;

/**
 * The record screens' alert dialogs: the system AlertDialog.Builder, made through create.
 */
public class AlertDialogBuilder extends AlertDialog.Builder {

    public AlertDialogBuilder(Context context) {
        super(context);
    }

    public static AlertDialogBuilder create(Context context) {
        return new AlertDialogBuilder(context);
    }

    /**
     * Makes the dialog that AlertDialogActivity shows, in that activity.
     */
    public interface DialogBuilder {
        AlertDialog.Builder build(Context context);
    }
}
