/*
 * Holds one case feed as Gson reads it: an id, name and URL plus the ordered list of elements,
 * each with its body, actor, visibility and links. CaseFeedModel.fromResponse turns it into the
 * public CaseFeed.
 */
package com.salesforce.android.cases.core.internal.http.response;

import java.util.List;

/**
 * The feed of a case as the server sends it; element dates are strings.
 */
public class CaseFeedResponse {
    private String id;
    private String name;
    private String url;
    /**
     * Null rather than empty when the JSON has no elements key.
     */
    private List<Element> elements;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public List<Element> getElements() {
        return elements;
    }

    public static class Element {
        private String id;
        private String type;
        private BodyResponse body;
        private ActorResponse actor;
        private String visibility;
        private String url;
        private String link;
        /**
         * Kept as the raw string, unlike the Date fields of CaseDetailResponse, so the Gson date
         * format doesn't apply; nothing in this class parses it.
         */
        private String createdDate;
        private String lastModifiedDate;

        public String getId() {
            return id;
        }

        public String getType() {
            return type;
        }

        public BodyResponse getBody() {
            return body;
        }

        public ActorResponse getActor() {
            return actor;
        }

        public String getVisibility() {
            return visibility;
        }

        public String getUrl() {
            return url;
        }

        public String getLink() {
            return link;
        }

        public String getCreatedDate() {
            return createdDate;
        }

        public String getLastModifiedDate() {
            return lastModifiedDate;
        }
    }
}
