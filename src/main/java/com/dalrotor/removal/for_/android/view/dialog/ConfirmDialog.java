/*
 * Yes/no dialog whose content depends on a type code given to the constructor. onCreate inflates
 * the confirm layout and, for type 1 only, sets the message, icon, app name and cancel label;
 * other types keep the layout's defaults. Both buttons report to the ConfirmListener and then
 * dismiss.
 */
package com.dalrotor.removal.for_.android.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrotor.removal.for_.android.R;
import com.dalrotor.removal.for_.android.view.ButtonFillet;

public class ConfirmDialog extends Dialog implements View.OnClickListener {
    public interface ConfirmListener{
        void clickOK();
        void clickCancel();
    }

    private ConfirmListener listener;
    /**
     * Type code chosen by the caller; only 1 has content set in onCreate.
     */
    private int dialogType;
    private Context context;

    public ConfirmDialog(Context context,int type) {
        super(context, R.style.FullHeightDialog);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.context=context;
        this.dialogType=type;
    }

    @Override
    public void onClick(View v) {
        // setListener must be called before either button is clicked. Each button runs its
        // callback first and dismisses afterwards.
        switch (v.getId()){
            case R.id.cancel_btn:
                listener.clickCancel();
                dismiss();
                break;
            case R.id.confirm_btn:
                listener.clickOK();
                dismiss();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_confirm);
        ButtonFillet cancelBtn=(ButtonFillet)findViewById(R.id.cancel_btn);
        cancelBtn.setOnClickListener(this);
        findViewById(R.id.confirm_btn).setOnClickListener(this);
        TextView messageText=(TextView)findViewById(R.id.message_text);

        ImageView appIcon=(ImageView)findViewById(R.id.confirm_app_icon);
        TextView appName=(TextView)findViewById(R.id.confirm_app_name);

        // Type 1 shows the monitoring prompt with a fixed icon and a literal app name, and
        // relabels the cancel button with the confirm_cancel string.
        switch (dialogType) {
            case 1:
                messageText.setText(context.getResources().getString(R.string.start_monitor));
                appIcon.setImageResource(R.drawable.icon_network);
                appName.setText("Network Master");
                cancelBtn.setText(context.getResources().getString(R.string.confirm_cancel));
                break;
        }
    }
    public void setListener(ConfirmListener listener){
        this.listener=listener;
    }
}
