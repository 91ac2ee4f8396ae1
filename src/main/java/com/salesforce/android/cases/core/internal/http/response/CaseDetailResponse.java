/*
 * Carries one case's detail as read from the service: HttpRemoteRepository deserializes it through
 * the type adapter registered for this class and hands it to CaseDetailRecordModel.fromResponse
 * for conversion. Besides the standard fields it keeps a string-to-string map of extra fields,
 * which setCustomFields, the only setter here, replaces.
 */
package com.salesforce.android.cases.core.internal.http.response;

import java.util.Date;
import java.util.Map;

/**
 * A case as the server sends it; CaseDetailResponseAdapter collects its custom fields.
 */
public class CaseDetailResponse {
    private String id;
    /**
     * A primitive flag: when it is never set it reads false, which can't be told apart from an
     * explicit false; the same holds for closed, escalated, sendEmail and inbound.
     */
    private boolean attached;
    private String ownerId;
    private String parentId;
    private String ownerName;
    private String accountId;
    private String contactName;
    private String contactId;
    private String origin;
    private String status;
    private String type;
    private String subject;
    private String priority;
    private String reason;
    private String severity;
    private String product;
    private String description;
    private boolean closed;
    /**
     * Mutable Date objects are returned as stored, so a caller that changes one changes this
     * response too.
     */
    private Date createdDate;
    private boolean escalated;
    private boolean sendEmail;
    private boolean inbound;
    private String email;
    private Date lastModifiedDate;
    private String comments;
    private Date closedDate;
    private String reopenedBy;
    private Date dueDate;
    private Date reopenedDate;
    private String phone;
    private String lastActivity;
    private String url;
    /**
     * Null until a map is set; getFields then returns that very map, not a copy.
     */
    private Map<String, String> fields;

    public String getId() {
        return id;
    }

    public boolean isAttached() {
        return attached;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public String getParentId() {
        return parentId;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getContactName() {
        return contactName;
    }

    public String getContactId() {
        return contactId;
    }

    public String getOrigin() {
        return origin;
    }

    public String getStatus() {
        return status;
    }

    public String getType() {
        return type;
    }

    public String getSubject() {
        return subject;
    }

    public String getPriority() {
        return priority;
    }

    public String getReason() {
        return reason;
    }

    public String getSeverity() {
        return severity;
    }

    public String getProduct() {
        return product;
    }

    public String getDescription() {
        return description;
    }

    public boolean isClosed() {
        return closed;
    }

    public Date getCreatedDate() {
        return createdDate;
    }

    public boolean isEscalated() {
        return escalated;
    }

    public boolean isSendEmail() {
        return sendEmail;
    }

    public boolean isInbound() {
        return inbound;
    }

    public String getEmail() {
        return email;
    }

    public Date getLastModifiedDate() {
        return lastModifiedDate;
    }

    public String getComments() {
        return comments;
    }

    public Date getClosedDate() {
        return closedDate;
    }

    public String getReopenedBy() {
        return reopenedBy;
    }

    public Date getDueDate() {
        return dueDate;
    }

    public Date getReopenedDate() {
        return reopenedDate;
    }

    public String getPhone() {
        return phone;
    }

    public String getLastActivity() {
        return lastActivity;
    }

    public String getUrl() {
        return url;
    }

    public Map<String, String> getFields() {
        return fields;
    }

    /**
     * Replaces the whole map rather than merging into it; passing null clears the custom fields.
     */
    public void setCustomFields(Map<String, String> customFields) {
        fields = customFields;
    }
}
