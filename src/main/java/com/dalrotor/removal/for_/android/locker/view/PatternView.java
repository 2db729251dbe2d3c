package com.dalrotor.removal.for_.android.locker.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A square grid of dots (3 x 3 unless set larger) on which a pattern is drawn by touch. Cells are
 * numbered row by row from 0; the pattern string lists them in drawing order.
 */
public class PatternView extends View {

    public enum DisplayMode {Correct, Wrong, LINE_GREEN}

    private static final int WRONG_COLOR = 0xffe53935;

    /** True while the pattern is being set up: the path is then always drawn. */
    public boolean setupMode;

    private int gridSize = 3;
    private int maxHeight = Integer.MAX_VALUE;
    private boolean tactileFeedback;
    private boolean stealthMode;
    private boolean errorStealthMode;
    private Drawable dotOn;
    private Drawable dotOff;
    private int lineColor = 0xff4caf50;
    private DisplayMode displayMode = DisplayMode.Correct;
    private Listener listener;

    private final List<Integer> pattern = new ArrayList<Integer>();
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float touchX = -1;
    private float touchY = -1;
    private boolean drawing;

    private final Runnable clearRunnable = new Runnable() {
        @Override
        public void run() {
            clearPattern();
        }
    };

    public PatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        dotPaint.setColor(0xffbdbdbd);
    }

    /** Sets a size x size grid; sizes below 3 keep the 3 x 3 grid. */
    public void setSize(int size) {
        gridSize = Math.max(3, size);
        pattern.clear();
        invalidate();
    }

    /** The number of cells in the current pattern. */
    public int getSize() {
        return pattern.size();
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
        requestLayout();
    }

    public void setTactileFeedbackEnabled(boolean enabled) {
        tactileFeedback = enabled;
    }

    /** In stealth mode the path is not drawn. */
    public void setInStealthMode(boolean stealth) {
        stealthMode = stealth;
        invalidate();
    }

    /** In error stealth mode a wrong pattern is not shown as wrong. */
    public void setInErrorStealthMode(boolean stealth) {
        errorStealthMode = stealth;
    }

    /** Drawables for a selected and an unselected dot, and the line colour. */
    public void setBitmap(int dotOnId, int dotOffId, int lineColorId) {
        dotOn = getResources().getDrawable(dotOnId);
        dotOff = getResources().getDrawable(dotOffId);
        lineColor = getResources().getColor(lineColorId);
        invalidate();
    }

    /** Called when the view is shown: starts with an empty, enabled grid. */
    public void onShow() {
        clearPattern();
    }

    public void setOnPatternListener(Listener listener) {
        this.listener = listener;
    }

    /** Empties the grid and takes input again. */
    public void clearPattern() {
        cancelClearDelay();
        setEnabled(true);
        pattern.clear();
        drawing = false;
        displayMode = DisplayMode.Correct;
        invalidate();
        if (listener != null) {
            listener.onPatternCleared();
        }
    }

    public void clearPattern(long delayMillis) {
        cancelClearDelay();
        postDelayed(clearRunnable, delayMillis);
    }

    public void cancelClearDelay() {
        removeCallbacks(clearRunnable);
    }

    public String getPatternString() {
        StringBuilder sb = new StringBuilder();
        for (int cell : pattern) {
            sb.append(Character.forDigit(cell, Character.MAX_RADIX));
        }
        return sb.toString();
    }

    public void setDisplayMode(DisplayMode mode) {
        displayMode = mode;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? width : MeasureSpec.getSize(heightMeasureSpec);
        int side = Math.min(Math.min(width, height), maxHeight);
        setMeasuredDimension(side, side);
    }

    private float cellSize() {
        return Math.min(getWidth(), getHeight()) / (float) gridSize;
    }

    private float centerX(int cell) {
        return (cell % gridSize + 0.5f) * cellSize();
    }

    private float centerY(int cell) {
        return (cell / gridSize + 0.5f) * cellSize();
    }

    /** The cell whose dot is under (x, y), or -1. */
    private int cellAt(float x, float y) {
        float size = cellSize();
        int col = (int) (x / size);
        int row = (int) (y / size);
        if (col < 0 || row < 0 || col >= gridSize || row >= gridSize) {
            return -1;
        }
        int cell = row * gridSize + col;
        float dx = x - centerX(cell);
        float dy = y - centerY(cell);
        return dx * dx + dy * dy <= size * size * 0.16f ? cell : -1;
    }

    private void addCell(int cell) {
        if (!pattern.isEmpty()) {
            // A cell lying exactly between the last cell and this one is taken on the way.
            int last = pattern.get(pattern.size() - 1);
            int dRow = cell / gridSize - last / gridSize;
            int dCol = cell % gridSize - last % gridSize;
            if (dRow % 2 == 0 && dCol % 2 == 0) {
                int middle = (last / gridSize + dRow / 2) * gridSize + last % gridSize + dCol / 2;
                if (!pattern.contains(middle)) {
                    pattern.add(middle);
                }
            }
        }
        pattern.add(cell);
        if (tactileFeedback) {
            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        }
        if (listener != null) {
            listener.onPatternCellAdded();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        int cell = cellAt(event.getX(), event.getY());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                cancelClearDelay();
                pattern.clear();
                displayMode = DisplayMode.Correct;
                drawing = true;
                if (listener != null) {
                    listener.onPatternStart();
                }
                if (cell >= 0) {
                    addCell(cell);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (drawing && cell >= 0 && !pattern.contains(cell)) {
                    addCell(cell);
                }
                break;
            case MotionEvent.ACTION_UP:
                drawing = false;
                if (pattern.isEmpty()) {
                    if (listener != null) listener.onPatternCleared();
                } else if (listener != null) {
                    listener.onPatternDetected();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                clearPattern();
                break;
        }
        touchX = event.getX();
        touchY = event.getY();
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = cellSize();
        boolean wrong = displayMode == DisplayMode.Wrong && !errorStealthMode;
        boolean showPath = setupMode || !stealthMode || wrong;
        if (showPath && !pattern.isEmpty()) {
            int color = wrong ? WRONG_COLOR : lineColor;
            if (displayMode == DisplayMode.Correct) {
                color = (color & 0x00ffffff) | 0x99000000;
            }
            linePaint.setColor(color);
            linePaint.setStrokeWidth(size / 12);
            for (int i = 1; i < pattern.size(); i++) {
                canvas.drawLine(centerX(pattern.get(i - 1)), centerY(pattern.get(i - 1)),
                        centerX(pattern.get(i)), centerY(pattern.get(i)), linePaint);
            }
            if (drawing) {
                int last = pattern.get(pattern.size() - 1);
                canvas.drawLine(centerX(last), centerY(last), touchX, touchY, linePaint);
            }
        }
        int radius = (int) (size / 6);
        for (int cell = 0; cell < gridSize * gridSize; cell++) {
            int cx = (int) centerX(cell);
            int cy = (int) centerY(cell);
            boolean selected = showPath && pattern.contains(cell);
            Drawable dot = selected ? dotOn : dotOff;
            if (dot != null) {
                dot.setBounds(cx - radius, cy - radius, cx + radius, cy + radius);
                dot.draw(canvas);
            } else {
                dotPaint.setColor(selected ? lineColor : 0xffbdbdbd);
                canvas.drawCircle(cx, cy, radius / 2f, dotPaint);
            }
        }
    }

    public interface Listener {
        void onPatternStart();

        void onPatternCellAdded();

        void onPatternCleared();

        void onPatternDetected();
    }
}
