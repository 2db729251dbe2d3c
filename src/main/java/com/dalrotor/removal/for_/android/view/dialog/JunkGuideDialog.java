/*
 * Shows a guide prompt for junk cleaning and logs an event each time it is shown. Back and the
 * close button notify the listener's onBackPressed and then dismiss. Any other registered view
 * logs a click event, opens JunkClearActivity, notifies the listener's onClick and dismisses.
 */
package com.dalrotor.removal.for_.android.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.fentedex.util.EventLogger2;
import com.fentedex.util.ViewUtils;
import com.dalrotor.removal.for_.android.R;
import com.dalrotor.removal.for_.android.activity.JunkClearActivity;
import com.dalrotor.removal.for_.android.view.BubbleRelativeLayout;

public class JunkGuideDialog extends Dialog implements View.OnClickListener {
    private JunkGuideListener listener;
    private Context context;

    public JunkGuideDialog(Context context) {
        super(context, R.style.CloseBlast_Alert_Dialog);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.context = context;
    }

    private void initViews() {
        // Every view given this listener except the close button leads to the clean action in
        // onClick.
        findViewById(R.id.clean_now).setOnClickListener(this);
        findViewById(R.id.txt_lable).setOnClickListener(this);
        findViewById(R.id.close_button).setOnClickListener(this);
        ((TextView) findViewById(R.id.junk_guide_name)).setText(Html.fromHtml(context.getResources().getString(R.string.junk_guide_name)));
        BubbleRelativeLayout layout = (BubbleRelativeLayout) findViewById(2131559142);
        // The bubble layout gets the BOTTOM direction and an 88 dp value converted to pixels for
        // this screen, and it is also made clickable.
        layout.setBubbleParams(BubbleRelativeLayout.BubbleDirection.BOTTOM, ViewUtils.dpToPx(context, 88));
        layout.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // The listener is optional; back always dismisses, even without one.
        if (listener != null) {
            listener.onBackPressed();
        }
        dismiss();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close_button:
                onBackPressed();
                break;
            // clean_now, txt_lable and the bubble layout all arrive here.
            default:
                EventLogger2.mainPageNewGuide("首页新手引导点击", "Junk Clean");
                Intent intent = new Intent(getContext(), JunkClearActivity.class);
                // Starts the activity from the context given to the constructor.
                context.startActivity(intent);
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
        setContentView(R.layout.junk_guide);
        initViews();
    }

    public void setListener(JunkGuideListener listener) {
        this.listener = listener;
    }

    @Override
    public void show() {
        super.show();
        // Logged after super.show, so an event is recorded for each display.
        EventLogger2.mainPageNewGuide("首页新手引导展示", "Junk Clean");
    }

    public interface JunkGuideListener {
        void onBackPressed();
        void onClick();
    }

}
