/*
 * Holds the author of a feed element as Gson reads it from the case feed JSON; with no setters,
 * values come only from deserialization, so a missing key leaves a string or the photo null and
 * the primitive system and deleted flags false.
 */
package com.salesforce.android.cases.core.internal.http.response;

/**
 * The author of a feed element.
 */
public class ActorResponse {
    private String id;
    private String username;
    private String subtitle;
    private String firstName;
    private String lastName;
    private String title;
    private String type;
    private PhotoResponse photo;
    private boolean system;
    private boolean deleted;

    public String getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public PhotoResponse getPhoto() {
        return photo;
    }

    public boolean isSystem() {
        return system;
    }

    public boolean isDeleted() {
        return deleted;
    }
}
