package com.salesforce.android.knowledge.ui.internal.views;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

class ViewUtil {

    @Nullable
    @SuppressWarnings("unchecked")
    public static <T extends View> T findView(@NonNull View view, @IdRes int viewId) {
        return (T) view.findViewById(viewId);
    }

    /**
     * Takes an existing drawable and tints its icon with the provided color
     *
     * @param drawable Drawable to tint
     * @param tint     Tint color to apply
     */
    public static void tintDrawable(Drawable drawable, @ColorInt int tint) {
        // Mutate so the color filter applies only to this drawable instance
        drawable.mutate().setColorFilter(tint, PorterDuff.Mode.SRC_IN);
    }

    /**
     * Tints toolbar's navigation icon and menu icons
     *
     * @param toolbar Toolbar to tint
     * @param tint    Tint to apply
     */
    public static void tintToolbar(Toolbar toolbar, @ColorInt int tint) {
        // Only drawables present now are tinted, so an icon or menu set afterwards needs another
        // call; a missing navigation icon and items without icons are skipped.
        Drawable upDrawable = toolbar.getNavigationIcon();
        if (upDrawable != null) {
            tintDrawable(upDrawable, tint);
        }

        Menu menu = toolbar.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            Drawable menuIcon = menu.getItem(i).getIcon();
            if (menuIcon != null) {
                tintDrawable(menuIcon, tint);
            }
        }
    }
}
