package com.salesforce.android.cases.core.internal.model;

import com.salesforce.android.cases.core.model.Community;

/**
 * A community as the server lists it; the cache keeps only its id and site URL.
 */
public class CommunityModel implements Community {
    private String id;
    private String name;
    private String siteUrl;
    private String feedId;

    public CommunityModel(String id, String siteUrl) {
        this.id = id;
        this.siteUrl = siteUrl;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getSiteUrl() {
        return siteUrl;
    }

    @Override
    public String getFeedId() {
        return feedId;
    }
}
