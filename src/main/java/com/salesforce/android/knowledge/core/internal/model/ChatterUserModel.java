package com.salesforce.android.knowledge.core.internal.model;

import com.salesforce.android.knowledge.core.internal.http.response.ArticleDetailsResponse;
import com.salesforce.android.knowledge.core.model.ChatterUser;

/**
 * POJO for SFDC Chatter User
 */
public class ChatterUserModel implements ChatterUser {

    /**
     * The url of the user's Chatter profile page.
     */
    private final String profileUrl;
    /**
     * The full name of the user.
     */
    private final String fullName;
    /**
     * The unique id of the user.
     */
    private final String id;
    /**
     * The username of the user.
     */
    private final String username;
    /**
     * The user's Chatter photo.
     */
    private final String photoUrl;

    /**
     * Internal constructor which initializes instance variables.
     *
     * @param username   The username of the user.
     * @param fullName   The full name of the user.
     * @param profileUrl The url of the user's Chatter profile page.
     * @param photoUrl   The user's Chatter photo.
     * @param id         The unique id of the user.
     */
    ChatterUserModel(String username, String fullName, String profileUrl, String photoUrl, String id) {
        this.username = username;
        this.fullName = fullName;
        this.profileUrl = profileUrl;
        this.photoUrl = photoUrl;
        this.id = id;
    }

    /**
     * Create an instance of a chatter user
     *
     * @param username   The username of the user.
     * @param fullName   The full name of the user.
     * @param profileUrl The url of the user's Chatter profile page.
     * @param photoUrl   The user's Chatter photo.
     * @param id         The unique id of the user.
     */
    public static ChatterUserModel create(String username, String fullName, String profileUrl, String photoUrl, String id) {
        return new ChatterUserModel(username, fullName, profileUrl, photoUrl, id);
    }

    /**
     * All five values are Strings, so the argument order here must follow create's order exactly;
     * a swap still compiles but stores values in the wrong fields.
     */
    public static ChatterUserModel fromUser(ArticleDetailsResponse.User user) {
        return create(user.getUsername(), user.getFullName(), user.getProfileUrl(), user.getPhotoUrl(), user.getId());
    }

    @Override
    public String getProfileUrl() {
        return profileUrl;
    }

    @Override
    public String getFullName() {
        return fullName;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getUsername() {
        return username;
    }

    @Override
    public String getPhotoUrl() {
        return photoUrl;
    }
}
