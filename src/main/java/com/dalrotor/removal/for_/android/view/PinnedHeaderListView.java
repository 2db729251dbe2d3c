package com.dalrotor.removal.for_.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * List of sections whose current section header stays pinned at the top; the next header pushes
 * it up. Taps on the pinned header reach its views, else count as a click on that section.
 */
public class PinnedHeaderListView extends ListView {

    /** Marker of the adapter handed to a SubViewClickListener. */
    public interface SubViewHolder {
    }

    public interface SubViewClickListener {
        void onSubViewClicked(View view, SubViewHolder holder, int section);
    }

    /** What the list needs from a sectioned adapter. */
    public interface SectionedAdapterHost {
        boolean isSectionHeader(int position);

        int getSectionForPosition(int position);

        int getPositionInSectionForPosition(int position);

        View getSectionHeaderView(int section, View convertView, ViewGroup parent);

        int getSectionHeaderViewType(int section);

        int getClickSubViewResId();

        SubViewClickListener getOnSubViewClickListener();
    }

    /** Splits list clicks into section and item clicks. */
    public static abstract class ItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int rawPosition, long id) {
            Adapter adapter = parent.getAdapter();
            int position = rawPosition;
            if (adapter instanceof HeaderViewListAdapter) {
                position -= ((HeaderViewListAdapter) adapter).getHeadersCount();
                adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
            }
            if (position < 0 || position >= adapter.getCount()) {
                return;
            }
            SectionedAdapterHost host = (SectionedAdapterHost) adapter;
            int section = host.getSectionForPosition(position);
            if (host.isSectionHeader(position)) {
                onSectionClick(parent, view, section, id);
            } else {
                onItemClick(parent, view, section, host.getPositionInSectionForPosition(position), id);
            }
        }

        public abstract void onItemClick(AdapterView<?> parent, View view, int section, int position, long id);

        public abstract void onSectionClick(AdapterView<?> parent, View view, int section, long id);
    }

    private SectionedAdapterHost host;
    private View pinnedHeader;
    private int pinnedType = -1;
    private int pinnedSection;
    private int pinnedPosition;
    private int pinnedTop;
    private boolean pinnedShown;
    private boolean headerTouch;
    private float downX, downY;
    private final int touchSlop;

    public PinnedHeaderListView(Context context) {
        this(context, null);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        host = adapter instanceof SectionedAdapterHost ? (SectionedAdapterHost) adapter : null;
        pinnedHeader = null;
        pinnedType = -1;
        super.setAdapter(adapter);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        pinnedShown = false;
        int first = getFirstVisiblePosition() - getHeaderViewsCount();
        if (host == null || getChildCount() == 0 || first < 0 || first >= getAdapter().getCount() - getHeaderViewsCount() - getFooterViewsCount()) {
            return;
        }
        pinnedSection = host.getSectionForPosition(first);
        pinnedPosition = first;
        while (pinnedPosition > 0 && !host.isSectionHeader(pinnedPosition)) {
            pinnedPosition--;
        }
        int type = host.getSectionHeaderViewType(pinnedSection);
        pinnedHeader = host.getSectionHeaderView(pinnedSection, type == pinnedType ? pinnedHeader : null, this);
        pinnedType = type;
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        ViewGroup.LayoutParams lp = pinnedHeader.getLayoutParams();
        int heightSpec = lp != null && lp.height > 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        pinnedHeader.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
        int height = pinnedHeader.getMeasuredHeight();
        pinnedHeader.layout(0, 0, width, height);

        pinnedTop = getPaddingTop();
        View next = getChildAt(1);
        if (next != null && first + 1 < getAdapter().getCount() - getHeaderViewsCount() - getFooterViewsCount() && host.isSectionHeader(first + 1)
                && next.getTop() < pinnedTop + height) {
            pinnedTop = next.getTop() - height;
        }
        canvas.save();
        canvas.translate(getPaddingLeft(), pinnedTop);
        pinnedHeader.draw(canvas);
        canvas.restore();
        pinnedShown = true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            headerTouch = pinnedShown && ev.getY() >= pinnedTop && ev.getY() < pinnedTop + pinnedHeader.getHeight();
            downX = ev.getX();
            downY = ev.getY();
        }
        if (!headerTouch) {
            return super.dispatchTouchEvent(ev);
        }
        if (action == MotionEvent.ACTION_MOVE && Math.hypot(ev.getX() - downX, ev.getY() - downY) > touchSlop) {
            // A drag that starts on the header scrolls the list as usual.
            headerTouch = false;
            MotionEvent down = MotionEvent.obtain(ev);
            down.setAction(MotionEvent.ACTION_DOWN);
            super.dispatchTouchEvent(down);
            down.recycle();
            return super.dispatchTouchEvent(ev);
        }
        if (action == MotionEvent.ACTION_UP) {
            headerTouch = false;
            clickPinnedHeader(downX - getPaddingLeft(), downY - pinnedTop);
        } else if (action == MotionEvent.ACTION_CANCEL) {
            headerTouch = false;
        }
        return true;
    }

    private void clickPinnedHeader(float x, float y) {
        View target = findClickable(pinnedHeader, x, y);
        if (target != null) {
            target.performClick();
            return;
        }
        View sub = pinnedHeader.findViewById(host.getClickSubViewResId());
        SubViewClickListener listener = host.getOnSubViewClickListener();
        if (sub != null && listener != null && contains(pinnedHeader, sub, x, y)) {
            listener.onSubViewClicked(sub, host instanceof SubViewHolder ? (SubViewHolder) host : null, pinnedSection);
            return;
        }
        int position = pinnedPosition + getHeaderViewsCount();
        performItemClick(pinnedHeader, position, getAdapter().getItemId(position));
    }

    /** The deepest view under (x, y) that has a click listener, or null. */
    private static View findClickable(View view, float x, float y) {
        if (view.getVisibility() != VISIBLE || x < 0 || y < 0 || x >= view.getWidth() || y >= view.getHeight()) {
            return null;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                View found = findClickable(child, x - child.getLeft(), y - child.getTop());
                if (found != null) {
                    return found;
                }
            }
        }
        return view.hasOnClickListeners() ? view : null;
    }

    private static boolean contains(View root, View view, float x, float y) {
        float left = 0, top = 0;
        for (View v = view; v != root; v = (View) v.getParent()) {
            left += v.getLeft();
            top += v.getTop();
        }
        return x >= left && y >= top && x < left + view.getWidth() && y < top + view.getHeight();
    }
}
