package com.fentedex.util.fontIcon;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

/**
 * Draws one glyph of an icon font, centred in its bounds. Icons are xml resources of the form
 * <font-icon text="&#x2190;" textColor="#FFFFFFFF" textSize="24dp" font="fonts/iconfont.ttf"/>,
 * with the font read from the app's assets.
 */
public class FontIconDrawable extends Drawable {
    private static final Map<String, Typeface> TYPEFACES = new HashMap<String, Typeface>();

    private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final Rect textBounds = new Rect();
    private String text = "";
    private int size;

    public static FontIconDrawable inflate(Context context, int xmlId) {
        FontIconDrawable drawable = new FontIconDrawable();
        XmlResourceParser parser = context.getResources().getXml(xmlId);
        try {
            int event = parser.getEventType();
            while (event != XmlPullParser.START_TAG && event != XmlPullParser.END_DOCUMENT) {
                event = parser.next();
            }
            String text = parser.getAttributeValue(null, "text");
            String color = parser.getAttributeValue(null, "textColor");
            String size = parser.getAttributeValue(null, "textSize");
            String font = parser.getAttributeValue(null, "font");
            if (text != null) {
                drawable.text = text;
            }
            drawable.paint.setColor(color != null ? Color.parseColor(color) : Color.WHITE);
            float dp = size != null ? Float.parseFloat(size.replace("dp", "").trim()) : 24;
            drawable.setTextSize(Math.round(dp * context.getResources().getDisplayMetrics().density));
            if (font != null) {
                drawable.paint.setTypeface(typeface(context, font));
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("Bad font icon resource 0x" + Integer.toHexString(xmlId), e);
        } finally {
            parser.close();
        }
        return drawable;
    }

    private static synchronized Typeface typeface(Context context, String path) {
        Typeface typeface = TYPEFACES.get(path);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), path);
            TYPEFACES.put(path, typeface);
        }
        return typeface;
    }

    public void setTextColor(int color) {
        paint.setColor(color);
        invalidateSelf();
    }

    /** Glyph size in px; also the drawable's intrinsic width and height. */
    public void setTextSize(int size) {
        this.size = size;
        paint.setTextSize(size);
        invalidateSelf();
    }

    @Override
    public int getIntrinsicWidth() {
        return size;
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        paint.getTextBounds(text, 0, text.length(), textBounds);
        float x = bounds.exactCenterX() - textBounds.exactCenterX();
        float y = bounds.exactCenterY() - textBounds.exactCenterY();
        canvas.drawText(text, x, y, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
