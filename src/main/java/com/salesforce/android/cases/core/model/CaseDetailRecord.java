/*
 * Describes one case for reading only, with getters and no setters; CaseFeedPresenterImpl takes
 * its screen title from getSubject.
 */
package com.salesforce.android.cases.core.model;

import java.util.Date;
import java.util.Map;

/**
 * Every field of one case; getFields holds its custom fields by name.
 */
public interface CaseDetailRecord {
    String getId();

    boolean isAttached();

    String getOwnerId();

    String getParentId();

    String getOwnerName();

    String getAccountId();

    String getContactName();

    String getContactId();

    String getOrigin();

    String getStatus();

    String getType();

    String getSubject();

    String getPriority();

    String getReason();

    String getSeverity();

    String getProduct();

    String getDescription();

    boolean isClosed();

    Date getCreatedDate();

    boolean isEscalated();

    boolean isSendEmail();

    boolean isInbound();

    String getEmail();

    Date getLastModifiedDate();

    String getComments();

    Date getClosedDate();

    String getReopenedBy();

    Date getDueDate();

    Date getReopenedDate();

    String getPhone();

    String getLastActivity();

    String getUrl();

    /**
     * The values are plain strings whatever the field's type, as in CreateCaseRecord and
     * DefaultValues.
     */
    Map<String, String> getFields();
}
