/*
 * Contract for setting and reading a dialog's integer display status.
 */
package tv.miroro.record.common.widget.dialog;

public interface DialogListener {
    void showStatus(int status);

    int status();
}
