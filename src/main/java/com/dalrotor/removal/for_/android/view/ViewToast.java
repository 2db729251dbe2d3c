/*
 * Builds a floating toast window from the window_toast layout, where the close button and the back
 * key both call hide. makeText sets the toast's content view, duration and bottom gravity, and
 * init adjusts the window layout parameters set up by BaseFloatWindow.
 */
package com.dalrotor.removal.for_.android.view;

import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.dalrotor.removal.for_.android.R;

public class ViewToast extends BaseFloatWindow {
    public ViewToast(Context context) {
        super(context);

    }

    public static ViewToast makeText(final Context context, CharSequence text, int duration) {
        final ViewToast toast = new ViewToast(context);

        // The cast requires the root of window_toast to be a ViewContainer, which supplies the key
        // handler used below.
        ViewContainer contentView = (ViewContainer) LayoutInflater.from(context).inflate(R.layout.window_toast, null);

        ImageView mButtonClose = (ImageView) contentView.findViewById(R.id.ib_close);

        mButtonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (toast != null)
                        toast.hide();
                } catch (Exception e) {

                }
            }
        });
        contentView.setKeyEventHandler(new ViewContainer.KeyEventHandler() {
            @Override
            public void onKeyEvent(KeyEvent event) {
                // Any back-key event hides the toast, and errors from hide are caught so a key
                // press never throws.
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    try {
                        if (toast != null)
                            toast.hide();
                    } catch (Exception e) {

                    }
                }

            }
        });
        toast.contentView = contentView;
        toast.duration = duration;
        toast.gravity = Gravity.BOTTOM;

        return toast;
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        layoutParams.windowAnimations = R.style.DialogSearchAnim;
        // Zero clears every flag that super.init may have set, so the window is not marked
        // not-focusable and can receive the back key.
        layoutParams.flags = 0;
    }
}
