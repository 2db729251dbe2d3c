/*
 * A two-button confirmation that reports its result through OkCancelListener: clickOk or
 * clickCancel runs, then the dialog dismisses itself. The back key is overridden, so the buttons
 * are the only way to close it.
 */
package com.dalrotor.removal.for_.android.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.dalrotor.removal.for_.android.R;

public class OkCancelDialog extends Dialog implements View.OnClickListener {

    private OkCancelListener listener;

    public OkCancelDialog(Context context) {
        // Uses the default dialog theme, unlike the other dialogs here, with the window background
        // made transparent.
        super(context);
        this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    @Override
    public void onBackPressed() {
        // Back press is ignored; the dialog closes only through its buttons.
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_ok_cancel);

        findViewById(R.id.btn_no).setOnClickListener(this);
        findViewById(R.id.btn_ok).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_no:
                // The listener is called before dismiss, so the caller acts while the dialog is
                // still showing; the call is skipped when no listener is set.
                if (listener != null) {
                    listener.clickCancel();
                }
                dismiss();
                break;
            case R.id.btn_ok:
                if (listener != null) {
                    listener.clickOk();
                }
                dismiss();
            default:
                break;
        }
    }

    public void setListener(OkCancelListener listener) {
        this.listener = listener;
    }

    public interface OkCancelListener {
        public void clickOk();
        public void clickCancel();
    }
}
