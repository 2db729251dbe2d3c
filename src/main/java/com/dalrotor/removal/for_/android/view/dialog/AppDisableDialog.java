/*
 * Multi-purpose dialog about an app's enabled or auto-start state; its texts and buttons depend on
 * which listener and which item the caller set before showing it. onCreate checks four branches in
 * order: details mode when a DetailsListener and an AppInfo2 exist, auto-start mode for one
 * selected node, auto-start mode with no node, and a non-cancellable progress mode when no
 * listener is set. On confirm, whichever listeners are present are called, with the AppInfo2 or
 * with the selectedItems list built in onCreate, and the dialog is then dismissed.
 */
package com.dalrotor.removal.for_.android.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.fentedex.util.AdUtils;
import com.fentedex.util.AppUtils2;
import com.dalrotor.removal.for_.android.R;
import com.dalrotor.removal.for_.android.model.bean.AppInfo2;
import com.dalrotor.removal.for_.android.model.holder.ContentNode;
import com.dalrotor.removal.for_.android.view.ButtonFillet;
import com.dalrotor.removal.for_.android.view.CustomTextView;

import java.util.ArrayList;
import java.util.List;

public class AppDisableDialog extends Dialog implements View.OnClickListener {

    CustomTextView titleText;
    ButtonFillet confirmButton;

    CustomTextView subtitleText;
    CustomTextView actionText;

    ImageView appIcon;
    private ProgressBar progressBar;

    private DetailsListener detailsListener;
    private AutoStartListener autoStartListener;

    private AppUtils2 iconLoader;

    /**
     * Filled only by the single-node auto-start branch of onCreate. In every other case it stays
     * null and is passed to onSettingAutoStart as null.
     */
    private List<ContentNode<AppInfo2>> selectedItems;
    private ContentNode<AppInfo2> selectedItem;

    private AppInfo2 appInfo;

    private Context context;

    /**
     * The AppUtils2 instance is created here so onCreate can look up app icons by package name.
     */
    public AppDisableDialog(Context context, AppInfo2 appInfo) {
        super(context, R.style.GeneralDialog);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        iconLoader = new AppUtils2(context);
        this.appInfo = appInfo;
        this.context = context;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_cancel:
                dismiss();
                break;

            // Both listeners fire if both are set. With both set and an AppInfo2 present, onCreate
            // takes the details branch, so onSettingAutoStart then receives a null list.
            case R.id.btn_confirm:
                if (detailsListener != null)
                    detailsListener.onDetails(appInfo);

                if (autoStartListener != null)
                    autoStartListener.onSettingAutoStart(selectedItems);

                dismiss();
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_app_disable);

        titleText = (CustomTextView) findViewById(R.id.txt_title);
        confirmButton = (ButtonFillet) findViewById(R.id.btn_confirm);

        subtitleText = (CustomTextView) findViewById(R.id.subtitle);
        actionText = (CustomTextView) findViewById(R.id.content);

        progressBar = (ProgressBar) findViewById(R.id.progresbar);
        appIcon = (ImageView) findViewById(R.id.app_icon);

