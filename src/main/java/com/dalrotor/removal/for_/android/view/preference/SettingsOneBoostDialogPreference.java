/*
 * A preference that, when clicked, creates a shortcut for CleanShortcutActivity if ShortcutUtil
 * finds none, and then shows a toast with the outcome. The existing shortcut is looked up by its
 * label string and an intent built for that activity. createShortcut picks how to add it by API
 * level. If the lookup throws ShortcutException, creation is tried anyway and any failure is
 * ignored.
 */
package com.dalrotor.removal.for_.android.view.preference;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.preference.Preference;
import android.util.AttributeSet;

import com.fentedex.util.ShortcutUtil;
import com.fentedex.util.ToastUtils;
import com.dalrotor.removal.for_.android.activity.CleanShortcutActivity;

public class SettingsOneBoostDialogPreference extends Preference implements DialogInterface.OnDismissListener  {
    private Context context;

    public SettingsOneBoostDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public SettingsOneBoostDialogPreference(Context context) {
        super(context);
        this.context = context;
    }

    private void ensureShortcut() {
        boolean hasAdd;
        try {
            // A shortcut is created only when no existing one matches both the label and the
            // intent.
            if (!ShortcutUtil.isShortCutExist(context, getContext().getResources().getString(2131230844), ShortcutUtil.getShortCutIntent(getContext(), CleanShortcutActivity.class.getName()))) {
                createShortcut();
                hasAdd = true;
            } else {
                hasAdd = false;
            }
            // One string resource is shown after a shortcut is created, and another when it
            // already existed.
            if (hasAdd) {
                ToastUtils.showToast(context,context.getResources().getString(2131231516));
            } else {
                ToastUtils.showToast(context,context.getResources().getString(2131231517));
            }
        } catch (ShortcutUtil.ShortcutException e) {
            try {
            // When the lookup fails, creation is still attempted, its errors are ignored, and the
            // same message as after a successful creation is shown.
            createShortcut();

        } catch (Exception e1) {

            }
            ToastUtils.showToast(context,context.getResources().getString(2131231516));
        }
    }

    private void createShortcut(){
        // From API 26, ShortcutUtil.addShortCutOfMemory is used. Older levels call installShortcut
        // with the activity class name, an icon resource and the label string.
        if (Build.VERSION.SDK_INT >=Build.VERSION_CODES.O) {
            ShortcutUtil.addShortCutOfMemory(context);
        }else{
            ShortcutUtil.installShortcut(context,CleanShortcutActivity.class.getName(), 2130837611,context.getResources().getString(2131230844));
        }
    }

    @Override
    protected void onClick() {
        // super.onClick runs first, and then the shortcut check runs on every click.
        super.onClick();
        ensureShortcut();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {

    }
}
