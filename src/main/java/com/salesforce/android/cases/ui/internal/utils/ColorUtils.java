package com.salesforce.android.cases.ui.internal.utils;

import android.graphics.Color;

public class ColorUtils {
    private ColorUtils() {
        // No instantiation
    }

    /**
     * Scales each RGB channel by 1 - factor. Example: 0xFF336699 with factor 0.2 has channels 51,
     * 102, 153, which become 40, 81, 122.
     */
    public static int darken(int color, float factor) {
        String hexColor = Integer.toHexString(color);
        // More than six hex digits means an alpha byte is present (seven when it is below 0x10).
        // It is dropped, and Color.rgb returns an opaque result.
        if (hexColor.length() > 6) {
            hexColor = hexColor.substring(hexColor.length() - 6);
        }
        // Integer.toHexString omits leading zeros, so a color with fewer than six digits is
        // returned unchanged.
        if (hexColor.length() < 6) {
            return color;
        }

        int red = Integer.parseInt(hexColor.substring(0, 2), 16);
        int green = Integer.parseInt(hexColor.substring(2, 4), 16);
        int blue = Integer.parseInt(hexColor.substring(4, 6), 16);
        float inversePercent = 1.0f - factor;
        red = (int) (inversePercent * red / 255 * 255);
        green = (int) (inversePercent * green / 255 * 255);
        blue = (int) (inversePercent * blue / 255 * 255);

        return Color.rgb(red, green, blue);
    }
}
