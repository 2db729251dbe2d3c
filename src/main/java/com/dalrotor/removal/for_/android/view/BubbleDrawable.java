/*
 * Draws a rounded-rectangle speech bubble whose outline can carry a triangular arrow on one side,
 * pointing toward an anchor point. setAnchor stores the gravity, arrow size, offset and anchor.
 * Both setAnchor and onBoundsChange rebuild the shared Path through updatePath. updatePath pulls
 * in the body on the arrow side, then either adds a plain rounded rectangle or traces the outline
 * with buildArrowPath. draw paints the cached path and never rebuilds it, so every change to
 * bounds or anchor settings must go through one of those two entry points.
 */
package com.dalrotor.removal.for_.android.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.Gravity;

public class BubbleDrawable extends Drawable {

    private final float cornerRadius;
    /**
     * Null when the style's fill colour is fully transparent; draw and setAlpha then skip it.
     */
    private final Paint fillPaint;
    private final Paint strokePaint;
    /**
     * Scratch point reused on every rebuild. It starts as a copy of anchor and is shifted and
     * clamped so the arrow sits on a straight stretch of edge.
     */
    private final Point arrowPoint = new Point();
    /**
     * Outline built by updatePath and only read by draw.
     */
    private final Path path;
    private final RectF rect;

    /**
     * Private copy of the caller's anchor, in coordinates added to the body's left and top edges
     * when the arrow is placed. Null means no arrow is drawn.
     */
    private Point anchor;
    /**
     * One of the Gravity side constants or null. RIGHT puts the arrow on the left edge, BOTTOM on
     * the top edge, LEFT on the right edge and TOP on the bottom edge.
     */
    private Integer gravity;
    /**
     * Half the arrow base, from arrowWidth / 2 with integer division, so a width of 15 gives 7.
     */
    private int arrowHalfWidth;
    /**
     * Distance the body is pulled in on the arrow side; the arrow tip reaches back out to the full
     * bounds edge.
     */
    private int arrowOffset;
    private int arrowX;
    private int arrowY;
    private final Rect tmpBounds = new Rect();

    private int anchorWidth;

    private int anchorHeight;

    public BubbleDrawable(Tooltip.RoundRectStyle style) {
        cornerRadius = style.cornerRadius;
        int fillColor = style.fillColor;
        rect = new RectF();
        // A transparent fill would draw nothing, so no fill paint is made and draw does no
        // filling.
        if (fillColor != Color.TRANSPARENT) {
            fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            fillPaint.setColor(fillColor);
            fillPaint.setStyle(Paint.Style.FILL);
        } else {
            fillPaint = null;
        }
        strokePaint = null;
        path = new Path();
    }

    /**
     * Pins each coordinate of the point into the given rectangle in place. For example, y = top -
     * 5 becomes top, and x = right + 3 becomes right.
     */
    private static void clampPoint(int left, int top, int right, int bottom, Point myAnchor) {
        if (myAnchor.y < top) {
            myAnchor.y = top;
        } else if (myAnchor.y > bottom) {
            myAnchor.y = bottom;
        }
        if (myAnchor.x < left) {
            myAnchor.x = left;
        }
        if (myAnchor.x > right) {
            myAnchor.x = right;
        }
    }

