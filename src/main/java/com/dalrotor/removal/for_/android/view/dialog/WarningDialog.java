/*
 * Full-screen warning with a shaking burst view. It is shown either for an app with a warning
 * count or, when no AppInfo2 is given, as a WhatsApp cleanup alert. Tapping the burst view opens
 * PowerBoostActivity for that app, or SpecialCleanActivity, and then dismisses. Tapping the
 * container dismisses only after one second has passed since onStart, tapping the root dismisses
 * at once, and back is ignored. startTime is set in onStart and read in onClick, which ties that
 * delay to when the dialog appeared.
 */
package com.dalrotor.removal.for_.android.view.dialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentedex.util.ChargingUtil;
import com.fentedex.util.EventLogger2;
import com.fentedex.util.fontIcon.FontIconDrawable;
import com.dalrotor.removal.for_.android.R;
import com.dalrotor.removal.for_.android.activity.PowerBoostActivity;
import com.dalrotor.removal.for_.android.model.bean.AppInfo2;
import com.dalrotor.removal.for_.android.savespace.whatsapp.SpecialCleanActivity;
import com.dalrotor.removal.for_.android.view.ButtonFillet;

public class WarningDialog extends BaseDialog implements View.OnClickListener {


    /**
     * Wall-clock milliseconds recorded at onStart, used to hold off early taps on burst_container.
     */
    private long startTime;
    private Context context;
    /**
     * Copied from appInfo.count in onCreate and used only to fill the message.
     */
    private int warningCount;
    private AppInfo2 appInfo;


    /**
     * Shared setup used by the public constructor: applies the theme and a transparent window
     * background.
     */
    private WarningDialog(Context context, int theme) {
        super(context, theme);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    public WarningDialog(Context context, AppInfo2 appInfo) {
        this(context, R.style.GuideDialog);
        this.context = context;
        this.appInfo = appInfo;
    }

    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_warning);

        ImageView icon = (ImageView) findViewById(R.id.notification_icon);

        TextView description = (TextView) findViewById(R.id.warning_description);

        ImageView appIcon = (ImageView) findViewById(R.id.warning_app_icon);

        ButtonFillet checkButton = (ButtonFillet) findViewById(R.id.btn_notificaton_settings);

        View burstAnim = findViewById(R.id.burst_view);


        String result;
        // App mode: the template gets the app name and the count as a string (name and 3, for
        // example), and the result is rendered as HTML.
        if (appInfo != null) {
            warningCount = appInfo.count;
            checkButton.setText(context.getResources().getString(R.string.check_now));
            Drawable icn = ChargingUtil.getPackageIcon(context, appInfo.packageName);
            result = context.getString(R.string.you_have_n_warning, appInfo.name, String.valueOf(warningCount));
            description.setText(Html.fromHtml(result));
            // Falls back to the launcher icon when the package icon lookup returns null.
            if (icn != null) {
                appIcon.setImageDrawable(icn);
            } else {
                appIcon.setImageResource(R.drawable.ic_launcher);
            }
        } else {
            // Without an app, the app icon view and the button keep their layout defaults.
            description.setText(Html.fromHtml(context.getResources().getString(R.string.delete_whatsapp_alert)));
        }
        Animation animation = AnimationUtils.loadAnimation(context, com.dalrotor.removal.for_.android.R.anim.shake);

        burstAnim.startAnimation(animation);

        icon.setImageDrawable(FontIconDrawable.inflate(context, R.xml.ic_spam));

        // Three tap targets with different outcomes, told apart in onClick by view id.
        burstAnim.setOnClickListener(this);
        findViewById(R.id.burst_container).setOnClickListener(this);
        findViewById(R.id.root).setOnClickListener(this);

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reset on each start, so the delay counts from the latest showing.
        startTime = System.currentTimeMillis();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.burst_container:
                // Taps within the first 1000 ms after onStart are ignored: a tap at 800 ms does
                // nothing, while one at 1200 ms dismisses.
                if (System.currentTimeMillis() - startTime > 1000) {
                    dismiss();
                }
                break;
            case R.id.burst_view:
                Intent intent;
                if (appInfo != null) {
                    // The intent targets the warned app's package, and two integer extras set to 1
                    // are added to it.
                    intent = PowerBoostActivity.createStartIntent(context, true, true, appInfo.packageName);
                    intent.putExtra("fromToolBar", 1);
                    intent.putExtra("fromWarning", 1);
                } else {
                    EventLogger2.WhatsAppFloatingLayer(context, 1);
                    // FLAG_ACTIVITY_NEW_TASK lets the activity start from a context that is not an
                    // activity; it is set only on this branch.
                    intent = new Intent(context, SpecialCleanActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("from_start", "desktop");
                }
                // The activity is launched before the dialog is dismissed, in both branches.
                context.startActivity(intent);
                dismiss();
                break;
            case R.id.root:
                dismiss();
                break;
        }
    }
}
