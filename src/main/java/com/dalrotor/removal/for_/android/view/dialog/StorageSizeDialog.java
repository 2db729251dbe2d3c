/*
 * Shows a given size with its unit and the share of device storage already used, with one button
 * that closes the dialog. The size comes from the constructor, while total and used storage are
 * read fresh from AppUtils2 each time onCreate runs.
 */
package com.dalrotor.removal.for_.android.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fentedex.util.AppUtils2;
import com.fentedex.util.SizeFormatter;
import com.dalrotor.removal.for_.android.R;
import com.dalrotor.removal.for_.android.view.ButtonFillet;

public class StorageSizeDialog extends Dialog implements View.OnClickListener {

    /**
     * Size passed in by the caller and formatted by SizeFormatter; it is separate from the used
     * storage read in onCreate.
     */
    private long size = 0;

    Context context;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_show_storage_size);

        AppUtils2 appUtils = new AppUtils2(context);
        appUtils.setTotalAndUsedSize();
        // For example, 30 used out of 120 total gives 0.25, shown as 25%; multiplying by 1.0
        // forces floating-point division so the share is not truncated to 0.
        long totalSize = appUtils.totalSize;
        long usedSize = appUtils.usedSize;
        // used share of the storage, in percent
        int percent = (int) Math.round(usedSize / (totalSize * 1.0) * 100);

        TextView sizeText = (TextView) findViewById(R.id.size);
        TextView unitText = (TextView) findViewById(R.id.unit);
        sizeText.setText(SizeFormatter.formatSize(size));

        // A unit code of 2 shows the GB label, 3 shows the MB label, and any other code shows the
        // KB label.
        switch (SizeFormatter.getUnit(size)) {
            case 2:
                unitText.setText(R.string.photo_vault_delete_pic_gb);
                break;
            case 3:
                unitText.setText(R.string.photo_vault_delete_pic_mb);
                break;
            default:
                unitText.setText(R.string.photo_vault_delete_pic_kb);
                break;
        }
        TextView percentText = (TextView) findViewById(R.id.percent_note);
        percentText.setText(context.getString(R.string.storage_percentt_note, percent + "%"));
        ButtonFillet button = (ButtonFillet) findViewById(R.id.btn_confirm);
        button.setOnClickListener(this);

    }

    public StorageSizeDialog(Context context, long size) {
        super(context, R.style.alert_dialog_style);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.size = size;
        this.context = context;
    }

    /**
     * The confirm button is the only registered view, and it just closes the dialog.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm:
                dismiss();
                break;

            default:
                break;
        }
    }
}
