/*
 * Shows a one-off prompt that points the user at one of five features, picked by an integer type,
 * and then either closes or opens that feature's activity. The constructor only stores the type, a
 * count and a cancel callback. onCreate reads them to pick the layout, the body text and the
 * button label, so they must be set before the dialog is first shown. Both buttons log a click
 * event with a type tag and then dismiss. Only the close button calls the cancel callback, and the
 * back key never closes the dialog.
 */
package com.dalrotor.removal.for_.android.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.fentedex.util.EventLogger;
import com.dalrotor.removal.for_.android.ApplicationEx;
import com.dalrotor.removal.for_.android.R;
import com.dalrotor.removal.for_.android.activity.CPUBoostActivity;
import com.dalrotor.removal.for_.android.activity.JunkClearActivity;
import com.dalrotor.removal.for_.android.activity.PowerBoostActivity;
import com.dalrotor.removal.for_.android.activity.TaskActivity;
import com.dalrotor.removal.for_.android.locker.ApplockStep1Activity;
import com.dalrotor.removal.for_.android.view.ButtonFillet;

import java.util.HashMap;
import java.util.Map;

/**
 * 新手引导弹窗
 */
public class GuideDialog extends Dialog {

    /**
     * Called only from the close button, and only when non-null; the action button and the back
     * key never reach it.
     */
    private CancelClickListener cancelListener;
    //弹窗类型 0-powerBoost  1-cpuCooler  2-memoryBoost  3-junkClean 4-applock
    private int dialogType;
    /**
     * Used only for type 0, as the format argument of its body text; for example, a count of 5 is
     * passed as the string "5".
     */
    private int count;
    /**
     * Set in onCreate and used only by the back key handler.
     */
    private View animatedView;

    @Override
    public void onBackPressed() {
        // Because super is not called, the back key leaves the dialog open, and this shake
        // animation is its only response.
        animatedView.startAnimation(AnimationUtils.loadAnimation(getContext(),
                com.dalrotor.removal.for_.android.R.anim.shake));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Type 4 gets its own layout while types 0 to 3 share one, so both layouts must contain
        // every view looked up below.
        if (dialogType == 4) {
            setContentView(2130903175);
        } else {
            setContentView(2130903174);
        }
        TextView dialogContentTv = (TextView) findViewById(R.id.dialog_content_tv);
        ButtonFillet fillet = (ButtonFillet) findViewById(R.id.btn2);
        animatedView = findViewById(R.id.linearLayout);
        // Types 2 and 3 use the same format string with a different inner string as its argument,
        // and they share a button label with type 4.
        if (dialogType == 0) {
            dialogContentTv.setText(getContext().getResources().getString(2131230804, String.valueOf(count)));
            fillet.setText(getContext().getResources().getString(2131230871));
        } else if (dialogType == 1) {
            dialogContentTv.setText(getContext().getResources().getString(2131231294));
            fillet.setText(getContext().getResources().getString(2131230863));
        } else if (dialogType == 2) {
            dialogContentTv.setText(getContext().getResources().getString(2131231295, getContext().getResources().getString(2131230859)));
            fillet.setText(getContext().getResources().getString(2131230874));
        } else if (dialogType == 3) {
            dialogContentTv.setText(getContext().getResources().getString(2131231295, getContext().getResources().getString(2131230858)));
            fillet.setText(getContext().getResources().getString(2131230874));
        } else if (dialogType == 4) {
            dialogContentTv.setText(getContext().getResources().getString(2131231143));
            fillet.setText(getContext().getResources().getString(2131230874));
        }
        findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs before logging and dismiss, so the dialog is still showing when the
                // callback runs.
                if (cancelListener != null) {
                    cancelListener.onClickCancelBtnListener();
                }
                Map<String, String> map = new HashMap<String, String>();
                map.put("类型", "exit");
                EventLogger.logEvent("新手引导对话框-点击", map);
                dismiss();
            }
        });

        findViewById(R.id.btn2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                Map<String, String> map = new HashMap<String, String>();
                if (dialogType == 0) {
                    intent.setClass(getContext(), PowerBoostActivity.class);
                    getContext().startActivity(intent);
                    map.put("类型", "power_boost");
                } else if (dialogType == 1) {
                    intent.setClass(getContext(), CPUBoostActivity.class);
                    // Compares the current CPU temperature with the threshold stored under
                    // temp_value, falling back to ApplicationEx.tempThreshold when none is stored;
                    // a stored value that is not an integer makes Integer.valueOf throw. At or
                    // above the threshold the activity gets from=1 (for example 50 against "45");
                    // below it (for example 40) it gets from=2. The click and side extras are the
                    // same either way.
                    if (ApplicationEx.globalCpuTemp >= Integer.valueOf(ApplicationEx.getInstance().getGlobalSettingPreference().getString("temp_value", String.valueOf(ApplicationEx.tempThreshold)))) {
                        intent.putExtra("from", 1);
                        intent.putExtra("click", 1);
                        intent.putExtra("side", true);
                    } else {
                        intent.putExtra("from", 2);
                        intent.putExtra("click", 1);
                        intent.putExtra("side", true);
                    }
                    getContext().startActivity(intent);
                    map.put("类型", "cpu_cooler");
                } else if (dialogType == 2) {
                    intent.setClass(getContext(), TaskActivity.class);
                    getContext().startActivity(intent);
                    map.put("类型", "memory_boost");
                } else if (dialogType == 3) {
                    intent.setClass(getContext(), JunkClearActivity.class);
                    getContext().startActivity(intent);
                    map.put("类型", "junk_clean");
                } else if (dialogType == 4) {
                    intent.setClass(getContext(), ApplockStep1Activity.class);
                    getContext().startActivity(intent);
                    map.put("类型", "applock");
                }
                // Uses the same event name as the close button, told apart only by the type tag;
                // for an unmatched type the map is empty.
                EventLogger.logEvent("新手引导对话框-点击", map);
                dismiss();
            }
        });
    }

    /**
     * Only stores its arguments; no views exist until onCreate.
     */
    public GuideDialog(Context context, int dialogType, int count, CancelClickListener cancelListener) {
        super(context);
        this.dialogType = dialogType;
        this.count = count;
        this.cancelListener = cancelListener;
    }

    public interface CancelClickListener {
        void onClickCancelBtnListener();
    }
}
