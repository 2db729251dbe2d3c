/*
 * Shows a confirmation dialog whose OK button stays inert for three seconds before it can start a
 * clean. onCreate greys the button and starts a thread that sleeps one second per step and sends
 * the remaining count to countdownHandler. At each count the handler relabels the button, and at
 * zero it recolours the button and attaches this dialog as its click listener. Clicking OK then
 * calls the CleanListener and dismisses, while back only dismisses. setListener must be called
 * before OK can be clicked, because onClick calls listener.clean() without a null check.
 */
package com.dalrotor.removal.for_.android.savespace.whatsapp.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.dalrotor.removal.for_.android.R;
import com.dalrotor.removal.for_.android.view.ButtonFillet;

public class CleanConfirmDialog extends Dialog implements View.OnClickListener {
    Context context;
    private ButtonFillet cleanButton;

    public CleanConfirmDialog(Context context) {
        super(context, R.style.CleanConfirmDialog);
        // The transparent window background leaves only the layout's own drawing visible.
        this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                this.dismiss();
                break;
            case R.id.btn_ok:
                // This case is reachable only after the countdown has attached this listener to
                // the OK button.
                listener.clean();
                this.dismiss();
                break;
            default:
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.clean_confirm_dialog);
        // Taps outside the dialog do not dismiss it.
        setCanceledOnTouchOutside(false);

        TextView tv = (TextView)findViewById(R.id.clean_text);
        tv.setText(Html.fromHtml(context.getString(R.string.space_junk_clean_dialog_text)));

        cleanButton = (ButtonFillet) findViewById(R.id.btn_ok);
        // No click listener is set on OK here, so the grey button ignores taps until the handler
        // enables it.
        cleanButton.setBackgroundColor(context.getResources().getColor(R.color.light_gray));
        findViewById(R.id.btn_back).setOnClickListener(this);
        cleanButton.setText(context.getString(R.string.it) + "(3)");

        // Counts down three seconds before the clean button becomes clickable
        new Thread() {
            public void run() {
                super.run();
                // i takes the values 3, 2 and 1 and the thread sends i - 1, so after one, two and
                // three seconds the handler receives 2, 1 and 0.
                for (int i = 3; i > 0; i--) {
                    try {
                        Thread.sleep(1000l);
                        Message msg = new Message();
                        msg.what = 0;
                        msg.obj = i - 1;
                        countdownHandler.sendMessage(msg);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();

        findViewById(R.id.enhanced_ly).setVisibility(View.GONE);
    }

    public void setListener(CleanListener listener) {
        this.listener = listener;
    }

    public interface CleanListener {
        public void clean();
    }

    /**
     * The handler is created while the dialog is being constructed, so it runs on that thread's
     * Looper, and the countdown thread hands all view updates to it.
     */
    private Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int id = msg.what;
            if (msg.obj == null) return;
            int value = (int) msg.obj;
            switch (id) {
                case 0:
                    // Zero ends the countdown with the plain label, the enabled colour and the
                    // click listener. Any other value shows the seconds left, such as "(2)".
                    if (value == 0) {
                        cleanButton.setText(context.getString(R.string.it));
                        cleanButton.setBackgroundColor(context
                                .getResources().getColor(R.color.boost_button_color));
                        cleanButton.setOnClickListener(CleanConfirmDialog.this);
                    } else {
                        cleanButton.setText(context.getString(R.string.it) + "(" + value + ")");
                    }
            }
        }
    };

    CleanListener listener = null;

}
