/*
 * Holds the settings fixed for one knowledge UI, built once through the Builder. The group and
 * root category must be given to the builder factory and can't change afterwards, while the three
 * providers are optional and stay null unless set. The configuration copies the builder's values
 * at build time, so later builder calls don't change a configuration already built.
 */
package com.salesforce.android.knowledge.ui;

import androidx.annotation.Nullable;

/**
 * What the knowledge UI shows: the data category group, the root category whose sub-categories
 * make the home screen, and the optional image, CSS and JS providers.
 */
public class KnowledgeUIConfiguration {
    private final String categoryGroup;
    private final String rootCategory;
    /**
     * Null when none was set; ImageProviderWrapper.wrap accepts a null provider and then yields no
     * images.
     */
    @Nullable
    private final KnowledgeImageProvider imageProvider;
    @Nullable
    private final KnowledgeCssProvider cssProvider;
    @Nullable
    private final KnowledgeJsProvider jsProvider;

    KnowledgeUIConfiguration(Builder builder) {
        categoryGroup = builder.categoryGroup;
        rootCategory = builder.rootCategory;
        imageProvider = builder.imageProvider;
        cssProvider = builder.cssProvider;
        jsProvider = builder.jsProvider;
    }

    /**
     * The only public entry point: both category names must be given here, since the builder has
     * no setter for them.
     */
    public static Builder builder(String categoryGroup, String rootCategory) {
        return new Builder(categoryGroup, rootCategory);
    }

    public String getCategoryGroup() {
        return categoryGroup;
    }

    public String getRootCategory() {
        return rootCategory;
    }

    @Nullable
    public KnowledgeImageProvider getImageProvider() {
        return imageProvider;
    }

    @Nullable
    public KnowledgeCssProvider getCssProvider() {
        return cssProvider;
    }

    @Nullable
    public KnowledgeJsProvider getJsProvider() {
        return jsProvider;
    }

    /**
     * Builds a configuration.
     */
    public static class Builder {
        /**
         * Final, so a builder stays tied to one group and root category; to change them, start a
         * new builder.
         */
        final String categoryGroup;
        final String rootCategory;
        KnowledgeImageProvider imageProvider;
        KnowledgeCssProvider cssProvider;
        KnowledgeJsProvider jsProvider;

        Builder(String categoryGroup, String rootCategory) {
            this.categoryGroup = categoryGroup;
            this.rootCategory = rootCategory;
        }

        public Builder imageProvider(@Nullable KnowledgeImageProvider imageProvider) {
            this.imageProvider = imageProvider;
            return this;
        }

        public Builder cssProvider(@Nullable KnowledgeCssProvider cssProvider) {
            this.cssProvider = cssProvider;
            return this;
        }

        public Builder jsProvider(@Nullable KnowledgeJsProvider jsProvider) {
            this.jsProvider = jsProvider;
            return this;
        }

        public KnowledgeUIConfiguration build() {
            return new KnowledgeUIConfiguration(this);
        }
    }
}
