/*
 * Update prompt that also serves as the UpdateManager's dialog through getDialog().
 * setUpdateManager must be called before show(), since onCreate reads the UpdateInfo from it to
 * set the title, the description and the forced-update layout. Clicks start, ignore or cancel the
 * update. A non-Play Store update switches to the progress view, which setDownloadProgress then
 * drives.
 */
package com.dalrotor.removal.for_.android.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fentedex.sdk.update.UpdateInfo;
import com.fentedex.sdk.update.UpdateManager;
import com.fentedex.util.EventLogger2;
import com.dalrotor.removal.for_.android.ApplicationEx;
import com.dalrotor.removal.for_.android.R;
import com.dalrotor.removal.for_.android.view.ButtonFillet;

public class UpdateDialog extends Dialog implements View.OnClickListener, UpdateManager.UpdateDialogProvider{

    private UpdateManager updateManager;
    private UpdateInfo updateInfo;
    private Context context;
    private ProgressBar progressBar;
    public UpdateDialog(Context context) {
        super(context, R.style.FullHeightDialog);
        this.context = context;
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    @Override
    public Dialog getDialog() {
        return this;
    }
    /**
     * Last mode set; 0 until setUpdateMode is called.
     */
    private int updateMode = 0;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.update_confirm_btn:
                // Play Store updates are counted as 1 and close the dialog. Other updates are
                // counted as 2 and stay open in mode 2 to show download progress. With null info
                // the update still starts, but the dialog stays as it is.
                if (updateManager != null) {
                    updateManager.update();
                    if (updateInfo != null) {
                        if(updateInfo.isGooglePlay()){
                            EventLogger2.countUpdateVersion(1);
                            dismiss();
                        }else{
                            EventLogger2.countUpdateVersion(2);
                            setUpdateMode(2);
                        }
                    }
                }
                break;
            case R.id.confirm_ignore_btn: {
                if (updateInfo != null) {
                    // On a forced update this button ends the process with System.exit(0);
                    // otherwise it closes the dialog. With no update info the click does nothing.
                    if (updateInfo.isForceUpdate()) {
                        System.exit(0);
                    } else {
                        dismiss();
                    }
                }
            }
            break;
            case R.id.cancel_btn:
                if (updateManager != null) {
                    updateManager.cancelUpdate();
                }
                // Counted as 3 even when no update manager is set.
                EventLogger2.countUpdateVersion(3);
                dismiss();
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_update);
        View updateConfirm = findViewById(R.id.update_confirm_btn);
        updateConfirm.setOnClickListener(this);
        View confirmIgnore = findViewById(R.id.confirm_ignore_btn);
        confirmIgnore.setOnClickListener(this);
        View cancelbtn = findViewById(R.id.cancel_btn);
        cancelbtn.setOnClickListener(this);
        progressBar = (ProgressBar) findViewById(R.id.update_progress);

        if (updateManager != null) {
            updateInfo = updateManager.getUpdateInfo();
            if (updateInfo != null) {
                if (updateInfo.getDescription() != null) {
                    ((TextView) findViewById(R.id.discription)).setText(updateInfo.getDescription());
                }
                if (updateInfo.getTitle() != null) {
                    ((TextView) findViewById(R.id.update_title)).setText(updateInfo.getTitle());
                }
                // Forced update: the ignore button is relabelled with the update string, and
                // cancel is hidden but keeps its space. setCancelable(false) stops Back from
                // dismissing the dialog.
                if (updateInfo.isForceUpdate()) {
                    ButtonFillet buttonFillet = (ButtonFillet) findViewById(R.id.confirm_ignore_btn);
                    buttonFillet.setText(ApplicationEx.getInstance().getText(R.string.update));
                    cancelbtn.setVisibility(android.view.View.INVISIBLE);
                    setCancelable(false);
                }
            }
        }
    }

    /**
     * Needs onCreate to have run, since progressBar is assigned there.
     */
    public void setDownloadProgress(int progress){
        progressBar.setProgress(progress);
    }

    public void setUpdateManager(UpdateManager updateManager) {
        this.updateManager = updateManager;
    }
    /**
     * Needs the layout to be inflated. Modes 1 and 2 both swap the button box for the progress
     * box; any other value is only stored.
     */
    public void setUpdateMode(int updateMode){
        this.updateMode =updateMode;
        switch (updateMode){
            case 1:
                findViewById(R.id.update_confirm_btn_box).setVisibility(View.GONE);
                findViewById(R.id.progress_box).setVisibility(View.VISIBLE);
                break;
            case 2:{
                findViewById(R.id.update_confirm_btn_box).setVisibility(View.GONE);
                findViewById(R.id.progress_box).setVisibility(View.VISIBLE);
                break;
            }
        }
    }

}
