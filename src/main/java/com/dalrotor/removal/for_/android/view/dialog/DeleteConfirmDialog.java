/*
 * Delete confirmation dialog with a "don't ask again" checkbox whose state the code toggles by
 * hand. Confirm dismisses the dialog, calls the DeleteListener and, if the box is checked, writes
 * false to the global dialog_is_ask_again preference. Without a listener, the confirm button does
 * nothing at all.
 */
package com.dalrotor.removal.for_.android.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.dalrotor.removal.for_.android.ApplicationEx;
import com.dalrotor.removal.for_.android.R;

public class DeleteConfirmDialog extends Dialog implements View.OnClickListener {

    private DeleteListener deleteListener;
    private CheckBox checkBox;

    public DeleteConfirmDialog(Context context) {
        super(context, R.style.GeneralDialog);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_cancel:
                dismiss();
                break;
            // The whole row takes the taps while the checkbox itself is not clickable, so the
            // checked state and its drawable are switched together here to stay in step.
            case R.id.checkbox_layout:
                if (checkBox.isChecked()) {
                    checkBox.setButtonDrawable(R.drawable.check_off);
                    checkBox.setChecked(false);
                } else {
                    checkBox.setButtonDrawable(R.drawable.check_on);
                    checkBox.setChecked(true);
                }
                break;

            case R.id.btn_confirm:
                if (deleteListener != null) {
                    // The dialog is dismissed before onDelete runs, and the preference is written
                    // only after the callback returns.
                    dismiss();
                    deleteListener.onDelete();
                    if (checkBox.isChecked()) {
                        // commit() writes the preference synchronously on the calling thread.
                        ApplicationEx.getInstance().getGlobalSettingPreference().edit().putBoolean("dialog_is_ask_again", false).commit();
                    }
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_delete_confirm);

        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.btn_confirm).setOnClickListener(this);
        checkBox = (CheckBox) findViewById(R.id.checkbox);
        ((LinearLayout) findViewById(R.id.checkbox_layout)).setOnClickListener(this);


        // Starts unchecked with the matching drawable; setClickable(false) sends taps to the row
        // handler instead.
        checkBox.setButtonDrawable(R.drawable.check_off);
        checkBox.setChecked(false);
        checkBox.setClickable(false);

    }


    public void setListener(DeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    public interface DeleteListener {
        void onDelete();
    }
}
