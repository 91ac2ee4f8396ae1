package com.salesforce.android.service.common.http;

/**
 * The signed-in user on whose behalf requests are made.
 */
public class AuthenticatedUser {
    private final String userId;

    public AuthenticatedUser(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
