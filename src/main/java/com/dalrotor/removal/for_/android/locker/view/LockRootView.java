/*
 * Passes every key event reaching this layout to one stored listener before normal dispatch, even
 * when a child handles the event, and ignores the listener's return value.
 */
package com.dalrotor.removal.for_.android.locker.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

public class LockRootView extends RelativeLayout {

    private View.OnKeyListener keyListener;

    public LockRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if(keyListener != null){
            keyListener.onKey(this,event.getKeyCode(),event);

        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    public void setOnKeyListener(OnKeyListener l) {
        keyListener = l;
    }
}
