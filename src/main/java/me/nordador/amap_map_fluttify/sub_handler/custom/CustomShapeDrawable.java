package me.nordador.amap_map_fluttify.sub_handler.custom;

import android.graphics.drawable.GradientDrawable;

/**
 * A rounded rectangle filled with one colour; radius is in px.
 */
public class CustomShapeDrawable extends GradientDrawable {
    public CustomShapeDrawable(int color, int radius) {
        // color is a packed ARGB int, and the one radius rounds all four corners.
        setColor(color);
        setCornerRadius(radius);
    }
}
