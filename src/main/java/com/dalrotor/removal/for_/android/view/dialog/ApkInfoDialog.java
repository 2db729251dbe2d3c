/*
 * Shows details of one APK file (icon, name, update date, path and install state) and offers
 * cleaning, installing and sharing it. The constructor stores the node and the activity. onCreate,
 * which runs when the dialog is first shown, reads every label from the node's AppInfo2 content,
 * so the node must be non-null by then. onClick routes four views: confirm hands the node to the
 * optional ApkCleanListener, the install label opens the system installer, and the share view
 * posts a store link.
 */
package com.dalrotor.removal.for_.android.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentedex.util.DateUtils;
import com.fentedex.util.ViewUtils;
import com.fentedex.util.EventLogger2;
import com.fentedex.util.share.GooglePlayUtil;
import com.fentedex.util.share.ShareUtil;
import com.fentedex.util.fontIcon.FontIconDrawable;
import com.dalrotor.removal.for_.android.R;
import com.dalrotor.removal.for_.android.model.bean.AppInfo2;
import com.dalrotor.removal.for_.android.model.holder.ContentNode;

import java.io.File;

public class ApkInfoDialog extends Dialog implements View.OnClickListener {

    /**
     * Formats the date and inflates the font icons in onCreate, and is the context used for
     * sharing; it is the same object passed to the Dialog superclass.
     */
    private Activity activity;

    /**
     * Callback for the confirm button; the dialog itself deletes nothing and only passes the node
     * on.
     */
    public interface ApkCleanListener {
        void onCleanApk(ContentNode<AppInfo2> apkItem);
    }

    private ApkCleanListener listener;
    /**
     * Node whose AppInfo2 content supplies every value shown; it is fixed at construction and
     * handed unchanged to the listener.
     */
    private ContentNode<AppInfo2> apkItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_apk_info);

        ((ImageView) findViewById(R.id.apk_icon)).setImageDrawable(ViewUtils.getApkIcon(getContext(),
                apkItem.getContent().getApkPath()));

        // The last update time is a long value that DateUtils turns into text, which is then
        // placed into the application_manager_date format string.
        TextView appDate = (TextView) findViewById(R.id.app_date);
        appDate.setText(getContext().getString(
                R.string.application_manager_date,
                DateUtils.getDateStringFromLong(apkItem.getContent()
                        .getLastUpdateTime(),activity)));

        ((TextView) findViewById(R.id.app_name)).setText(apkItem.getContent().getName());

        TextView pathText = (TextView) findViewById(R.id.app_path);
        pathText.setText(getContext().getString(R.string.application_manager_location,
                apkItem.getContent().getApkPath()));

        TextView installText = (TextView) findViewById(R.id.can_install);
        // Any exception while inflating the font icon is swallowed, so the image keeps what the
        // layout gives it and the dialog still opens.
        try {
            ((ImageView) findViewById(R.id.apk_install_icon)).setBackgroundDrawable(FontIconDrawable.inflate(activity,
                    R.xml.ic_apk_install));
        } catch (Exception e) {
        }

        // Only the label text depends on the installed flag; the click listener below is attached
        // in both cases, so tapping it starts the installer even for an installed package.
        if (apkItem.getContent().isInstalled()) {
            installText.setText(R.string.application_manager_installed);
        } else {
            installText.setText(R.string.application_manager_not_installed);

        }
        installText.setOnClickListener(this);

        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.btn_confirm).setOnClickListener(this);
        findViewById(R.id.share_apk).setOnClickListener(this);
        try {
            ((ImageView) findViewById(R.id.apk_share)).setBackgroundDrawable(FontIconDrawable.inflate(activity,
                    R.xml.ic_apk_share));
        } catch (Exception e) {
        }

    }

    public ApkInfoDialog(Activity activity, ContentNode<AppInfo2> apkItem) {
        super(activity, R.style.alert_dialog_style);
        // A transparent window background leaves only the layout's own drawing visible.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.apkItem = apkItem;
        this.activity = activity;

    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                dismiss();
                break;
            case R.id.btn_confirm:
                // Confirm works without a listener too; the dialog then just closes.
                if (listener != null) {
                    listener.onCleanApk(apkItem);
                }
                dismiss();
                break;
            case R.id.can_install:
                // ACTION_VIEW with a file URI and the APK MIME type asks the system to open the
                // file in the package installer; the dialog closes right after starting it.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(new File(apkItem.getContent().getApkPath())),
                        "application/vnd.android.package-archive");
                getContext().startActivity(intent);
                dismiss();
                break;
            case R.id.share_apk:
                EventLogger2.logEvent("Share(apk)");
                // fall back to the store front page when no store link can be built
                Uri googleUri = GooglePlayUtil.getGooglePlay(apkItem
                        .getContent().getPackageName());
                // A null result for the first name is retried with getPkgName, so the generic
                // store URL below is shared only when both lookups give null.
                if (googleUri == null) {
                    googleUri = GooglePlayUtil.getGooglePlay(apkItem.getContent().getPkgName());
                }
                if (googleUri != null)
                    ShareUtil.shareInfo2Friends(googleUri.toString(), activity);
                else
                    ShareUtil.shareInfo2Friends("https://play.google.com/", activity);
                // Unlike the other actions, sharing leaves the dialog open.
                break;
            default:
                break;
        }
    }

    /**
     * Must be set before confirm is pressed for the node to be delivered; it may be set before or
     * after show.
     */
    public void setListener(ApkCleanListener listener) {
        this.listener = listener;
    }

}
