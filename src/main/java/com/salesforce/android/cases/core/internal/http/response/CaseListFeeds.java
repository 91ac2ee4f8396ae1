/*
 * Nested inside each case-list record; Gson fills it as part of that record.
 */
package com.salesforce.android.cases.core.internal.http.response;

import java.util.Date;
import java.util.List;

/**
 * The latest feed elements of a listed case.
 */
public class CaseListFeeds {
    private List<CaseListFeedRecord> records;

    public List<CaseListFeedRecord> getRecords() {
        return records;
    }

    public static class CaseListFeedRecord {
        private String id;
        private String name;
        /**
         * A Date, so Gson parses it with the DateUtils.DATE_FORMAT pattern set on the repository's
         * Gson.
         */
        private Date createdDate;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public Date getCreatedDate() {
            return createdDate;
        }
    }
}
