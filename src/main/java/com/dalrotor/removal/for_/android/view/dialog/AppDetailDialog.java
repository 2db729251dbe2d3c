/*
 * Full-height detail dialog for one installed app. The constructor stores the app, the activity
 * and the uninstall and cache collaborators; onCreate fills in the icon, name, days since last
 * launch, package, version, update date and size lines. onClick handles the buttons: uninstall
 * hands the app to a new UninstallDialog, backup goes to the AppDetailListener, and the others
 * open system settings, share a Play Store link or toggle the path panel. Call setListener and
 * setAndroidOAndNoPermission before show(), since onCreate reads the flag and the uninstall button
 * only closes the dialog when no listener is set.
 */
package com.dalrotor.removal.for_.android.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.fentedex.util.DateUtils;
import com.fentedex.util.EventLogger;
import com.fentedex.util.EventLogger2;
import com.fentedex.util.SizeFormatter;
import com.fentedex.util.fontIcon.FontIconDrawable;
import com.fentedex.util.share.GooglePlayUtil;
import com.fentedex.util.share.ShareUtil;
import com.dalrotor.removal.for_.android.ApplicationEx;
import com.dalrotor.removal.for_.android.R;
import com.dalrotor.removal.for_.android.model.bean.AppInfo2;
import com.dalrotor.removal.for_.android.model.holder.ContentNode;
import com.dalrotor.removal.for_.android.model.listener.CacheManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppDetailDialog extends Dialog implements View.OnClickListener {

    /**
     * Host callback for the backup button, set through setListener.
     */
    public interface AppDetailListener {

        void onBackupApp(AppInfo2 app);
    }

    private AppDetailListener listener;
    private AppInfo2 app;
    private Activity activity;
    private ImageView expandIcon;
    /**
     * Tracks whether the path panel is open. It starts closed, matching the down arrow set in
     * onCreate, and flips on each app_folder click.
     */
    private boolean expanded=false;
    private UninstallDialog uninstallDialog;
    /**
     * Wraps the same app in a ContentNode; the Play Store branch reads the package names from
     * here.
     */
    private ContentNode<AppInfo2> appHolder;
    private UninstallDialog.UninstallListener uninstallListener;
    private CacheManager cacheManager;
    public AppDetailDialog(Activity activity, AppInfo2 appInfo2, UninstallDialog.UninstallListener uninstallListener, CacheManager cleanManager) {
        // Sets the transparent window background so only the layout's own drawing shows around the
        // content.
        super(activity, R.style.FullHeightDialog);
        this.activity=activity;
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.app=appInfo2;
        this.appHolder = new ContentNode<>();
        this.appHolder.setContent(appInfo2);

        this.uninstallListener=uninstallListener;
        this.cacheManager=cleanManager;
    }

    /**
     * Asks PackageManager for the installed app's ApplicationInfo and loads its icon. Any lookup
     * failure, such as a package that is not installed, is printed and yields null; onCreate then
     * uses the system default icon.
     */
    protected Drawable getPackageIcon(String packageName) {
        Drawable icon = null;
        try {
            PackageManager pm = activity.getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(packageName, 0);
            icon =  appInfo.loadIcon(pm);
        } catch (Exception mE) {
            mE.printStackTrace();
        }
        return icon;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.cancel_btn:
                dismiss();
                break;
            case R.id.confirm_btn:{
                Map<String, String> paramsMap = new HashMap<>();

                paramsMap.put("number of uninstall apps", "1");
                // The count is fixed at "1" because this dialog handles a single app. The same
                // event name and count go to both loggers, once as a map and once as a Bundle.
                EventLogger2.logEvent("强力卸载按钮点击", paramsMap);

                Bundle bundle = new Bundle();

                bundle.putString("number of uninstall apps", "1");

                EventLogger.getInstance().logEvent("强力卸载按钮点击", bundle);

                // The AppDetailListener only gates this branch; the UninstallDialog is wired to
                // the UninstallListener and CacheManager from the constructor instead.
                if(listener!=null){
                    List<AppInfo2> apps = new ArrayList<>();
                    apps.add(app);
                    // The Android O/no-permission flag becomes UninstallDialog's showAppCount, so
                    // its message and result screen show an app count instead of freed bytes.
                    uninstallDialog = new UninstallDialog(activity, apps,androidOAndNoPermission);
                    uninstallDialog.setListener(uninstallListener);
                    uninstallDialog.setCacheListener(cacheManager);
                    // Starts the uninstall before the new dialog is shown. startUninstall touches
                    // no views, so it does not need onCreate to have run.
                    uninstallDialog.startUninstall();
                    // The Handler is bound to the current (click) thread's looper. After 500 ms
                    // the uninstall dialog is shown and only then is this one dismissed.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            uninstallDialog.show();
                            dismiss();
                        }
                    }, 500);
                }else {
                    dismiss();
                }
            }
                break;
            case R.id.backup_btn:
                if(listener!=null){
                    listener.onBackupApp(app);
                }
                // Closes whether or not a backup listener is set.
                dismiss();
                break;
            case R.id.app_folder:{
                View panel=findViewById(R.id.panel);
                // The arrow icon and panel visibility change together, and expanded records which
                // state is showing.
                if(expanded){
                    expandIcon.setImageDrawable(FontIconDrawable.inflate(activity, R.xml.iconfont_arrow_down));
                    panel.setVisibility(View.GONE);
                    expanded=false;
                }else {
                    expandIcon.setImageDrawable(FontIconDrawable.inflate(activity, R.xml.iconfont_arrow_up));
                    panel.setVisibility(View.VISIBLE);
                    expanded=true;
                }
            }
                break;
            case R.id.system_setting_btn: {
                try {
                    // Any failure opening the system app-details page is ignored, and the dialog
                    // closes either way.
                    ApplicationEx.showInstalledAppDetails(activity, app.packageName, 0);
                } catch (Exception e) {
                }
                dismiss();
            }
                break;
            case R.id.play_store_btn: {
                // Tries getPackageName() first and falls back to getPkgName() if GooglePlayUtil
                // returns null. With no URI from either, the Play Store home URL is shared
                // instead.
                Uri uri = GooglePlayUtil.getGooglePlay(appHolder.getContent().getPackageName());
                if (uri == null) {
                    uri  = GooglePlayUtil.getGooglePlay(appHolder.getContent().getPkgName());
                }
                if (uri != null) {
                    ShareUtil.shareInfo2Friends(uri.toString(),activity);
                }else{
                    ShareUtil.shareInfo2Friends("https://play.google.com/",activity);
                }
            }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_app_detail);

        ImageView appIcon=(ImageView)findViewById(R.id.app_icon);
        AQuery aq = new AQuery(appIcon);
        // A null app gets the system default icon. A real app gets its installed icon, or the
        // default if getPackageIcon returns null.
        if(app==null){
            aq.image(android.R.drawable.sym_def_app_icon);
        }else {
            // The icon lookup uses getPkgName(), while the text lines below use getPackageName().
            Drawable drawable=getPackageIcon(app.getPkgName());
            if(drawable!=null) {
                aq.image(drawable);
            }
            else {
                aq.image(android.R.drawable.sym_def_app_icon);
            }
        }
        ((TextView) findViewById(R.id.app_name)).setText(app.getName());

        TextView lastLaunch=(TextView)findViewById(R.id.last_launch_time_view);
        // A last-launch time of 0 means none is recorded, so the line is hidden.
        if (app.getLastLaunchTime() == 0) {
            lastLaunch.setVisibility(View.GONE);
        } else {
            // Counts whole days, truncated. For example, 36 hours ago is 129,600,000 ms /
            // 86,400,000 = 1 day. Anything under 24 hours gives 0, which also hides the line.
            long lastTime = (System.currentTimeMillis() - app.getLastLaunchTime()) / (1000 * 60 * 60 * 24);
            if (lastTime == 0) {
                lastLaunch.setVisibility(View.GONE);
            } else {
                lastLaunch.setText(getContext().getString(R.string.last_open_hint, lastTime));
            }
        }

        ((TextView)findViewById(R.id.pkg_name)).setText(getContext().getString(R.string.pkg_name, app.getPackageName()));
        ((TextView)findViewById(R.id.version_name)).setText(getContext().getString(R.string.version_name, app.getCurrentVerName()));
        ((TextView)findViewById(R.id.update_date)).setText(getContext().getString(R.string.update_time, DateUtils.getDateStringFromLong(app.getLastUpdateTime(),activity)));
        ((TextView)findViewById(R.id.do_not_move_warn)).setText(getContext().getString(R.string.app_path, SizeFormatter.valueToDiskSize(app.pathSize)));
        ((TextView)findViewById(R.id.total_string)).setText(getContext().getString(R.string.total, SizeFormatter.valueToDiskSize(app.totalSize)));
        ((TextView)findViewById(R.id.cache_string)).setText(getContext().getString(R.string.app_size, SizeFormatter.valueToDiskSize(app.appSize)));
        ((TextView)findViewById(R.id.data_string)).setText(getContext().getString(R.string.app_cache, SizeFormatter.valueToDiskSize(app.cacheSize)));
        // On API 26 and above the secondary size block is hidden; below it, the extra and SD-card
        // sizes are filled in.
        if (Build.VERSION.SDK_INT >= 26) {
            findViewById(R.id.sdcard_header).setVisibility(View.GONE);
            findViewById(R.id.sdcard_info).setVisibility(View.GONE);
            findViewById(R.id.v_total_string).setVisibility(View.GONE);
            findViewById(R.id.v_cache_string).setVisibility(View.GONE);
            findViewById(R.id.v_app_size_string).setVisibility(View.GONE);
            findViewById(R.id.v_data_string).setVisibility(View.GONE);
            findViewById(R.id.v_external_data_string).setVisibility(View.GONE);
        } else {
            ((TextView) findViewById(R.id.v_total_string)).setText(getContext().getString(R.string.total, SizeFormatter.valueToDiskSize(app.extraTotalSize)));
            ((TextView) findViewById(R.id.v_cache_string)).setText(getContext().getString(R.string.app_cache, SizeFormatter.valueToDiskSize(app.extraCacheSize)));
            ((TextView) findViewById(R.id.v_app_size_string)).setText(getContext().getString(R.string.app_size, SizeFormatter.valueToDiskSize(app.extraAppSize)));
            ((TextView) findViewById(R.id.v_data_string)).setText(getContext().getString(R.string.sdcard_total, SizeFormatter.valueToDiskSize(app.sdcardTotalSize)));
            ((TextView) findViewById(R.id.v_external_data_string)).setText(getContext().getString(R.string.sdcard_data, SizeFormatter.valueToDiskSize(app.sdcardDataSize)));
        }
        TextView backupBtn=(TextView)findViewById(R.id.backup_btn);
        backupBtn.setOnClickListener(this);
        // Icon inflation errors are swallowed so that a failing font icon does not stop the rest
        // of onCreate.
        try {
            ((ImageView)findViewById(R.id.icon)).setBackgroundDrawable(FontIconDrawable.inflate(activity, R.xml.iconfont_backup));
        } catch (Exception e) {
        }
        View appFolder=findViewById(R.id.app_folder);
        // Hides the path-panel toggle when the O/no-permission flag is set or the path size is 0.
        // The click listener is attached in every case.
        if (androidOAndNoPermission) {
            appFolder.setVisibility(android.view.View.GONE);
            appFolder.setOnClickListener(this);
        } else {
            if (app.pathSize == 0) {
                appFolder.setVisibility(View.GONE);
                appFolder.setOnClickListener(this);
            } else {
                appFolder.setVisibility(View.VISIBLE);
                appFolder.setOnClickListener(this);
            }
        }
        findViewById(R.id.cancel_btn).setOnClickListener(this);
        findViewById(R.id.confirm_btn).setOnClickListener(this);


        ImageView systemSettingIcon = (ImageView)findViewById(R.id.system_setting_icon);
        findViewById(R.id.system_setting_btn).setOnClickListener(this);
        ((ImageView)findViewById(R.id.google_play_icon)).setBackgroundDrawable(FontIconDrawable.inflate(activity, R.xml.iconfont_google_play));
        findViewById(R.id.play_store_btn).setOnClickListener(this);
        try {
            ((ImageView)findViewById(R.id.more_icon)).setBackgroundDrawable(FontIconDrawable.inflate(activity, R.xml.iconfont_more));
        } catch (Exception e) {
        }
        // Kept in a field because each app_folder click swaps its drawable.
        expandIcon=(ImageView)findViewById(R.id.expand_icon);
        expandIcon.setImageDrawable(FontIconDrawable.inflate(activity, R.xml.iconfont_arrow_down));
    }

    /**
     * Must be called before show(). onCreate reads the flag to hide the path toggle, and the
     * uninstall click passes it to UninstallDialog.
     */
    public void setAndroidOAndNoPermission(boolean androidOAndNoPermission) {
        this.androidOAndNoPermission = androidOAndNoPermission;
    }

    /**
     * Defaults to false when the setter is never called.
     */
    private boolean androidOAndNoPermission;
    /**
     * Without a listener, the uninstall and backup buttons only close the dialog.
     */
    public void setListener(AppDetailListener listener){
        this.listener=listener;
    }
}
