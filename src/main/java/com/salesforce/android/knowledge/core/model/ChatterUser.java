package com.salesforce.android.knowledge.core.model;

/**
 * A user who wrote or changed an article.
 */
public interface ChatterUser {
    String getProfileUrl();

    String getFullName();

    String getId();

    String getUsername();

    String getPhotoUrl();
}
