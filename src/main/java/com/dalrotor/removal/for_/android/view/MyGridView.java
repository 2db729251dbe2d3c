/*
 * GridView that measures all of its rows and reports touches on empty space to a
 * BlankTouchListener. Every event still reaches normal GridView handling afterwards.
 */
package com.dalrotor.removal.for_.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AdapterView;
import android.widget.GridView;

public class MyGridView extends GridView {

    /**
     * Where the last press on empty space went down; reset to 0 on release and used for the move
     * threshold.
     */
    private float downX;
    private float downY;
    private BlankTouchListener blankTouchListener;

    public interface BlankTouchListener {
        void onTouchBlank(MotionEvent event);
    }


    public MyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    /**
     * 设置不滚动
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightmeasureSpec) {
        // An AT_MOST bound of MAX_VALUE >> 2 fits the spec's size bits and lets the grid report
        // the height of every row.
        int expandSpec = MeasureSpec.makeMeasureSpec(
                Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no listener set, events go straight to GridView.
        if (null != blankTouchListener) {
            if (!isEnabled()) {

                // A disabled grid consumes the touch when clickable, as a disabled View does,
                // without notifying the listener.
                return isClickable() || isLongClickable();
            }
            int action = event.getActionMasked();
            float x = event.getX();
            float y = event.getY();
            /**
             * pointToPosition:这个方法的功能就是根据 x和y 来判断点击的item的位置
             *在点到空白位置的时候返回-1，所以首先判断返回的值
             */

            if (pointToPosition((int) x, (int) y) == AdapterView.INVALID_POSITION) {
                // Only events at points outside every cell are reported.
                switch (action) {
                    /**
                     * 记录点击的位置，并通知监听器
                     */
                    case MotionEvent.ACTION_DOWN:
                        downX = x;
                        downY = y;
                        blankTouchListener.onTouchBlank(event);
                        break;

                    /**
                     * 在抬起的时候清零
                     */
                    case MotionEvent.ACTION_UP:
                        downX = 0;
                        downY = 0;
                        blankTouchListener.onTouchBlank(event);
                        break;

                    /**
                     * 移动超过10像素时通知监听器
                     */
                    case MotionEvent.ACTION_MOVE:
                        // Example: a press at (50,50) then a move to (62,55) differs by 12 in x
                        // and is reported, while a move to (55,58) is not.
                        if (Math.abs(downX - x) > 10 || Math.abs(downY - y) > 10) {
                            blankTouchListener.onTouchBlank(event);
                            break;
                        }
                }
            }

        }

        // Reached on every path, so blank-area reporting never replaces normal handling.
        return super.onTouchEvent(event);
    }

    public void setOnTouchBlankPositionListener(BlankTouchListener listener) {
        this.blankTouchListener = listener;

    }


}
