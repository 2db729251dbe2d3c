package com.dalrotor.removal.for_.android.view;

/**
 * Tooltip settings; BubbleDrawable draws its bubble from a RoundRectStyle.
 */
public class Tooltip {

    public static class RoundRectStyle {
        public float cornerRadius;
        public int fillColor;
    }
}
