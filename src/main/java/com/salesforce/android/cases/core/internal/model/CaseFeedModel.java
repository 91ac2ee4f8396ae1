/*
 * Turns a parsed case feed response into model objects that the rest of the library reads through
 * the CaseFeed, Element, Actor, Body and Photo interfaces. fromResponse walks the response's
 * elements, skips null entries and builds one ElementModel for each through toElementModel. That
 * step builds the nested body with toBodyModel and the actor with toActorModel, which in turn
 * converts the actor's photo with toPhotoModel. Each converter returns null for a null input, so
 * missing nested parts stay null rather than becoming empty objects. ActorModel, BodyModel and
 * PhotoModel define value equality over their fields, while ElementModel and CaseFeedModel keep
 * Object's identity equality.
 */
package com.salesforce.android.cases.core.internal.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.salesforce.android.cases.core.internal.http.response.ActorResponse;
import com.salesforce.android.cases.core.internal.http.response.BodyResponse;
import com.salesforce.android.cases.core.internal.http.response.CaseFeedResponse;
import com.salesforce.android.cases.core.internal.http.response.PhotoResponse;
import com.salesforce.android.cases.core.internal.util.DateUtils;
import com.salesforce.android.cases.core.model.Actor;
import com.salesforce.android.cases.core.model.Body;
import com.salesforce.android.cases.core.model.CaseFeed;
import com.salesforce.android.cases.core.model.Element;
import com.salesforce.android.cases.core.model.Photo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;

/**
 * A feed's id, name, url and element list, built either by fromResponse or by the public
 * constructor, which accepts a null list.
 */
public class CaseFeedModel implements CaseFeed {

    @Nullable private String id;
    @Nullable private String name;
    @Nullable private String url;
    /**
     * Can be null only when an instance is built through the constructor directly, since
     * fromResponse always supplies a list, possibly empty. getElements hides the null case from
     * callers.
     */
    @Nullable private List<Element> elements;

    public CaseFeedModel(@Nullable String id, @Nullable String name, @Nullable String url, @Nullable List<Element> elements) {
        this.id = id;
        this.name = name;
        this.url = url;
        this.elements = elements;
    }

    /**
     * Value holder for the actor behind a feed element. equals and hashCode cover all ten fields,
     * so two actors built from separate responses with the same data compare equal and hash alike.
     */
    public static class ActorModel implements Actor {

        @Nullable private String firstName;
        @Nullable private String lastName;
        @Nullable private String username;
        @Nullable private String id;
        private boolean isSystem;
        private boolean isDeleted;
        @Nullable private String subtitle;
        @Nullable private Photo photo;
        @Nullable private String title;
        @Nullable private String type;

        /**
         * Parameter order (id, username, subtitle, lastName, title, firstName, photo, type,
         * isSystem, isDeleted) differs from field order. Seven of these are Strings, so
         * toActorModel must pass arguments in exactly this order or values land in the wrong
         * fields without any error.
         */
        public ActorModel(@Nullable String id,
                          @Nullable String username,
                          @Nullable String subtitle,
                          @Nullable String lastName,
                          @Nullable String title,
                          @Nullable String firstName,
                          @Nullable Photo photo,
                          @Nullable String type,
                          boolean isSystem, boolean isDeleted) {

            this.firstName = firstName;
            this.lastName = lastName;
            this.username = username;
            this.id = id;
            this.isSystem = isSystem;
            this.isDeleted = isDeleted;
            this.subtitle = subtitle;
            this.photo = photo;
            this.title = title;
            this.type = type;
        }

        @Nullable
        @Override
        public String getSubtitle() {
            return subtitle;
        }

        @Nullable
        @Override
        public Photo getPhoto() {
            return photo;
        }

        @Nullable
        @Override
        public String getFirstName() {
            return firstName;
        }

        @Override
        public boolean isDeleted() {
            return isDeleted;
        }

        @Override
        public String getLastName() {
            return lastName;
        }

        @Nullable
        @Override
        public String getUsername() {
            return username;
        }

        @Override
        public boolean isSystem() {
            return isSystem;
        }

        @Override
        public String getId() {
            return id;
        }

        @Nullable
        @Override
        public String getTitle() {
            return title;
        }

        @Nullable
        @Override
        public String getType() {
            return type;
        }

