package com.salesforce.android.knowledge.ui.internal.models;

import androidx.annotation.ColorInt;

import com.salesforce.android.knowledge.core.model.DataCategorySummary;

/**
 * A color selector is used to associate colors and DataCategories
 */
public interface ColorSelector {
    /**
     * @param category The DataCategory for which we want to associate a color with
     * @param position The DataCategory's position in the list
     * @return In ARGB format, return they ColorInt that will be assigned to the given DataCategory
     */
    @ColorInt
    int selectColor(DataCategorySummary category, int position);
}
