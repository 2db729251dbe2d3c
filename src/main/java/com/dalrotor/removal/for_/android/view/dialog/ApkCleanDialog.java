/*
 * Confirmation dialog that shows how many APK entries are selected. Pressing clean hands the same
 * list it was built with to an ApkCleanListener, then closes the dialog; cancel only closes it.
 * The listener is optional and can be set any time before the button is pressed.
 */
package com.dalrotor.removal.for_.android.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dalrotor.removal.for_.android.R;
import com.dalrotor.removal.for_.android.model.bean.AppInfo2;
import com.dalrotor.removal.for_.android.model.holder.ContentNode;

import java.util.List;

public class ApkCleanDialog extends Dialog implements android.view.View.OnClickListener {

    /**
     * Held by reference and passed unchanged to the listener; its size sets the count text in
     * onCreate.
     */
    private List<ContentNode<AppInfo2>> apks;

    Context context;

    TextView countView;

    public interface ApkCleanListener {
        public void onCleanApks(List<ContentNode<AppInfo2>> apks);
    }

    private ApkCleanListener listener;

    TextView titleView;

    TextView subtitleView;

    public ApkCleanDialog(Context context, List<ContentNode<AppInfo2>> apks) {
        super(context, R.style.dialog_style);
        // Transparent window background so only the layout's own shape shows.
        this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.apks = apks;
        this.context = context;

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_clean:
                if (listener != null) {
                    // The listener runs before dismiss, while the dialog is still showing.
                    listener.onCleanApks(apks);
                }
                dismiss();
                break;
            case R.id.btn_cancel:
                dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_clean);


        titleView = (TextView) findViewById(R.id.title);
        subtitleView = (TextView) findViewById(R.id.subtitle);
        countView = (TextView) findViewById(R.id.count);
        // The count is written once here, so later changes to the list size do not update it.
        countView.setText(getContext().getString(R.string.apk_dialog_count, apks.size()));
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.btn_clean).setOnClickListener(this);
    }

    public void setListener(ApkCleanListener listener) {
        this.listener = listener;
    }

}
