/*
 * Confirms deletion of a list of pictures and acts only once the user ticks a confirmation box.
 * The checkbox itself ignores taps; taps on the surrounding panel flip its checked state, its
 * drawable and the confirm button's colour together. Confirm then hands the same list to the
 * DeletePicListener and closes. While the box is unticked or no listener is set, it does nothing
 * and the dialog stays open. The title shows the picture count when the list is non-empty.
 */
package com.dalrotor.removal.for_.android.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrotor.removal.for_.android.R;
import com.dalrotor.removal.for_.android.model.holder.FileItem;
import com.dalrotor.removal.for_.android.view.ButtonFillet;

import java.util.List;

public class DeletePicDialog extends Dialog implements View.OnClickListener {

    public interface DeletePicListener {
        void onDeletePic(List<FileItem> pictures);
    }

    /**
     * Kept as given and passed back unchanged to the listener; its size feeds the title.
     */
    private List<FileItem> pictures;
    private CheckBox checkBox;
    Context context;

    private DeletePicListener listener;
    /**
     * Its colour mirrors the checkbox: the disable colour while unticked, the normal colour while
     * ticked.
     */
    ButtonFillet deleteButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_photo_vault_delete);
        deleteButton = (ButtonFillet) findViewById(R.id.btn_confirm);
        // Starts in the disabled colour to match the unticked box set up below.
        deleteButton.setClickable(false);
        deleteButton.setBackgroundColor(context.getResources().getColor(R.color.btn6_disable));
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.btn_confirm).setOnClickListener(this);
        TextView stView = (TextView) findViewById(R.id.dialog_note);
        stView.setText(R.string.photo_vault_delete_pic_panel_message);
        checkBox = (CheckBox) findViewById(R.id.photo_checked);
        ((LinearLayout) findViewById(R.id.delete_find_panel)).setOnClickListener(this);
        checkBox.setButtonDrawable(R.drawable.uncb);
        checkBox.setChecked(false);
        // Taps go to delete_find_panel instead, which keeps the box, its drawable and the button
        // colour in step.
        checkBox.setClickable(false);
        updateTitle();

    }

    public DeletePicDialog(Context context, List<FileItem> pictures) {
        super(context, R.style.alert_dialog_style);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.pictures = pictures;
        this.context = context;

    }

    private void updateTitle() {
        // With a null or empty list the title keeps the layout's own text.
        if (pictures == null || pictures.size() <= 0) {
            return;
        }
        TextView title = (TextView) findViewById(R.id.photo_delete_title);
        String t = context.getResources().getString(
                R.string.photo_vault_delete_pic_panel_title);

        // The count is formatted into the title resource, for example 3 pictures give
        // String.format(t, 3), and the result is parsed as HTML.
        title.setText(Html.fromHtml(String.format(t, pictures.size())));
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                dismiss();
                break;
            case R.id.btn_confirm:
                // deleting needs the confirmation box to be ticked
                if (listener != null && checkBox.isChecked()) {
                    listener.onDeletePic(pictures);
                    dismiss();
                }
                break;
            // Each tap toggles the state; the drawable and button colour change alongside
            // setChecked because the box is not clickable itself.
            case R.id.delete_find_panel:
                if (checkBox.isChecked()) {
                    checkBox.setButtonDrawable(R.drawable.uncb);
                    checkBox.setChecked(false);
                    deleteButton.setBackgroundColor(context.getResources()
                            .getColor(R.color.btn6_disable));
                } else {
                    checkBox.setButtonDrawable(R.drawable.ck);
                    checkBox.setChecked(true);
                    deleteButton.setBackgroundColor(context.getResources()
                            .getColor(R.color.btn6_normal));
                }
                break;

            default:
                break;
        }
    }

    public void setListener(DeletePicListener listener) {
        this.listener = listener;
    }

}
