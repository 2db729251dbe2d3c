/*
 * Tab strip that gives each inflated child a fixed width of screen width divided by itemCount and
 * draws a themed underline under the current tab. It scrolls itself sideways when there are more
 * tabs than fit on screen. onFinishInflate tags each child with its index and attaches one shared
 * click listener. A click passes the index to the registered ViewPagerListener and recolours the
 * tab texts. Scroll progress arrives through setIndext, which stores scrollOffset for
 * dispatchDraw. Width and height are captured in onWindowFocusChanged, or lazily in setIndext
 * while the width is still zero.
 */
package com.dalrotor.removal.for_.android.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentedex.util.DensityUtil;
import com.fentedex.util.ViewUtils;
import com.fentedex.util.theme.ThemeUtils;
import com.dalrotor.removal.for_.android.R;

import java.util.ArrayList;
import java.util.List;

public class DeviceInfoIndicator extends LinearLayout {
    private Paint paint;
    private Context context;
    private ViewPagerListener viewPagerListener;


    /**
     * Width of one tab in pixels, viewWidth / itemCount; the underline is drawn this long.
     */
    private int itemWidth;
    private int viewWidth;
    private int viewHeight;
    /**
     * Horizontal position of the underline's left end, set by setIndext.
     */
    private int scrollOffset;
    /**
     * Cleared when any child fails to be handled as a TextView; while false, setTextColor does
     * nothing.
     */
    private boolean initialized;

    private TabClickListener tabClickListener;

    /**
     * Gap of 2dp between the underline and the bottom edge.
     */
    private int lineOffset;

    private int itemCount; //每个屏幕的item数量

    /**
     * Only the children that were handled as TextViews, in layout order; setTextColor indexes into
     * this list.
     */
    private List<TextView> textViews;


    public DeviceInfoIndicator(Context context) {
        this(context, null);
    }

    public DeviceInfoIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DeviceInfoIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attributeSet) {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(ThemeUtils.getThemColor());
        paint.setStrokeWidth(ViewUtils.dpToPx(context, 3));
        lineOffset = ViewUtils.dpToPx(context, 2);

        TypedArray typedArray = getContext().obtainStyledAttributes(attributeSet, R.styleable.DeviceInfoIndicator);
        // Reads the first attribute of the styleable, defaulting to 3 tabs per screen; a negative
        // value is replaced by 3.
        itemCount = typedArray.getInteger(0, 3);
        typedArray.recycle();
        if (itemCount < 0) {
            itemCount = 3;
        }

        textViews = new ArrayList<TextView>();
        tabClickListener = new TabClickListener();
    }

    /**
     * Requires the context to be an Activity; any failure, including a failed cast, yields 0.
     */
    private int getScreenWidth() {
        int screenWidth = 0;
        try {
            screenWidth = DensityUtil.getScreen((Activity) context)[0];
        } catch (Exception e) {
        }
        return screenWidth;
    }


    /**
     * The children are drawn first so the underline sits on top of them. Example: itemWidth 240
     * and scrollOffset 360 draw a line from x=360 to x=600, lineOffset above the bottom.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        canvas.save();
        canvas.translate(scrollOffset, 0);
        canvas.drawLine(0, viewHeight - lineOffset, itemWidth, viewHeight - lineOffset, paint);
        canvas.restore();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        int textViewCount = this.getChildCount();
        // Set before the loop, so a layout with no children still counts as initialized; the catch
        // below clears it.
        initialized = true;
        if (textViewCount == 0) return;
        for (int i = 0; i < textViewCount; i++) {
            try {
                TextView textView = (TextView) this.getChildAt(i);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) textView.getLayoutParams();
                params.weight = 0;
                // Weight is cleared so the layout cannot stretch the tab, and the width is fixed:
                // a 1080 px screen with 3 items gives 360 px per tab.
                params.width = getScreenWidth() / itemCount;

                textView.setLayoutParams(params);
                // The index stored here is what TabClickListener reads back.
                textView.setTag(i);
                textView.setOnClickListener(tabClickListener);
                textViews.add(textView);
            } catch (Exception e) {
                // A child that cannot be treated as a TextView still gets the same width, tag and
                // listener, but it stays out of textViews and turns off recolouring for the whole
                // strip.
                initialized = false;
                View child = this.getChildAt(i);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) child.getLayoutParams();
                params.weight = 0;
                params.width = getScreenWidth() / itemCount;

                child.setLayoutParams(params);
                child.setTag(i);
                child.setOnClickListener(tabClickListener);

            }

        }
        // The first tab is highlighted only when the strip holds more than one TextView.
        if (initialized && textViews.size() > 1) {
            textViews.get(0).setTextColor(ThemeUtils.getThemColor());
        }

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Real sizes exist only after layout. They are refreshed on every focus change, and the
        // height is needed to place the underline.
        viewWidth = getWidth();
        viewHeight = getHeight();
        itemWidth = viewWidth / itemCount;
        invalidate();
    }

    //根据position 和 positionOffset设置 indext有关属性
    public void setIndext(int position, float positionOffset) {
        if (viewWidth == 0) {
            viewWidth = getWidth();
            itemWidth = viewWidth / itemCount;
        }


        // Example: position 2, positionOffset 0.25 and itemWidth 360 give scrollOffset (2 + 0.25)
        // × 360 = 810.
        scrollOffset = (int) ((position + positionOffset) * itemWidth);
        //移动整个menu
        //当position >= (itemCount - 2) && positionOffset > 0 的时候移动menu
        if (position >= itemCount - 2 && positionOffset > 0 && getChildCount() > itemCount && position != itemCount - 1) {
            // The strip scrolls only when it has more children than fit on screen, the offset is
            // positive, position is at least itemCount - 2 and position is not itemCount - 1.
            // Example with itemCount 3 and itemWidth 360: position 1 with offset 0.5 gives
            // scrollTo((1 - 1) × 360 + 180) = 180.
            if (itemCount != 1) {
                this.scrollTo((position - (itemCount - 2)) * itemWidth + (int) (itemWidth * positionOffset), 0);
            } else {
                // With one tab per screen, itemCount - 2 would be -1, so the scroll is taken from
                // position directly. Example: position 2, offset 0.5 and itemWidth 1080 give 2700.
                this.scrollTo(position * itemWidth + (int) (itemWidth * positionOffset), 0);
            }

        }

        invalidate();
    }

    /**
     * Must be set before any tab is clicked, because TabClickListener calls it without a null
     * check.
     */
    public void setOnClickTextListener(ViewPagerListener viewPagerListener) {
        this.viewPagerListener = viewPagerListener;
    }

    /**
     * The tab at pos gets the theme colour and every other tab gets a resource colour; a pos
     * outside the list leaves all tabs in the resource colour.
     */
    public void setTextColor(int pos) {
        if (initialized) {
            for (int i = 0; i < textViews.size(); i++) {
                if (i == pos) {
                    textViews.get(i).setTextColor(ThemeUtils.getThemColor());
                } else {
                    textViews.get(i).setTextColor(getResources().getColor(2131427457));
                }
            }
        }


    }

    /**
     * One instance serves every child. It notifies the listener first and then recolours the tabs.
     */
    private class TabClickListener implements OnClickListener {
        @Override
        public void onClick(View view) {
            int pos = (Integer) view.getTag();
            viewPagerListener.changeViewPager(pos);
            setTextColor(pos);
        }
    }

    /**
     * Receives the index of the tab that was clicked.
     */
    public interface ViewPagerListener {
        void changeViewPager(int pos);
    }
}
