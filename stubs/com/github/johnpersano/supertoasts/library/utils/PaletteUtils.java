// Stand-in for SuperToasts 2's PaletteUtils (served only as an AAR): turns a hex colour string such as "F44336" into a colour.
package com.github.johnpersano.supertoasts.library.utils;

import android.graphics.Color;

public final class PaletteUtils {
    private PaletteUtils() {
    }

    public static int getSolidColor(String color) {
        return Color.parseColor("#" + color);
    }
}