    private void buildArrowPath(Rect bounds, int left, int top, int right, int bottom,
                                float bottomSubCr, float rightAddCr, float topAddCr, float leftSubCr) {
        // When the anchor falls outside the arrow edge's range, validAnchor is false and the
        // outline becomes a plain rounded shape, though arrowPoint is still computed and clamped.
        boolean validAnchor = adjustArrow(left, top, right, bottom,
                bottomSubCr, rightAddCr, topAddCr, leftSubCr, arrowPoint, anchor, gravity, arrowHalfWidth);
        clampPoint(left, top, right, bottom, arrowPoint);
        path.reset();
        // Traces clockwise from just after the top-left corner: top edge, top-right corner, right
        // edge, bottom-right, bottom edge leftward, bottom-left, then left edge upward. Each arrow
        // is spliced into its own edge so the outline stays one closed shape.
        path.moveTo(cornerRadius + left, top);
        if (validAnchor && gravity == Gravity.BOTTOM) {
            path.lineTo(arrowPoint.x + left - arrowHalfWidth, top);
            // The tip goes to the unshrunk bounds.top, arrowOffset above the body's top edge.
            path.lineTo(arrowPoint.x + left, bounds.top);
            path.lineTo(arrowPoint.x + left + arrowHalfWidth, top);
        }
        path.lineTo(-cornerRadius + right, top);
        path.quadTo(right, top, right, cornerRadius + top);
        if (validAnchor && gravity == Gravity.LEFT) {
            path.lineTo(right, arrowPoint.y + top - arrowHalfWidth);
            path.lineTo(bounds.right, arrowPoint.y + top);
            path.lineTo(right, arrowPoint.y + top + arrowHalfWidth);
        }
        path.lineTo(right, -cornerRadius + bottom);
        path.quadTo(right, bottom, -cornerRadius + right, bottom);
        if (validAnchor && gravity == Gravity.TOP) {
            path.lineTo(arrowPoint.x + left + arrowHalfWidth, bottom);
            path.lineTo(arrowPoint.x + left, bounds.bottom);
            path.lineTo(arrowPoint.x + left - arrowHalfWidth, bottom);
        }
        path.lineTo(cornerRadius + left, bottom);
        path.quadTo(left, bottom, left, -cornerRadius + bottom);
        if (validAnchor && gravity == Gravity.RIGHT) {
            path.lineTo(left, arrowPoint.y + top + arrowHalfWidth);
            path.lineTo(bounds.left, arrowPoint.y + top);
            path.lineTo(left, arrowPoint.y + top - arrowHalfWidth);
        }
        path.lineTo(left, cornerRadius + top);
        path.quadTo(left, top, cornerRadius + left, top);
    }

    // Copies the anchor into arrowPoint and keeps the arrow clear of the rounded corners;
    // returns whether the anchor lies along the edge the arrow is drawn on.
    private static boolean adjustArrow(int left, int top, int right, int bottom,
                                       float bottomSubCr, float rightAddCr, float topAddCr, float leftSubCr,
                                       Point arrowPoint, Point anchor, Integer gravity, int arrowHalfWidth) {
        // Starts from the raw anchor on each call so earlier adjustments do not pile up between
        // rebuilds.
        arrowPoint.set(anchor.x, anchor.y);
        boolean hasArrow = false;
        if (gravity == Gravity.RIGHT || gravity == Gravity.LEFT) {
            if (!(arrowPoint.y < top || arrowPoint.y > bottom)) {
                // Keeps the arrow base off the rounded corners. For LEFT and RIGHT only y is
                // checked, so an anchor above or below the body gives no arrow.
                if (arrowPoint.y + top + arrowHalfWidth > bottomSubCr) {
                    arrowPoint.y = (int) (bottomSubCr - arrowHalfWidth - top);
                } else if (arrowPoint.y + top - arrowHalfWidth < topAddCr) {
                    arrowPoint.y = (int) (arrowHalfWidth + topAddCr - top);
                }
                hasArrow = true;
            }
        } else {
            if (!(arrowPoint.x < left || anchor.x > right || arrowPoint.x < left || arrowPoint.x > right)) {
                // Take left 0, right 200, cornerRadius 10 (rightAddCr 190, leftSubCr 10) and
                // arrowHalfWidth 8. Anchor x 195 gives 203 > 190, so x becomes 182 and the base
                // spans 174..190. Anchor x 5 gives -3 < 10, so x becomes 18 and the base spans
                // 10..26.
                if (arrowPoint.x + left + arrowHalfWidth > rightAddCr) {
                    arrowPoint.x = (int) (rightAddCr - arrowHalfWidth - left);
                } else if (arrowPoint.x + left - arrowHalfWidth < leftSubCr) {
                    arrowPoint.x = (int) (arrowHalfWidth + leftSubCr - left);
                }
                hasArrow = true;
            }
        }
        return hasArrow;
    }

