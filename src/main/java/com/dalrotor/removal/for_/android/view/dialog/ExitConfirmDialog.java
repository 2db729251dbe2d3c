/*
 * Small dialog asking whether to leave a scan. The cancel button is relabelled as exit and calls
 * onExit; the confirm button is relabelled as continue scanning and calls onContinue; either one
 * then dismisses. It reuses the dialog_action_small_app layout with its own message.
 */
package com.dalrotor.removal.for_.android.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dalrotor.removal.for_.android.R;
import com.dalrotor.removal.for_.android.view.ButtonFillet;

public class ExitConfirmDialog extends Dialog implements View.OnClickListener {

    private ExitListener exitListener;
    Context context;

    public ExitConfirmDialog(Context context) {
        super(context, R.style.GeneralDialog);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Cancel means exit here, not a plain dismissal: the listener's onExit runs before the
            // dialog closes.
            case R.id.btn_cancel:
                if (exitListener != null)
                    exitListener.onExit();
                dismiss();
                break;

            case R.id.btn_confirm:
                if (exitListener != null)
                    exitListener.onContinue();
                dismiss();
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These texts overwrite the layout's defaults so the shared layout reads as an exit
        // prompt.
        setContentView(R.layout.dialog_action_small_app);
        ((TextView) findViewById(R.id.content)).setText(R.string.exit_confirm_msg);
        ((ButtonFillet) findViewById(R.id.btn_cancel)).setText(getContext().getResources().getString(R.string.exit));
        ((ButtonFillet) findViewById(R.id.btn_confirm)).setText(getContext().getResources().getString(R.string.continue_scanning));
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.btn_confirm).setOnClickListener(this);
    }

    public void setListener(ExitListener exitListener) {
        this.exitListener = exitListener;
    }

    public interface ExitListener {
        void onExit();

        void onContinue();
    }
}
