/*
 * A modal OK/cancel dialog that does not close on the back key; back plays a shake animation on
 * the body instead. OK closes the dialog first and then calls OkListener.onOk; cancel only closes.
 */
package com.dalrotor.removal.for_.android.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.dalrotor.removal.for_.android.R;

public class ShakeOkDialog extends Dialog implements View.OnClickListener {

    private OkListener listener;

    public ShakeOkDialog(Context context) {
        // This delegates to the theme constructor and then clears the window background; the
        // two-argument constructor alone leaves the theme's background in place.
        this(context, R.style.CommonDialogTranslucentTheme);
        this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    public ShakeOkDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    public void onBackPressed() {
        // Shakes the dialog body instead of closing it
        findViewById(R.id.body_layout).startAnimation(AnimationUtils.loadAnimation(getContext(), com.dalrotor.removal.for_.android.R.anim.shake));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_shake_ok);

        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.btn_ok).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                dismiss();
                break;
            case R.id.btn_ok:
                dismiss();
                // This runs after dismiss, so the listener acts while the dialog is closing.
                // setListener is expected to have been called before OK can be tapped.
                listener.onOk();
                break;
            default:
                break;
        }
    }

    public void setListener(OkListener listener) {
        this.listener = listener;
    }

    public interface OkListener {
        public void onOk();
    }
}
