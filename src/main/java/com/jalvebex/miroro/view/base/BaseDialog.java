package com.jalvebex.miroro.view.base;

public abstract class BaseDialog extends android.support.v4.app.DialogFragment {
}