        /**
         * Comparing getClass rather than using instanceof means a subclass instance never equals
         * an ActorModel. photo is compared with Objects.equals, so two PhotoModel instances with
         * the same id and URLs count as equal through PhotoModel.equals.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            ActorModel that = (ActorModel) o;
            return isSystem == that.isSystem &&
                    isDeleted == that.isDeleted &&
                    Objects.equals(firstName, that.firstName) &&
                    Objects.equals(lastName, that.lastName) &&
                    Objects.equals(username, that.username) &&
                    Objects.equals(id, that.id) &&
                    Objects.equals(subtitle, that.subtitle) &&
                    Objects.equals(photo, that.photo) &&
                    Objects.equals(title, that.title) &&
                    Objects.equals(type, that.type);
        }

        @Override
        public int hashCode() {
            // Hashes the same ten fields that equals compares, so equal actors get equal hashes. A
            // null field contributes 0 through Objects.hash.
            return Objects.hash(firstName, lastName, username, id, isSystem, isDeleted, subtitle, photo, title, type);
        }
    }

    /**
     * The text of a feed element plus a truncated flag taken from the response. The constructor
     * takes text first and the flag second, the opposite of the field order.
     */
    public static class BodyModel implements Body {

        private boolean truncated;
        @Nullable private String text;

        public BodyModel(@Nullable String text, boolean truncated) {
            this.truncated = truncated;
            this.text = text;
        }

        @Override
        public boolean isTruncated() {
            return truncated;
        }

        @Nullable
        @Override
        public String getText() {
            return text;
        }

        /**
         * Two bodies are equal when both flag and text match, and two null texts count as equal.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            BodyModel bodyModel = (BodyModel) o;
            return truncated == bodyModel.truncated &&
                    Objects.equals(text, bodyModel.text);
        }

        @Override
        public int hashCode() {
            return Objects.hash(truncated, text);
        }
    }

    /**
     * One feed entry with its nested body and actor. It defines no equals or hashCode, so two
     * elements built from the same data are different objects to collections and comparisons.
     */
    public static class ElementModel implements Element {

        @Nullable private Actor actor;
        @Nullable private Body body;
        @Nullable private Date createdDate;
        @Nullable private String id;
        @Nullable private Date lastModifiedDate;
        @Nullable private String url;
        @Nullable private String type;
        @Nullable private String link;
        @Nullable private String visibility;

        /**
         * Takes both url and link. url is returned by getElementUrl and link by getUrl, so the two
         * getters are not interchangeable.
         */
        public ElementModel(@Nullable String id, @Nullable String type, @Nullable Body body, @Nullable Actor actor,
                            @Nullable String visibility, @Nullable String url, @Nullable String link, @Nullable Date createdDate,
                            @Nullable Date lastModifiedDate) {
            this.actor = actor;
            this.body = body;
            this.createdDate = createdDate;
            this.id = id;
            this.lastModifiedDate = lastModifiedDate;
            this.url = url;
            this.type = type;
            this.link = link;
            this.visibility = visibility;
        }

        @Nullable
        @Override
        public Body getBody() {
            return body;
        }

        @Nullable
        @Override
        public Date getLastModifiedDate() {
            return lastModifiedDate;
        }

        @Nullable
        @Override
        public String getElementUrl() {
            return url;
        }

        @Nullable
        @Override
        public Actor getActor() {
            return actor;
        }

        @Nullable
        @Override
        public String getId() {
            return id;
        }

        @Nullable
        @Override
        public String getType() {
            return type;
        }

        /**
         * Returns the link value, not the url field; the element's own url comes from
         * getElementUrl.
         */
        @Nullable
        @Override
        public String getUrl() {
            return link;
        }

        @Nullable
        @Override
        public String getVisibility() {
            return visibility;
        }

        @Nullable
        @Override
        public Date getCreatedDate() {
            return createdDate;
        }
    }

    /**
     * Image URLs for an actor's photo, with value equality over the photo id and all five URLs.
     */
    public static class PhotoModel implements Photo {

        @Nullable private String photoId;
        @Nullable private String standardUrl;
        @Nullable private String originalUrl;
        @Nullable private String thumbnailUrl;
        @Nullable private String smallUrl;
        @Nullable private String url;

        public PhotoModel(@Nullable String photoId, @Nullable String standardUrl, @Nullable String originalUrl,
                          @Nullable String thumbnailUrl, @Nullable String smallUrl, @Nullable String url) {

            this.photoId = photoId;
            this.standardUrl = standardUrl;
            this.originalUrl = originalUrl;
            this.thumbnailUrl = thumbnailUrl;
            this.smallUrl = smallUrl;
            this.url = url;
        }

        @Nullable
        @Override
        public String getSmallUrl() {
            return smallUrl;
        }

