/*
 * A ProgressBar switched into indeterminate mode when inflated from XML.
 */
package com.salesforce.android.service.common.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The indeterminate progress indicator of the screens.
 */
public class SalesforceProgressSpinner extends ProgressBar {

    public SalesforceProgressSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Runs after super, so it overrides any indeterminate setting from the XML attributes.
        setIndeterminate(true);
    }
}
