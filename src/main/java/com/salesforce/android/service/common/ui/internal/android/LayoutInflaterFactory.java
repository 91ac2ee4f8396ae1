package com.salesforce.android.service.common.ui.internal.android;

import android.content.Context;
import android.view.LayoutInflater;

/**
 * Supplies the LayoutInflater that an adapter hands to its view holder factory.
 */
public class LayoutInflaterFactory {

    public LayoutInflater create(Context context) {
        return LayoutInflater.from(context);
    }
}
