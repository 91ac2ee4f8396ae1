/*
 * Holds the photo id and several URL variants of an actor's picture; each is an independent string
 * that stays null when the JSON omits it, and nothing here picks one over another.
 */
package com.salesforce.android.cases.core.internal.http.response;

/**
 * The picture of an actor.
 */
public class PhotoResponse {
    private String photoId;
    private String standardUrl;
    private String originalUrl;
    private String thumbnailUrl;
    private String smallUrl;
    private String url;

    public String getPhotoId() {
        return photoId;
    }

    public String getStandardUrl() {
        return standardUrl;
    }

    public String getOriginalUrl() {
        return originalUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getSmallUrl() {
        return smallUrl;
    }

    public String getUrl() {
        return url;
    }
}
