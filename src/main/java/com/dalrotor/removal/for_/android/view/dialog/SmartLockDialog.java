/*
 * Dialog about the smart lock setting whose message and button labels depend on
 * BatteryUtil.getSmartLockStatusValue(). Confirm calls onOk and cancel calls onDisable, each
 * followed by dismiss. The back key is ignored, and the listener is optional.
 */
package com.dalrotor.removal.for_.android.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.fentedex.util.BatteryUtil;
import com.dalrotor.removal.for_.android.R;
import com.dalrotor.removal.for_.android.view.ButtonFillet;
import com.dalrotor.removal.for_.android.view.CustomTextView;

public class SmartLockDialog extends Dialog implements View.OnClickListener {

    private SmartLockListener listener;
    private Context context;
    public SmartLockDialog(Context context) {
        super(context, R.style.GeneralDialog);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.context=context;
    }

    /**
     * An empty override, so the back key neither cancels nor dismisses the dialog.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm:
                if (listener != null)
                    listener.onOk();
                dismiss();
                break;
            case R.id.btn_cancel:
                if (listener != null)
                    listener.onDisable();
                dismiss();
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_smart_lock);
        findViewById(R.id.btn_confirm).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        // The labels are set after the click listeners are attached, so the buttons still respond
        // if this block throws; an exception leaves whatever texts were set before it.
        try {
            ButtonFillet button = (ButtonFillet) findViewById(R.id.btn_cancel);
            ButtonFillet button1 = (ButtonFillet) findViewById(R.id.btn_confirm);
            CustomTextView custom = (CustomTextView) findViewById(R.id.content);
            // The status is read once per creation. True selects the enable-body cancel label, the
            // first message and the one-tap confirm label; false selects just-disable, the second
            // message and the close-body label.
            boolean value = BatteryUtil.getSmartLockStatusValue();
            if (value) {
                button.setText(context.getResources().getString(R.string.setting_autostart_enable_body));
                custom.setText(context.getResources().getString(R.string.smart_lock_massage));
            } else {
                button.setText(context.getResources().getString(R.string.just_disable_it));
                custom.setText(context.getResources().getString(R.string.smart_lock_massage2));

            }
            if (value) {
                button1.setText(context.getResources().getString(R.string.toggle_onetap));
            } else {
                button1.setText(context.getResources().getString(R.string.setting_autostart_close_body));
            }
        }catch (Exception e){

        }
    }
    public interface SmartLockListener {
        void onOk();

        void onDisable();
    }
    /**
     * Must be set before the user taps; with null, both buttons only dismiss.
     */
    public void setListener(SmartLockListener smartLockListener){
        this.listener=smartLockListener;
    }

}
