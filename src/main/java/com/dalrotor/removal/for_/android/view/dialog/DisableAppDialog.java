/*
 * Confirms an action on one AppInfo2 entry, showing how much memory or storage it frees. When OK
 * is tapped it hands the model back through DisableListener. onCreate picks the message from the
 * model's memory value and labels the OK button by whether the app is running. onClick passes back
 * the same model object that was given to the constructor.
 */
package com.dalrotor.removal.for_.android.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.View;
import android.widget.TextView;

import com.dalrotor.removal.for_.android.R;
import com.dalrotor.removal.for_.android.model.bean.AppInfo2;
import com.dalrotor.removal.for_.android.view.ButtonFillet;

public class DisableAppDialog extends Dialog implements View.OnClickListener {

    private DisableListener listener;
    private AppInfo2 model;
    private Context context;

    public DisableAppDialog(Context context, AppInfo2 model) {
        super(context, R.style.CommonDialogTheme);
        this.model = model;
        this.context = context;
        this.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                dismiss();
                break;
            case R.id.btn_ok:
                // The listener is optional; without one, OK just closes the dialog.
                if (listener != null) {
                    listener.onDisable(model);
                }
                dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_disable);
        ((TextView) findViewById(R.id.title)).setText(model.getName());
        TextView txtMsg = (TextView) findViewById(R.id.tv_msg);
        // A positive memory value is shown with the first message. Zero or a negative value falls
        // back to the storage size with the second message string.
        if (model.getMem() > 0) {
            txtMsg.setText(getContext().getString(
                    R.string.float_freezed, Formatter.formatFileSize(
                            getContext(), model.getMem())));
        } else {
            txtMsg.setText(getContext().getString(
                    R.string.float_freezed2, Formatter.formatFileSize(
                            getContext(), model.storageSize)));
        }
        findViewById(R.id.btn_cancel).setOnClickListener(this);

        ButtonFillet btnFillet = (ButtonFillet) findViewById(R.id.btn_ok);
        btnFillet.setOnClickListener(this);

        // Only the button text depends on the running state; the click path is the same, and the
        // listener receives the model either way.
        if (model.isRunning()) {
            btnFillet.setText(context.getResources().getString(
                    R.string.stop_run));
        } else {
            btnFillet.setText(context.getResources().getString(
                    R.string.enable));
        }
    }

    public void setListener(DisableListener listener) {
        this.listener = listener;
    }

    public interface DisableListener {
        public void onDisable(AppInfo2 model);
    }
}
