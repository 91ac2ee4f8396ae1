/*
 * Turns core data category summaries into DataCategoryInfo models, each given a color picked by a
 * ColorSelector and the same shared image provider.
 */
package com.salesforce.android.knowledge.ui.internal.models;

import androidx.annotation.ColorInt;

import com.salesforce.android.knowledge.core.model.DataCategorySummary;
import com.salesforce.android.knowledge.ui.KnowledgeImageProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * This exists as a collection of useful helpers related to harvesting data from the core module
 */
public class Models {
    /**
     * Ignores both category and position, so every category gets the same color.
     */
    public static ColorSelector solidColorSelector(@ColorInt final int color) {
        return new ColorSelector() {
            @Override
            public int selectColor(DataCategorySummary category, int position) {
                return color;
            }
        };
    }

    public static List<DataCategoryInfo> toInfoList(
            final Collection<? extends DataCategorySummary> categories,
            final ColorSelector colorSelector,
            final KnowledgeImageProvider imageProvider) {

        final List<DataCategoryInfo> dataCategoryInfos = new ArrayList<>(categories.size());

        int count = 0;
        for (final DataCategorySummary category : categories) {
            // count is the zero-based index in the collection's iteration order, so the third
            // category gets position 2. An empty collection yields an empty list.
            final int color = colorSelector.selectColor(category, count);
            dataCategoryInfos.add(DataCategoryInfo.create(category, color, imageProvider));
            count++;
        }
        return dataCategoryInfos;
    }
}
