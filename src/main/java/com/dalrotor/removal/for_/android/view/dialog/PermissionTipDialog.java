/*
 * Guide dialog that explains a setting the user should change, with a shaking icon, a title and a
 * description chosen by tipType and showExtraTip. The settings button calls the
 * SettingClickListener and dismisses; cancel only dismisses; taps outside the dialog do not close
 * it. Callers use the public constructor, which applies the GuideDialog theme through the private
 * one and stores the values onCreate reads.
 */
package com.dalrotor.removal.for_.android.view.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.dalrotor.removal.for_.android.R;

public class PermissionTipDialog extends BaseDialog {

    private View iconView;
    private SettingClickListener settingListener;
    private Context context;
    private int tipType;
    private boolean showExtraTip;

    /**
     * Shared setup: applies the theme and a transparent window background.
     */
    private PermissionTipDialog(Context context, int theme) {
        super(context, theme);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    /**
     * The listener must be non-null, because the confirm handler calls it directly.
     */
    public PermissionTipDialog(Context context, int type, boolean showExtra,SettingClickListener listener) {
        this(context, R.style.GuideDialog);
        this.context = context;
        this.tipType = type;
        this.settingListener = listener;
        this.showExtraTip = showExtra;
    }

    /**
     * Uses the icon view found in onCreate, so it can run only after that lookup.
     */
    private void animateIcon() {
        Animation animation = AnimationUtils.loadAnimation(context, com.dalrotor.removal.for_.android.R.anim.shake);
        iconView.startAnimation(animation);
    }

    /**
     * Delegates to the default Dialog back handling, which cancels the dialog when it is
     * cancelable.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_permission_tip);

        iconView = findViewById(R.id.icon);
        View extraTipLayout = findViewById(R.id.burst_container);

        TextView titleText = (TextView) findViewById(R.id.txt_title);

        setCanceledOnTouchOutside(false);

        // The extra flag both shows the burst_container block and switches the title from the
        // charging guide title to the scan message.
        if(showExtraTip) {
            extraTipLayout.setVisibility(View.VISIBLE);
            titleText.setText(context.getResources().getText(R.string.scan_message));
        }else {
            extraTipLayout.setVisibility(View.GONE);
            titleText.setText(context.getResources().getText(R.string.dialog_chargingguide_title));
        }

        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settingListener.OnClickSettingBtn();
                dismiss();
            }
        });

        TextView description = (TextView) findViewById(R.id.description);
        // Types 1 and 2 join two messages with a newline and, when showExtraTip is set, add the
        // model note on a third line (type 1 gives "message\nmessage3\nnote"). Type 3 shows one
        // message, and any other value keeps the layout's description text.
        switch (tipType) {
            case 1:
                String result = context.getResources().getString(R.string.charging_guide_message) + "\n" + context.getResources().getString(R.string.charging_guide_message3);
                if(showExtraTip) {
                    description.setText(result + "\n" + context.getResources().getString(R.string.only_effect_4_models));
                }else {
                    description.setText(result);
                }
                break;

            case 2:
                String result2 = context.getResources().getString(R.string.charging_guide_message2) + "\n" + context.getResources().getString(R.string.charging_guide_message4);
                if(showExtraTip) {
                    description.setText(result2 + "\n" + context.getResources().getString(R.string.only_effect_4_models));
                }else {
                    description.setText(result2);
                }
                break;

            case 3:
                description.setText(context.getResources().getString(R.string.charging_guide_message3));
                break;
        }


        // The shake starts after all texts and listeners are in place.
        animateIcon();
    }

    public interface SettingClickListener {
        void OnClickSettingBtn();
    }
}
