/*
 * Runs an uninstall and shows its progress. startUninstall hands the apps to the UninstallListener
 * and starts the cache scan; EventBus events then update the dialog. ListResult events on the main
 * thread show scan progress. When a scan finishes with items, it posts an ItemListWrapper and
 * records their total size. A SizeHolder event on a background thread then paces the done
 * animation, the result screen and the dismissal through messageHandler. Registration happens in
 * onCreate and is undone in onStop, so events sent before show() are not received.
 */
package com.dalrotor.removal.for_.android.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fentedex.util.EventLogger2;
import com.fentedex.util.SizeFormatter;
import com.fentedex.util.fontIcon.FontIconDrawable;
import com.dalrotor.removal.for_.android.R;
import com.dalrotor.removal.for_.android.activity.ApkManagerActivity;
import com.dalrotor.removal.for_.android.activity.FullScreenResultActivity;
import com.dalrotor.removal.for_.android.model.bean.AppInfo2;
import com.dalrotor.removal.for_.android.model.listener.CacheManager;
import com.dalrotor.removal.for_.android.model.event.ItemListWrapper;
import com.dalrotor.removal.for_.android.model.event.ListResult;
import com.dalrotor.removal.for_.android.model.event.SizeHolder;
import com.dalrotor.removal.for_.android.view.ButtonFillet;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UninstallDialog extends Dialog implements View.OnClickListener {

    public interface UninstallListener {

        void onInstallApps(List<AppInfo2> apps);

        void onBackupApps(List<AppInfo2> apps);
    }

    private UninstallListener listener;
    private List<AppInfo2> apps;
    private ProgressBar doneProgress;
    private ProgressBar scanProgress;
    private ImageView statusIcon;
    private View scanPanel;
    private View resultPanel;

    private View doneView;
    private CacheManager cacheManager;
    private View headerView;
    private View footerView;
    private ButtonFillet uninstallButton;
    private ButtonFillet cancelButton;
    /**
     * Bytes freed. It is set from the finished scan list in onEventMainThread and increased by the
     * SizeHolder size before being sent to the result screen.
     */
    private Long freedSize;
    private Context context;
    /**
     * Chooses between an app count and a freed size, both in the message line and on the result
     * screen.
     */
    private final boolean showAppCount;
    /**
     * Size of the latest type-2 ListResult list; it is sent as the result when showAppCount is
     * set.
     */
    private int appCount;
    /**
     * Message codes for messageHandler; onEventAsync sends them in the order 0, 1, 2.
     */
    private final int MSG_SHOW_DONE = 0;
    private final int MSG_SHOW_RESULT = 1;
    private final int MSG_DISMISS = 2;

    public UninstallDialog(Context context, List<AppInfo2> apps, boolean showAppCount) {
        super(context, R.style.ClearBlackTranslucentDialog);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.apps = apps;
        this.context = context;
        this.showAppCount = showAppCount;
    }

    public void setCacheListener(CacheManager cacheManager) {
        this.cacheManager = cacheManager;
    }

    /**
     * Adds getSize() over every item; an empty list gives 0.
     */
    private Long sumSize(List<AppInfo2> infos){
        long size=0;
        for (AppInfo2 appInfo2:infos){
            size+=appInfo2.getSize();
        }
        return size;
    }

    /**
     * The same sum over the dialog's own apps, formatted for the message line.
     */
    private String formatTotalSize(){
        long size = 0;
        for(AppInfo2 appInfo2:apps){
            size+=appInfo2.getSize();
        }
        return SizeFormatter.valueToDiskSize(size);
    }


    @Override
    public void onBackPressed() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_btn:
                dismiss();
                break;
            case R.id.confirm_btn: {

                Map<String, String> paramsMap = new HashMap<>();
                // Logs the app count under the same event name AppDetailDialog uses.
                paramsMap.put("number of uninstall apps", apps.size() + "");
                EventLogger2.logEvent("强力卸载按钮点击", paramsMap);

                Bundle bundle = new Bundle();
                bundle.putString("number of uninstall apps", String.valueOf(apps.size()));

                // Takes the same path as a caller using startUninstall directly: the listener call
                // plus the cache scan.
                startUninstall();

            }
            break;
            case R.id.backup_btn:
                if (listener != null) {
                    listener.onBackupApps(apps);
                }
                dismiss();
                break;
        }
    }

    /**
     * Bound to the looper of the thread that builds the dialog, which is the main thread when it
     * is created from AppDetailDialog's click handler. This lets onEventAsync move its view work
     * off the background thread.
     */
    private Handler messageHandler = new Handler() {
        public void handleMessage(Message message) {
            switch (message.what) {
                case MSG_SHOW_DONE:
                    // The views exist only after onCreate, hence the null checks.
                    if (doneView != null && doneProgress != null) {
                        doneProgress.setVisibility(View.GONE);
                        doneView.setVisibility(View.VISIBLE);
                    }
                    break;
                case MSG_SHOW_RESULT:
                    if (context != null) {
                        // Adds the holder's size to the scan total. For example, a 20 MB scan
                        // total plus a 5 MB holder size sends 25 MB as the result.
                        freedSize+=(Long)message.obj;
                        Intent intent = new Intent(context, FullScreenResultActivity.class);
                        // FullScreenResultActivity reads result mode 6 and these extras.
                        intent.putExtra("result_mode", 6);
                        if (showAppCount) {
                            // Count mode sends the app count as a Long under the same "results"
                            // key, plus a flag telling the screen to show it as a number.
                            intent.putExtra("results", Long.valueOf(appCount));
                            intent.putExtra("show_app_number", true);
                        } else {
                            intent.putExtra("results", freedSize);
                        }
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent);
                    }
                    break;
                case MSG_DISMISS:
                    try {
                        // Dismisses only while the activity is not finishing and the dialog is
                        // showing. The cast requires an Activity context, and any exception is
                        // swallowed.
                        if (!((Activity)context).isFinishing() && UninstallDialog.this.isShowing()) {
                            UninstallDialog.this.dismiss();
                        }
                    } catch (Exception e) {
                    }
                    break;
            }
            super.handleMessage(message);
        }
    };



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_uninstall);

        doneProgress = (ProgressBar) findViewById(R.id.progressbar_done);
        scanProgress = (ProgressBar) findViewById(R.id.progress);
        statusIcon = (ImageView) findViewById(R.id.status_icon);
        doneView = findViewById(R.id.three_dots);
        resultPanel = findViewById(R.id.uninstall_result);
        scanPanel = findViewById(R.id.scanning_info);
        headerView = findViewById(R.id.header);
        footerView = findViewById(R.id.footer);
        doneProgress.setVisibility(View.GONE);
        doneView.setVisibility(View.GONE);

        // More than one app uses the "more" strings with the first app's name and the count; a
        // single app uses the "less" strings. Index 0 is read, so the list must not be empty.
        if (apps.size() > 1) {
            TextView appName = (TextView) findViewById(R.id.uninstall_msg);
            if (showAppCount) {
                appName.setText(Html.fromHtml(getContext().getString(R.string.uninstall_more, apps.get(0).getName(), String.valueOf(apps.size()))));
            } else {
                appName.setText(Html.fromHtml(getContext().getString(R.string.uninstall_more_and_free, apps.get(0).getName(), String.valueOf(apps.size()), formatTotalSize())));
            }
        } else {
            TextView appName = (TextView) findViewById(R.id.uninstall_msg);
            if (showAppCount) {
                appName.setText(Html.fromHtml(getContext().getString(R.string.uninstall_less, apps.get(0).getName())));
            } else {
                appName.setText(Html.fromHtml(getContext().getString(R.string.uninstall_less_and_free, apps.get(0).getName(), formatTotalSize())));
            }
        }

        try {
            ((ImageView) findViewById(R.id.icon)).setBackgroundDrawable(FontIconDrawable.inflate(context, R.xml.iconfont_warning));
        } catch (Exception e) {
        }
        uninstallButton = (ButtonFillet) findViewById(R.id.confirm_btn);
        cancelButton = (ButtonFillet) findViewById(R.id.cancel_btn);
        uninstallButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        // Subscribes this dialog to ListResult and SizeHolder events.
        EventBus.getDefault().register(this);
    }


    //for done view
    public void onEventAsync(SizeHolder holder) {
        // EventBus calls this on a background thread, so the sleeps pace the sequence without
        // blocking the UI. The done view appears after 1.5 s, the result screen 1 s later, and the
        // dismissal 0.5 s after that.
        SystemClock.sleep(1500);
        Message message3 = new Message();
        message3.what = MSG_SHOW_DONE;
        messageHandler.sendMessage(message3);
        SystemClock.sleep(1000);
        Message message1 = new Message();
        message1.what = MSG_SHOW_RESULT;
        // The size stays boxed in obj and is read back as a Long in MSG_SHOW_RESULT.
        message1.obj = holder.getSize();
        messageHandler.sendMessage(message1);
        SystemClock.sleep(500);
        Message message2 = new Message();
        message2.what = MSG_DISMISS;
        messageHandler.sendMessage(message2);
    }

    /**
     * Runs on the main thread for each ListResult. Every event hides the action buttons and shows
     * the header and footer. Only type 2 drives the scan display; any other type clears
     * ApkManagerActivity.isActive.
     */
    public void onEventMainThread(ListResult listResult) {
        int type = listResult.getType();
      List<AppInfo2> list = listResult.getList();
        TextView status = (TextView) findViewById(R.id.status);
        TextView note = (TextView) findViewById(R.id.note);

        headerView.setVisibility(View.VISIBLE);
        footerView.setVisibility(View.VISIBLE);
        uninstallButton.setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);
        switch (type) {
            case 2:
                scanPanel.setVisibility(View.VISIBLE);
                resultPanel.setVisibility(View.VISIBLE);
                statusIcon.setVisibility(View.GONE);
                doneView.setVisibility(View.GONE);
                scanProgress.setVisibility(View.VISIBLE);
                doneProgress.setVisibility(View.GONE);
                note.setTextColor(0xffeae8e6);
                // Shows the found count against getListSize(), e.g. "3" and "40".
                String msg = context.getResources().getString(R.string.scaning_apkfile, String.valueOf(list.size()), String.valueOf(listResult.getListSize()));
                appCount = list.size();
                status.setText(msg);
                note.setText(context.getResources().getString(R.string.all_file));
                // A finished scan with no items shows a check icon and closes after 1 s if the
                // activity is still alive. Otherwise it switches to the done progress bar, posts
                // the list and stores its summed size for the result.
                if (listResult.isFinish()) {
                    if (list.size() == 0) {
                        scanProgress.setVisibility(ProgressBar.GONE);
                        statusIcon.setVisibility(View.VISIBLE);
                        status.setText(context.getResources().getString(R.string.no_apkfile));
                        statusIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_check_38));
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!((Activity) context).isFinishing() && UninstallDialog.this.isShowing()) {
                                    UninstallDialog.this.dismiss();
                                }
                            }
                        }, 1000);
                    } else {
                        scanProgress.setVisibility(ProgressBar.GONE);
                        doneProgress.setVisibility(ProgressBar.VISIBLE);
                        statusIcon.setVisibility(View.VISIBLE);
                        note.setTextColor(context.getResources().getColor(R.color.warn_btn_color));
                        EventBus.getDefault().post(new ItemListWrapper(list));
                        freedSize=sumSize(list);
                    }
                }
                break;
            default:
                ApkManagerActivity.isActive = false;
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with the register call in onCreate; events after onStop no longer reach this
        // dialog.
        EventBus.getDefault().unregister(this);
    }

    public void setListener(UninstallListener listener) {
        this.listener = listener;
    }

    /**
     * Without a listener the dialog only dismisses itself. With one, cacheManager must already be
     * set through setCacheListener. ApkManagerActivity.isActive becomes true in both cases.
     */
    public void startUninstall(){
        if (listener != null) {
            listener.onInstallApps(apps);
            cacheManager.scanUnistallCache(true);
        } else {
            this.dismiss();
        }
        ApkManagerActivity.isActive = true;
    }
}
