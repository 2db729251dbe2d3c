/*
 * Shows one toast made of two string resources joined by a newline, read through the activity's
 * application context. Any exception, such as from a null activity, is caught and the call
 * returns.
 */
package com.dalrotor.removal.for_.android.view;

import android.app.Activity;

import com.fentedex.util.ToastUtils;
import com.dalrotor.removal.for_.android.R;

public class ToastHelper {
    public  static void showToast(Activity activity) {
        try {
            ToastUtils.showToast(activity, activity.getApplicationContext().getResources().getString(R.string.text_quick_permission_guid_step1)+ "\n" + activity.getApplicationContext().getResources().getString(R.string.text_quick_permission_guid_step2));
        } catch (Exception e) {

        }
    }
}
