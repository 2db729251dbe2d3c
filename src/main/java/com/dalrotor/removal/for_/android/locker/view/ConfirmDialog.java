package com.dalrotor.removal.for_.android.locker.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.dalrotor.removal.for_.android.R;

/**
 * Asks the user to grant the permissions app lock needs; OK and Cancel go to the listener.
 */
public class ConfirmDialog extends Dialog implements View.OnClickListener {

    private ConfirmDialogListener listener;

    public ConfirmDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.locker_confirm_dialog);
        findViewById(R.id.locker_confirm_ok).setOnClickListener(this);
        findViewById(R.id.locker_confirm_cancel).setOnClickListener(this);
    }

    public void setListener(ConfirmDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            if (v.getId() == R.id.locker_confirm_ok) {
                listener.clickOk();
            } else {
                listener.clickCancel();
            }
        }
        dismiss();
    }

    public interface ConfirmDialogListener {
        void clickOk();

        void clickCancel();
    }
}
