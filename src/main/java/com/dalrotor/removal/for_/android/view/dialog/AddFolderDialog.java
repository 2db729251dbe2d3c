/*
 * Confirmation dialog that shows a folder name, with a title and tip built around a folder-type
 * label, and on confirm hands that name to a FolderListener before closing. Callers set the
 * listener with setListener and the folder type with setFolder before show(), because onCreate
 * reads isSecondaryFolder once when it builds the texts. The cancel button only dismisses.
 */
package com.dalrotor.removal.for_.android.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dalrotor.removal.for_.android.R;

import java.util.Locale;

public class AddFolderDialog extends Dialog implements View.OnClickListener {

    /**
     * Chooses which label fills the title and tip templates; the default false selects the
     * custom-folder label.
     */
    private boolean isSecondaryFolder;
    private String folderName;
    private FolderListener listener;
    private Context context;

    public AddFolderDialog(Context ctx, String folderName) {
        super(ctx, R.style.GeneralDialog);
        this.context = ctx;
        this.folderName = folderName;
        // A transparent window background lets the layout's own shape show through instead of the
        // theme's window frame.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_cancel:
                dismiss();
                break;

            case R.id.btn_confirm:
                if (listener != null) {
                    // The listener is optional; without one, confirm only closes the dialog.
                    listener.onAddCustomFolder(folderName);
                }
                dismiss();
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_delete_folder);

        ((TextView) findViewById(R.id.folder_name)).setText(folderName);

        String title = "";
        String content = "";

        // The secondary-folder label is lowercased with Locale.ENGLISH, so its casing does not
        // follow the device locale, while the custom label is used as is. Either label fills the
        // single placeholder of both the add_folder and add_folder_tip templates.
        if (isSecondaryFolder) {
            title = String.format(context.getString(R.string.add_folder), context.getString(R.string.secondary_folder).toLowerCase(Locale.ENGLISH));
            content = String.format(context.getString(R.string.add_folder_tip), context.getString(R.string.secondary_folder).toLowerCase(Locale.ENGLISH));
        } else {
            title = String.format(context.getString(R.string.add_folder), context.getString(R.string.custom_folder));
            content = String.format(context.getString(R.string.add_folder_tip), context.getString(R.string.custom_folder));
        }

        ((TextView) findViewById(R.id.txt_title)).setText(title);

        ((TextView) findViewById(R.id.description)).setText(content);

        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.btn_confirm).setOnClickListener(this);
    }

    /**
     * Takes effect only if called before the first show, because later calls do not rebuild texts
     * already set in onCreate.
     */
    public void setFolder(boolean svfolder) {
        this.isSecondaryFolder = svfolder;
    }

    public void setListener(FolderListener listener) {
        this.listener = listener;
    }

    public interface FolderListener {
        void onAddCustomFolder(String folderName);
    }

}