        @Nullable
        @Override
        public String getStandardUrl() {
            return standardUrl;
        }

        @Nullable
        @Override
        public String getPhotoId() {
            return photoId;
        }

        @Nullable
        @Override
        public String getThumbnailUrl() {
            return thumbnailUrl;
        }

        @Nullable
        @Override
        public String getOriginalUrl() {
            return originalUrl;
        }

        @Nullable
        @Override
        public String getUrl() {
            return url;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            PhotoModel that = (PhotoModel) o;
            return Objects.equals(photoId, that.photoId) &&
                    Objects.equals(standardUrl, that.standardUrl) &&
                    Objects.equals(originalUrl, that.originalUrl) &&
                    Objects.equals(thumbnailUrl, that.thumbnailUrl) &&
                    Objects.equals(smallUrl, that.smallUrl) &&
                    Objects.equals(url, that.url);
        }

        @Override
        public int hashCode() {
            return Objects.hash(photoId, standardUrl, originalUrl, thumbnailUrl, smallUrl, url);
        }
    }

    /**
     * Null in, null out, so an element without an actor keeps a null actor. A present actor also
     * gets its photo converted, and that photo may itself be null.
     */
    private static ActorModel toActorModel(@Nullable ActorResponse actorResponse) {
        if (actorResponse == null) {
            return null;
        }
        return new ActorModel(
                actorResponse.getId(),
                actorResponse.getUsername(),
                actorResponse.getSubtitle(),
                actorResponse.getLastName(),
                actorResponse.getTitle(),
                actorResponse.getFirstName(),
                toPhotoModel(actorResponse.getPhoto()),
                actorResponse.getType(),
                actorResponse.isSystem(),
                actorResponse.isDeleted());
    }

    /**
     * Returns null for a missing body rather than an empty BodyModel, so callers of getBody must
     * handle null.
     */
    private static BodyModel toBodyModel(@Nullable BodyResponse bodyResponse) {
        if (bodyResponse == null) {
            return null;
        }
        return new BodyModel(bodyResponse.getText(), bodyResponse.isTruncated());
    }

    /**
     * Requires a non-null element, which fromResponse ensures by filtering. The nested body and
     * actor go through the null-tolerant converters, and both date values are turned into Date
     * objects by DateUtils.parseDate before storage.
     */
    private static ElementModel toElementModel(@NonNull CaseFeedResponse.Element element) {
        return new ElementModel(
                element.getId(),
                element.getType(),
                toBodyModel(element.getBody()),
                toActorModel(element.getActor()),
                element.getVisibility(),
                element.getUrl(),
                element.getLink(),
                DateUtils.parseDate(element.getCreatedDate()),
                DateUtils.parseDate(element.getLastModifiedDate())
        );
    }

    /**
     * Returns null when the actor has no photo. Otherwise it copies the id and the five URLs in
     * constructor order.
     */
    private static PhotoModel toPhotoModel(@Nullable PhotoResponse photoResponse) {
        if (photoResponse == null) {
            return null;
        }
        return new PhotoModel(
                photoResponse.getPhotoId(),
                photoResponse.getStandardUrl(),
                photoResponse.getOriginalUrl(),
                photoResponse.getThumbnailUrl(),
                photoResponse.getSmallUrl(),
                photoResponse.getUrl()
        );
    }

    /**
     * Builds a fresh ArrayList, so the model does not share the response's list. Null entries are
     * dropped: a response with three elements, one of them null, yields a feed of two.
     */
    @NonNull
    public static CaseFeedModel fromResponse(@NonNull CaseFeedResponse response) {
        List<Element> elements = new ArrayList<>();
        for (CaseFeedResponse.Element element: response.getElements()) {
            if (element != null) {
                elements.add(toElementModel(element));
            }
        }
        return new CaseFeedModel(response.getId(), response.getName(), response.getUrl(), elements);
    }

    // Interface ---------------------------------------------------------------------------------------------------------------------------------

    @Nullable
    @Override
    public String getUrl() {
        return url;
    }

    @Nullable
    @Override
    public String getName() {
        return name;
    }

    @Nullable
    @Override
    public String getId() {
        return id;
    }

    /**
     * Returns an empty list when elements is null and otherwise a read-only view. The view still
     * reflects the underlying list, but callers can't add or remove through it.
     */
    @NonNull
    @Override
    public List<? extends Element> getElements() {
        return (elements == null) ? Collections.emptyList() : Collections.unmodifiableList(elements);
    }
}
