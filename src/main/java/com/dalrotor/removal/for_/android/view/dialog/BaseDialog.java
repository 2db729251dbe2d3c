package com.dalrotor.removal.for_.android.view.dialog;

import android.app.Dialog;
import android.content.Context;

/**
 * Common parent of the themed dialogs.
 */
public class BaseDialog extends Dialog {

    public BaseDialog(Context context, int theme) {
        super(context, theme);
    }
}
