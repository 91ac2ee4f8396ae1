/*
 * Holds one article's details as parsed from the server: the listed-article fields inherited from
 * ArticlesResponse.Article, plus the body and the author. ArticleDetailsModel reads it through
 * these getters to build the public model.
 */
package com.salesforce.android.knowledge.core.internal.http.response;

import androidx.annotation.Nullable;

/**
 * An article with its body and author as the server sends it.
 */
public class ArticleDetailsResponse extends ArticlesResponse.Article {
    @Nullable
    String body;
    /**
     * Null when the response carries no author; ArticleDetailsModel then leaves the model's author
     * null instead of converting it.
     */
    @Nullable
    User author;

    @Nullable
    public String getBody() {
        return body;
    }

    @Nullable
    public User getAuthor() {
        return author;
    }

    /**
     * A Chatter user.
     */
    public static class User {
        String id;
        String username;
        String fullName;
        String profileUrl;
        String photoUrl;

        public String getId() {
            return id;
        }

        public String getUsername() {
            return username;
        }

        public String getFullName() {
            return fullName;
        }

        public String getProfileUrl() {
            return profileUrl;
        }

        public String getPhotoUrl() {
            return photoUrl;
        }
    }
}
