/*
 * Prompts the user to clean junk or boost the phone, choosing a three-line message by mode. Each
 * time the views are created, it plays a shake animation on the body. OK dismisses the dialog and
 * then calls OkListener.onOk inside a try block that discards any exception; cancel only
 * dismisses. The public constructor applies the translucent theme and stores the context and mode,
 * while the protected one only forwards the theme.
 */
package com.dalrotor.removal.for_.android.view.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.dalrotor.removal.for_.android.R;

public class TipDialog extends BaseDialog implements View.OnClickListener {

    private int mode;
    private OkListener listener;
    private Context context;
    private View bodyView;

    public TipDialog(Context context, int mode, boolean isAppProtect) {
        this(context, R.style.CommonDialogTranslucentTheme);
        this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.context = context;
        this.mode = mode;
    }

    protected TipDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ok:
                try {
                    // Any exception thrown by dismiss or by the listener is caught and dropped, so
                    // a failure inside onOk does not propagate out of the click handler.
                    if (TipDialog.this != null) {
                        TipDialog.this.dismiss();
                        if (listener != null) {
                            listener.onOk();
                        }
                    }
                } catch (Exception e) {
                }

                break;
            case R.id.btn_cancel:
                dismiss();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dl_tip);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.btn_ok).setOnClickListener(this);

        TextView txtMessage = (TextView) findViewById(R.id.tv_msg);
        bodyView = findViewById(R.id.body_layout);

        // Mode 1 builds the junk message and mode 2 the boost message. Both end with the same
        // confirm line, with the three strings joined by newlines. Any other mode keeps the
        // layout's own text.
        switch (mode) {
            case 1:
                txtMessage.setText(context.getResources().getString(R.string.hey_buddy) + "\n"
                        + context.getResources().getString(R.string.clean_up_your_junk) + "\n"
                        + context.getResources().getString(R.string.sure_to_clean_junk));
                break;
            case 2:
                txtMessage.setText(context.getResources().getString(R.string.hey_there) + "\n"
                        + context.getResources().getString(R.string.boost_your_phone) + "\n"
                        + context.getResources().getString(R.string.sure_to_clean_junk));
                break;

            default:
                break;
        }

        // This runs at the end of onCreate, after bodyView has been looked up, so the shake plays
        // when the dialog's views are first built.
        playShakeAnimation();
    }

    public void setListener(OkListener listener) {
        this.listener = listener;
    }

    private void playShakeAnimation() {
        // The animation is loaded with the stored context. It needs bodyView to be set already,
        // which onCreate does before calling this method.
        Animation mAnimationLeftToRight = AnimationUtils.loadAnimation(context, com.dalrotor.removal.for_.android.R.anim.shake);

        bodyView.startAnimation(mAnimationLeftToRight);
    }

    public interface OkListener {

        public void onOk();
    }
}
