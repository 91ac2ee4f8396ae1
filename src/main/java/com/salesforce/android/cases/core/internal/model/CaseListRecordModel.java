/*
 * Represents one row of a case list, built from the response record through fromRecord and the
 * package-private constructor. The subject, id, origin and dates are fixed at build time. selected
 * and hidden are view state that the list can toggle with the setters. Building takes the closed
 * date from the first feed record when one exists.
 */
package com.salesforce.android.cases.core.internal.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.salesforce.android.cases.core.model.CaseListFeedRecord;
import com.salesforce.android.cases.core.model.CaseListRecord;

import java.util.Date;

public class CaseListRecordModel implements CaseListRecord {
    private String subject;
    private String id;
    private String origin;
    private Date lastModifiedDate;
    /**
     * Null when the response has no feeds object or its record list is empty.
     */
    private CaseListFeedRecord feedRecord;
    private Date closedDate;
    /**
     * The response-based constructor leaves this false; only the public constructor or setSelected
     * set it.
     */
    private boolean selected;
    private boolean hidden;

    public CaseListRecordModel(@Nullable String subject, @NonNull String id, @Nullable String origin, @Nullable Date lastModifiedDate,
                               @Nullable Date closedDate, boolean selected, boolean hidden, @Nullable CaseListFeedRecord feedRecord) {
        this.subject = subject;
        this.id = id;
        this.origin = origin;
        this.lastModifiedDate = lastModifiedDate;
        this.closedDate = closedDate;
        this.selected = selected;
        this.hidden = hidden;
        this.feedRecord = feedRecord;
    }

    /**
     * Delegates to the package-private constructor, which throws IllegalArgumentException for a
     * null record.
     */
    public static CaseListRecordModel fromRecord(@NonNull com.salesforce.android.cases.core.internal.http.response.CaseListRecord record) {
        return new CaseListRecordModel(record);
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    @Nullable
    public CaseListFeedRecord getFeedRecord() {
        return feedRecord;
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    @Nullable
    public Date getLastModifiedDate() {
        return lastModifiedDate;
    }

    @Override
    public boolean isHidden() {
        return hidden;
    }

    @Override
    @Nullable
    public Date getClosedDate() {
        return closedDate;
    }

    @Override
    @Nullable
    public String getSubject() {
        return subject;
    }

    @Override
    @Nullable
    public String getOrigin() {
        return origin;
    }

    @Override
    @Nullable
    public String getId() {
        return id;
    }

    @Override
    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    /**
     * Includes selected and hidden, so toggling either one changes both equality and the hash. A
     * record held in a hash-based set or map can't be found again after setSelected or setHidden
     * changes it.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CaseListRecordModel that = (CaseListRecordModel) o;

        if (selected != that.selected) return false;
        if (hidden != that.hidden) return false;
        if (subject != null ? !subject.equals(that.subject) : that.subject != null) return false;
        if (id != null ? !id.equals(that.id) : that.id != null) return false;
        if (origin != null ? !origin.equals(that.origin) : that.origin != null) return false;
        if (lastModifiedDate != null ? !lastModifiedDate.equals(that.lastModifiedDate) : that.lastModifiedDate != null)
            return false;
        if (closedDate != null ? !closedDate.equals(that.closedDate) : that.closedDate != null) return false;
        return feedRecord != null ? feedRecord.equals(that.feedRecord) : that.feedRecord == null;

    }

    @Override
    public int hashCode() {
        int result = subject != null ? subject.hashCode() : 0;
        result = 31 * result + (id != null ? id.hashCode() : 0);
        result = 31 * result + (origin != null ? origin.hashCode() : 0);
        result = 31 * result + (lastModifiedDate != null ? lastModifiedDate.hashCode() : 0);
        result = 31 * result + (closedDate != null ? closedDate.hashCode() : 0);
        result = 31 * result + (selected ? 1 : 0);
        result = 31 * result + (hidden ? 1 : 0);
        result = 31 * result + (feedRecord != null ? feedRecord.hashCode() : 0);
        return result;
    }

    /**
     * Fails fast with IllegalArgumentException on a null record. selected and hidden are left at
     * false.
     */
    CaseListRecordModel(@NonNull com.salesforce.android.cases.core.internal.http.response.CaseListRecord record) {
        if (record == null) {
            throw new IllegalArgumentException("CaseListResponse.CaseListRecord cannot be null");
        }
        subject = record.getSubject();
        id = record.getId();
        origin = record.getOrigin();
        lastModifiedDate = record.getLastModifiedDate();
        // Both checks are needed: getFeeds can return null, and a present feed list can be empty,
        // in which case get(0) would throw.
        if (record.getFeeds() != null && record.getFeeds().getRecords().size() > 0) {
            // Only the first feed record is used.
            feedRecord = CaseListFeedRecordModel.fromRecord(record.getFeeds().getRecords().get(0));
        }
        // The first feed record's created date wins over the record's own closed date. For
        // example, a feed created on day 5 and a closedDate of day 3 give closedDate day 5.
        // Without a feed record or its date, the response's closedDate is used, possibly null.
        if (feedRecord != null && feedRecord.getCreatedDate() != null) {
            closedDate = feedRecord.getCreatedDate();
        } else {
            closedDate = record.getClosedDate();
        }
    }
}
