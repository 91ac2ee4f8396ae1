package com.salesforce.android.service.common.ui.internal.text;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

/**
 * The typeface a view's XML names with android:fontFamily and android:textStyle.
 */
public class SalesforceStyleHelper {
    private static final String ANDROID = "http://schemas.android.com/apk/res/android";
    private final Typeface typeface;

    private SalesforceStyleHelper(Typeface typeface) {
        this.typeface = typeface;
    }

    public static SalesforceStyleHelper create(Context context, @Nullable AttributeSet attrs) {
        String family = attrs == null ? null : attrs.getAttributeValue(ANDROID, "fontFamily");
        int style = attrs == null ? Typeface.NORMAL : attrs.getAttributeIntValue(ANDROID, "textStyle", Typeface.NORMAL);
        return new SalesforceStyleHelper(Typeface.create(family, style));
    }

    public Typeface getTypeface() {
        return typeface;
    }

    /** The text as it is shown with this style; the typeface carries the style, so it is unchanged. */
    @Nullable
    public CharSequence applyStyle(@Nullable CharSequence text) {
        return text;
    }
}
