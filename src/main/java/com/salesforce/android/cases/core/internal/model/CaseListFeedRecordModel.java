/*
 * Holds the id, name and created date of one feed record attached to a case list entry, copied
 * unchanged from the response record by fromRecord. Value equality and hashing over all three
 * fields let CaseListRecordModel compare its feed record by content.
 */
package com.salesforce.android.cases.core.internal.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.salesforce.android.cases.core.internal.http.response.CaseListFeeds;
import com.salesforce.android.cases.core.model.CaseListFeedRecord;

import java.util.Date;

public class CaseListFeedRecordModel implements CaseListFeedRecord {
    private String id;
    private String name;
    private Date createdDate;

    public CaseListFeedRecordModel(@Nullable String id, @Nullable String name, @Nullable Date createdDate) {
        this.id = id;
        this.name = name;
        this.createdDate = createdDate;
    }

    public static CaseListFeedRecordModel fromRecord(@NonNull CaseListFeeds.CaseListFeedRecord record) {
        return new CaseListFeedRecordModel(record.getId(), record.getName(), record.getCreatedDate());
    }

    @Override
    @Nullable
    public String getId() {
        return id;
    }

    @Override
    @Nullable
    public Date getCreatedDate() {
        return createdDate;
    }

    @Override
    @Nullable
    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CaseListFeedRecordModel that = (CaseListFeedRecordModel) o;

        // Each comparison treats two nulls as equal and a null against a non-null as different.
        if (id != null ? !id.equals(that.id) : that.id != null) return false;
        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        return createdDate != null ? createdDate.equals(that.createdDate) : that.createdDate == null;

    }

    @Override
    public int hashCode() {
        // Uses the usual 31-multiplier hash with 0 for null fields. For example, a record with all
        // fields null hashes to 0, and equals also treats two such records as equal.
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (createdDate != null ? createdDate.hashCode() : 0);
        return result;
    }
}
