/*
 * Static view helpers: fade-in and fade-out with visibility changes, posted focus and keyboard
 * requests, a status bar colour taken from the theme and darkened, and Snackbar colouring. Posted
 * actions run later on the view's message queue, not inside the caller's current pass.
 */
package com.salesforce.android.cases.ui.internal.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.salesforce.android.cases.R;

public class ViewUtils {
    private ViewUtils() {
        // Prevent construction of this utils class.
    }

    public static void show(@NonNull final View view) {
        // Returns early when the view is already fully shown, so a repeated call does not restart
        // the fade from transparent.
        if(view.getAlpha() == 1.0 && view.getVisibility() == View.VISIBLE) {
            return;
        }
        view.setVisibility(View.VISIBLE);
        view.setAlpha(0);
        view.animate().alpha(1.0f).start();
    }

    public static void hide(@NonNull final View view) {
        // Otherwise the view fades out and becomes GONE only when the fade ends, so it keeps its
        // layout space during the animation.
        if(view.getAlpha() == 0 && View.GONE == view.getVisibility()) {
            return;
        }
        view.animate().alpha(0.0f)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        view.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Posts a focus request to the view's message queue instead of requesting focus right away.
     * @param view View to request focus from
     */
    public static void requestFocusSafely(@NonNull final View view) {
        view.post(new Runnable() {
            @Override
            public void run() {
                view.requestFocus();
            }
        });
    }

    public static void hideKeyboard(@NonNull final View view) {
        // The service is looked up now, but the window token is read only when the posted action
        // runs.
        final InputMethodManager inputMethodManager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        view.post(new Runnable() {
            @Override
            public void run() {
                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        });
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void setStatusBarColorFromTheme(final @NonNull Activity activity) {
        final TypedArray array = activity.getTheme().obtainStyledAttributes(new int[]{R.attr.casesStatusBarColor});
        // The attribute falls back to cases_primary_dark when the theme does not set it, and the
        // array is recycled as soon as the colour is read.
        final int defaultStatusBarColor = ContextCompat.getColor(activity, R.color.cases_primary_dark);
        final int originalStatusBarColor = array.getColor(0, defaultStatusBarColor);
        array.recycle();

        // A factor of 0.2 keeps 80% of each channel: 0x336699 becomes channels 40, 81 and 122,
        // fully opaque.
        activity.getWindow().setStatusBarColor(ColorUtils.darken(originalStatusBarColor, 0.2f));
    }

    public static void setSnackbarBackgroundColor(final @NonNull Snackbar snackbar, final @ColorInt int backgroundColor) {
        snackbar.getView().setBackgroundColor(backgroundColor);
    }

    public static void setSnackbarColors(final @NonNull Snackbar snackbar, final @ColorInt int backgroundColor, final @ColorInt int textColor) {
        final View view = snackbar.getView();
        // Zero, which is fully transparent black, means keep the current background; the text
        // colour is applied in every case.
        if (backgroundColor != 0) {
            view.setBackgroundColor(backgroundColor);
        }
        setSnackbarTextColor(snackbar, textColor);
    }

    public static void setSnackbarTextColor(final @NonNull Snackbar snackbar, final @ColorInt int textColor) {
        final View view = snackbar.getView();
        // Looks up the Material library's Snackbar text view and leaves the colour unchanged if it
        // is absent.
        final TextView textView = view.findViewById(com.google.android.material.R.id.snackbar_text);
        if (textView != null) {
            textView.setTextColor(textColor);
        }
    }
}
