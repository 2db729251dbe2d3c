/*
 * Guide bubble that shows a tinted battery icon and an HTML description from a caller-given string
 * resource, and leads the user to the power boost screen. Tapping the text, the image or the
 * bubble starts PowerBoostActivity, notifies the GuideListener and dismisses the dialog. Tapping
 * the background or pressing back calls the listener's onBackPressed and dismisses. When
 * trackGuide is set, show() and each action tap log an analytics event.
 */
package com.dalrotor.removal.for_.android.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentedex.util.EventLogger2;
import com.fentedex.util.ViewUtils;
import com.fentedex.util.fontIcon.FontIconDrawable;
import com.dalrotor.removal.for_.android.R;
import com.dalrotor.removal.for_.android.activity.PowerBoostActivity;
import com.dalrotor.removal.for_.android.view.BubbleRelativeLayout;

public class BatterySaverGuideDialog extends Dialog implements View.OnClickListener {

    private Context context;
    /**
     * A string resource id rendered through Html.fromHtml, so its text may carry markup.
     */
    private int textResId;
    private GuideListener listener;

    private boolean trackGuide = false;

    public BatterySaverGuideDialog(Context context, int textResId, boolean trackGuide) {
        super(context, R.style.GuideDialog);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.context = context;
        this.textResId = textResId;
        this.trackGuide = trackGuide;
    }

    private void initViews() {
        // The icon is a font-based drawable inflated from XML and recoloured before it is placed
        // in the ImageView.
        FontIconDrawable iconDrawableTool = FontIconDrawable.inflate(context, R.xml.ic_battery);
        iconDrawableTool.setTextColor(context.getResources().getColor(R.color.color_4ebcec));
        ((ImageView) findViewById(R.id.guide_icon)).setImageDrawable(iconDrawableTool);
        findViewById(R.id.action_text).setOnClickListener(this);
        findViewById(R.id.action_image).setOnClickListener(this);
        findViewById(R.id.root_layout).setOnClickListener(this);
        ((TextView) findViewById(R.id.guide_description)).setText(Html.fromHtml(context.getResources().getString(textResId)));
        BubbleRelativeLayout relativeLayout = (BubbleRelativeLayout) findViewById(R.id.bubble);
        // Places the bubble's pointer on the bottom edge, offset by 78 dp converted to pixels for
        // the screen density.
        relativeLayout.setBubbleParams(BubbleRelativeLayout.BubbleDirection.BOTTOM, ViewUtils.dpToPx(context, 78));
        relativeLayout.setOnClickListener(this);
    }

    /**
     * Does not call super: the listener is notified and the dialog dismissed, which is the same
     * path a background tap takes.
     */
    @Override
    public void onBackPressed() {
        if (listener != null) {
            listener.onBackPressed();
        }
        dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.root_layout:
                onBackPressed();
                break;
            // Every other registered view, namely the action text, the action image and the
            // bubble, ends up here.
            default:
                if (trackGuide)
                    EventLogger2.mainPageNewGuide("首页新手引导点击", "Battery Saver");
                // The cast gives null an explicit String[] type for start's extras parameter.
                PowerBoostActivity.start(context, (String[]) null);
                if (listener != null) {
                    listener.onClick();
                }
                dismiss();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_battery_guide);
        initViews();
    }

    public void setListener(GuideListener guideListener) {
        this.listener = guideListener;
    }

    @Override
    public void show() {
        // The show event is logged only after the window has been shown.
        super.show();

        if (trackGuide)
            EventLogger2.mainPageNewGuide("首页新手引导展示", "Battery Saver");
    }

    public interface GuideListener {
        void onBackPressed();

        void onClick();
    }
}
