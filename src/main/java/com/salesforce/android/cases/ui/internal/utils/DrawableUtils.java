package com.salesforce.android.cases.ui.internal.utils;

import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuItem;

import androidx.core.graphics.drawable.DrawableCompat;

public class DrawableUtils {
    private DrawableUtils() {
        // Prevent construction of this utils class.
    }

    /**
     * Ids with no matching item, and items without an icon, are skipped.
     */
    public static void tintMenuIcons(Menu menu, int color, int ... menuIdsToTint) {
        for (int id : menuIdsToTint) {
            final MenuItem item = menu.findItem(id);
            if (item != null) {
                Drawable icon = item.getIcon();
                if (icon != null) {
                    // mutate() gives this icon its own state, so the tint does not spread to other
                    // drawables loaded from the same resource.
                    icon = DrawableCompat.wrap(icon).mutate();
                    DrawableCompat.setTint(icon, color);
                    // The wrapper may be a new drawable, so it goes back on the item.
                    item.setIcon(icon);
                }
            }
        }
    }
}
