/*
 * Confirms moving one app back to phone storage, with the app name inserted into the message. The
 * move-to-phone string serves as both the title and the OK label. On OK, onClick passes the
 * constructor's model to RestoreListener and then closes; cancel only closes.
 */
package com.dalrotor.removal.for_.android.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dalrotor.removal.for_.android.R;
import com.dalrotor.removal.for_.android.model.bean.AppInfo2;
import com.dalrotor.removal.for_.android.view.ButtonFillet;

public class RestoreAppDialog  extends Dialog implements
        android.view.View.OnClickListener {

    private RestoreListener listener;
    private AppInfo2 model;
    private Context context;

    public RestoreAppDialog(Context context, AppInfo2 model) {
        super(context, R.style.CommonDialogTheme);
        this.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);
        this.model = model;
        this.context = context;
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                dismiss();
                break;
            case R.id.btn_ok:
                if (listener != null) {
                    // The listener is optional; dismiss runs whether or not it is set.
                    listener.onAppRestore(model);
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
        setContentView(R.layout.dialog_restore);
        ((TextView) findViewById(R.id.title)).setText(R.string.move_to_phone);
        ((TextView) findViewById(R.id.message)).setText(getContext()
                .getString(R.string.are_you_sure_move_to_phone, model.getName()));

        findViewById(R.id.btn_cancel).setOnClickListener(this);
        ButtonFillet btnFillet = (ButtonFillet) findViewById(R.id.btn_ok);
        // The label is set in code so the OK button always matches the title, whatever text the
        // layout holds.
        btnFillet.setText(getContext().getResources().getString(R.string.move_to_phone));
        btnFillet.setOnClickListener(this);

    }

    public void setListener(RestoreListener listener) {
        this.listener = listener;
    }

    public interface RestoreListener {
        public void onAppRestore(AppInfo2 model);
    }

}
