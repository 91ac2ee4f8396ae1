package com.salesforce.android.cases.core.model;

/**
 * The picture of an actor, in its sizes.
 */
public interface Photo {
    String getPhotoId();

    String getStandardUrl();

    String getOriginalUrl();

    String getThumbnailUrl();

    String getSmallUrl();

    String getUrl();
}