        // The language is read once and only decides whether a space separates a body text from
        // the auto-start manager label.
        String language = AdUtils.getCurrentLanguage(getContext());
        // Details mode shows the app name and icon, relabels confirm as app details, and greys the
        // body text.
        if (detailsListener != null && appInfo != null) {
            subtitleText.setVisibility(View.VISIBLE);
            titleText.setText(appInfo.getName());
            confirmButton.setText(getContext().getString(R.string.app_details));
            actionText.setText(getContext().getString(R.string.setting_autostart_body));
            actionText.setTextColor(getContext().getResources().getColor(R.color.color_cacaca));
            subtitleText.setText(getContext().getString(R.string.app_auto_start_manager_content));
            appIcon.setImageDrawable(iconLoader.getAppIcon(appInfo.packageName));

        } else if (autoStartListener != null && selectedItem != null) {
            // Wraps the single selected node in a one-element list, which confirm later passes to
            // onSettingAutoStart.
            List<ContentNode<AppInfo2>> appList = new ArrayList<>();
            appIcon.setImageDrawable(iconLoader.getAppIcon(selectedItem.getContent().packageName));
            appList.add(selectedItem);
            selectedItems = appList;
            confirmButton.setText(getContext().getString(R.string.setting_autostart_exception_unlock));
            titleText.setText(selectedItem.getContent().getName());

            // Enabled system apps get the cannot-close message in grey. Other enabled apps get the
            // enable body, and disabled apps get the close body, each followed by the auto-start
            // manager label.
            if (selectedItem.getContent().enabled) {
                if (selectedItem.getContent().appType == AppInfo2.AppType.SYSTEM) {
                    actionText.setText(getContext().getString(R.string.alert_can_not_close));
                    actionText.setTextColor(getContext().getResources().getColor(R.color.color_cacaca));
                } else if ("zh".equalsIgnoreCase(language) || "简体中文".equalsIgnoreCase(language) || "zh_CN".equalsIgnoreCase(language) || "繁體中文".equalsIgnoreCase(language)) {

                    // For any of the four listed language values the two strings are joined
                    // directly; other languages get one space between them, so a body "X" and a
                    // label "Y" become "XY" rather than "X Y".
                    actionText.setText(getContext().getString(R.string.setting_autostart_enable_body) + getContext().getString(R.string.autostart_manager));

                } else {
                    actionText.setText(getContext().getString(R.string.setting_autostart_enable_body) + " " + getContext().getString(R.string.autostart_manager));
                }
            } else {
                if ("zh".equalsIgnoreCase(language) || "简体中文".equalsIgnoreCase(language) || "zh_CN".equalsIgnoreCase(language) || "繁體中文".equalsIgnoreCase(language)) {

                    actionText.setText(getContext().getString(R.string.setting_autostart_close_body) + getContext().getString(R.string.autostart_manager));

                } else {
                    actionText.setText(getContext().getString(R.string.setting_autostart_close_body) + " " + getContext().getString(R.string.autostart_manager));
                }

            }

        } else if (autoStartListener != null && selectedItem == null) {
            // With no node selected, the icon is removed from the layout and a generic tip message
            // is shown.
            appIcon.setVisibility(View.GONE);
            confirmButton.setText(getContext().getString(R.string.setting_autostart_exception_unlock));
            actionText.setText(getContext().getString(R.string.setting_autostart_tip_message));

        } else if (autoStartListener == null && detailsListener == null && appInfo != null) {
            // Progress mode applies when no listener is set and an app is given. It shows enabling
            // or disabling text according to appInfo.enabled, shows a progress bar, hides both
            // buttons and turns off cancelling, so the dialog closes only when code calls
            // dismiss().
            appIcon.setImageDrawable(iconLoader.getAppIcon(appInfo.packageName));
            actionText.setVisibility(View.GONE);
            findViewById(R.id.action_layout).setVisibility(View.VISIBLE);
            subtitleText.setVisibility(View.VISIBLE);

            if (appInfo.enabled) {
                subtitleText.setText(getContext().getString(R.string.enabling) + ", " + getContext().getString(R.string.please_wait));
            } else {
                subtitleText.setText(getContext().getString(R.string.disabling) + ", " + getContext().getString(R.string.please_wait));
            }

            titleText.setText(appInfo.getName());
            confirmButton.setText(getContext().getString(R.string.setting_autostart_exception_unlock));
            confirmButton.setClickable(false);
            progressBar.setVisibility(View.VISIBLE);

            findViewById(R.id.btn_cancel).setVisibility(View.GONE);
            findViewById(R.id.btn_confirm).setVisibility(View.GONE);
            setCancelable(false);
        }

        // The listeners are attached in every mode; in progress mode the buttons are hidden, so
        // they get no taps.
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.btn_confirm).setOnClickListener(this);
    }

    /**
     * Stores the details listener; together with a non-null AppInfo2 it selects details mode in
     * onCreate.
     */
    public void setUnDisableListener(DetailsListener listener) {
        this.detailsListener = listener;
    }

    public void setAutoStartListener(AutoStartListener listener) {
        this.autoStartListener = listener;
    }

    /**
     * Must be set before the first show for the single-app auto-start branch to be taken.
     */
    public void setSelectedItem(ContentNode<AppInfo2> selectedItem) {
        this.selectedItem = selectedItem;
    }

    public interface DetailsListener {
        void onDetails(AppInfo2 appInfo);
    }

    public interface AutoStartListener {
        void onSettingAutoStart(List<ContentNode<AppInfo2>> appList);
    }
}
