/*
 * Displays read-only details of one installed app: its name, package, size, version and cached
 * icon, with a single dismiss button. The five-argument constructor stores the strings, and
 * onCreate formats them into the layout's text views and asks ImageLoader to load the icon file.
 * Built with the one-argument constructor, all four strings stay null.
 */
package com.dalrotor.removal.for_.android.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentedex.util.CachePaths;
import com.fentedex.util.ImageLoader;
import com.fentedex.util.ViewUtils;
import com.dalrotor.removal.for_.android.R;

import java.io.File;

public class AppInfoDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private String appName;
    private String packageName;
    private String size;
    private String version;


    public AppInfoDialog(Context context) {
        super(context, R.style.CommonDialogTheme);
        // A transparent window background means only the layout's own shape is visible.
        this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.context = context;
    }

    public AppInfoDialog(Context context, String appName, String packageName, String size, String version) {
        this(context);
        this.appName = appName;
        this.packageName = packageName;
        this.size = size;
        this.version = version;
    }


    @Override
    public void onClick(View v) {
        // Only the dismiss button is registered with this listener, so no other id reaches this
        // switch.
        switch (v.getId()) {
            case R.id.btn_dismiss:
                dismiss();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_app_detial);

        ((TextView) findViewById(R.id.txt_app_size)).setText(getContext().getString(R.string.app_size_ , size));
        ((TextView) findViewById(R.id.txt_app_version)).setText(getContext().getString(R.string.version_, version));
        ((TextView) findViewById(R.id.txt_pkg_name)).setText(getContext().getString(R.string.package_name_) + packageName);
        ((TextView) findViewById(R.id.txt_app_name)).setText(appName);

        ImageView imgView = (ImageView) findViewById(R.id.imgv_app_icon);
        // The icon path is the files directory, a separator, then the icon cache directory and the
        // package name joined directly. It is decoded at 40dp converted to pixels, and the default
        // system app icon resource is passed as the fallback.
        ImageLoader.getInstance().loadFileImage(context.getFilesDir()+ File.separator+ CachePaths.ICON_DIR+packageName, ViewUtils.dpToPx(context, 40),
                android.R.drawable.sym_def_app_icon, imgView);
        findViewById(R.id.btn_dismiss).setOnClickListener(this);
    }

}
