package com.salesforce.android.knowledge.ui.internal.models;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.annotation.ColorInt;

import com.salesforce.android.knowledge.core.model.DataCategorySummary;
import com.salesforce.android.knowledge.ui.KnowledgeImageProvider;

/**
 * An internal model that contains all info on a DataCategory
 * that is necessary for the app to operator
 */
public class DataCategoryInfo implements DataCategorySummary {
    private final String name;
    private final String label;
    private final int childCount;
    @ColorInt
    private final int color;
    private final KnowledgeImageProvider imageProvider;

    /**
     * Reads name, label and child count from the category once. Later calls on the source summary
     * are not reflected here.
     */
    protected DataCategoryInfo(final DataCategorySummary category,
                               @ColorInt final int color,
                               final KnowledgeImageProvider imageProvider) {
        name = category.getName();
        label = category.getLabel();
        childCount = category.getChildCount();
        this.color = color;
        this.imageProvider = imageProvider;
    }

    public static DataCategoryInfo create(final DataCategorySummary category,
                                          @ColorInt final int color,
                                          final KnowledgeImageProvider imageProvider) {
        return new DataCategoryInfo(category, color, imageProvider);
    }

    @ColorInt
    public int getColor() {
        return color;
    }

    /**
     * Resolved through the image provider on every call, passing this info rather than the
     * original category.
     */
    public Drawable getIcon(final Context context) {
        return imageProvider.getCategoryImage(context, this);
    }

    @Override
    public int getChildCount() {
        return childCount;
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * Leaves every field empty: null strings and provider, and zero child count and color (zero is fully
     * transparent in ARGB). getIcon must not be called on such an instance, because the provider
     * is null.
     */
    protected DataCategoryInfo() {
        name = null;
        label = null;
        childCount = 0;
        color = 0;
        imageProvider = null;
    }
}