    /**
     * Null-safe equality; two nulls count as equal.
     */
    static boolean objectsEqual(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    void updatePath(Rect bounds) {
        int left = bounds.left;
        int top = bounds.top;
        int right = bounds.right;
        int bottom = bounds.bottom;
        // Pulls in the body edge that faces the anchor by arrowOffset, leaving room for the arrow
        // inside the bounds. A value other than the four sides leaves the body at full size.
        if (gravity != null) switch (gravity) {
            case Gravity.RIGHT:
                left += arrowOffset;
                break;
            case Gravity.BOTTOM:
                top += arrowOffset;
                break;
            case Gravity.LEFT:
                right -= arrowOffset;
                break;
            case Gravity.TOP:
                bottom -= arrowOffset;
                break;
        }
        // Edge positions one cornerRadius in from each corner; the arrow base must stay between
        // them.
        float bottomSubCr = bottom - cornerRadius;
        float rightAddCr = right - cornerRadius;
        float topAddCr = top + cornerRadius;
        float leftSubCr = left + cornerRadius;
        // With a gravity but no anchor, the body is still pulled in, so a gap of arrowOffset stays
        // on that side.
        if (anchor == null || gravity == null) {
            path.reset();
            rect.set(left, top, right, bottom);
            path.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW);
        } else {
            buildArrowPath(bounds, left, top, right, bottom,
                    bottomSubCr, rightAddCr, topAddCr, leftSubCr);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (fillPaint != null) {
            canvas.drawPath(path, fillPaint);
        }
        if (strokePaint != null) {
            canvas.drawPath(path, strokePaint);
        }
    }

    @Override
    public int getOpacity() {
        // -3 is PixelFormat.TRANSLUCENT, telling the framework the drawable has see-through areas
        // around the corners and arrow.
        return -3;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // Rebuilds the cached outline, because draw does not recompute it.
        updatePath(bounds);
    }

    @Override
    public void setAlpha(int alpha) {
        if (fillPaint != null) {
            fillPaint.setAlpha(alpha);
        }
        if (strokePaint != null) {
            strokePaint.setAlpha(alpha);
        }
    }

    public void setAnchor(Integer gravity, int arrowX, int arrowY,
                          int anchorWidth, int anchorHeight,
                          int arrowWidth, int arrowOffset,
                          Point anchor) {
        // Rebuilds only when some argument differs from the stored state, so repeated calls with
        // the same values do nothing. Anchors are compared by value through objectsEqual.
        if (gravity != this.gravity || arrowX != this.arrowX || arrowY != this.arrowY ||
                anchorWidth != this.anchorWidth || anchorHeight != this.anchorHeight ||
                arrowOffset != this.arrowOffset || arrowWidth / 2 != this.arrowHalfWidth ||
                !objectsEqual(this.anchor, anchor)) {
            this.gravity = gravity;
            this.arrowX = arrowX;
            this.arrowY = arrowY;
            this.anchorWidth = anchorWidth;
            this.anchorHeight = anchorHeight;
            this.arrowOffset = arrowOffset;
            this.arrowHalfWidth = arrowWidth / 2;
            if (anchor != null) {
                // Copies the point so later changes to the caller's Point cannot move the arrow
                // without a rebuild.
                this.anchor = new Point(anchor);
            } else {
                this.anchor = null;
            }
            // Empty bounds leave nothing to lay out yet; the stored values are used when
            // onBoundsChange later supplies bounds.
            if (!getBounds().isEmpty()) {
                updatePath(getBounds());
                invalidateSelf();
            }
        }
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
    }
}
