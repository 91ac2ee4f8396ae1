/*
 * Holds the detail values of one case behind the CaseDetailRecord interface. fromResponse copies
 * each value out of a CaseDetailResponse into the single all-arguments constructor, and the
 * getters return those values unchanged. There are no setters, so a record keeps whatever it was
 * built with. To reflect newer server data, a caller builds a fresh instance from a new response.
 */
package com.salesforce.android.cases.core.internal.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.salesforce.android.cases.core.internal.http.response.CaseDetailResponse;
import com.salesforce.android.cases.core.model.CaseDetailRecord;

import java.util.Date;
import java.util.Map;

/**
 * Thirty-three values, one per constructor parameter. None is checked or defaulted here, so a null
 * from the response stays null and each nullable getter can return it.
 */
public class CaseDetailRecordModel implements CaseDetailRecord  {
    private String id;
    /**
     * The boolean fields (attached, closed, escalated, sendEmail, inbound) are primitives, so they
     * can't be null. Each reads false unless the constructor received true.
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
     * Date fields hold the very Date objects passed in, because the constructor only assigns
     * references. If a caller later mutates one of those Date instances, this record reports the
     * changed value.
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
     * Extra field values keyed by name. The constructor stores the map reference it is given, and
     * getFields returns it as is.
     */
    private Map<String, String> fields;

    /**
     * Parameters are positional and mostly Strings, so the compiler can't catch two swapped
     * arguments. The order here must match the argument order in fromResponse exactly, for example
     * status tenth and type eleventh.
     */
    public CaseDetailRecordModel(String id, boolean attached, String ownerId, String parentId, String ownerName, String accountId,
                                 String contactName, String contactId, String origin, String status, String type, String subject,
                                 String priority, String reason, String severity, String product, String description, boolean closed,
                                 Date createdDate, boolean escalated, boolean sendEmail, boolean inbound, String email,
                                 Date lastModifiedDate, String comments, Date closedDate, String reopenedBy, Date dueDate,
                                 Date reopenedDate, String phone, String lastActivity, String url, Map<String, String> fields) {
        // Each argument goes to the field of the same name with no validation, so a null or empty
        // id is accepted as given.
        this.id = id;
        this.attached = attached;
        this.ownerId = ownerId;
        this.parentId = parentId;
        this.ownerName = ownerName;
        this.accountId = accountId;
        this.contactName = contactName;
        this.contactId = contactId;
        this.origin = origin;
        this.status = status;
        this.type = type;
        this.subject = subject;
        this.priority = priority;
        this.reason = reason;
        this.severity  = severity ;
        this.product  = product ;
        this.description  = description ;
        this.closed  = closed ;
        this.createdDate = createdDate;
        this.escalated  = escalated ;
        this.sendEmail  = sendEmail ;
        this.inbound  = inbound ;
        this.email  = email ;
        this.lastModifiedDate = lastModifiedDate;
        this.comments  = comments ;
        this.closedDate  = closedDate ;
        this.reopenedBy  = reopenedBy ;
        this.dueDate  = dueDate ;
        this.reopenedDate  = reopenedDate ;
        this.phone  = phone ;
        this.lastActivity  = lastActivity ;
        this.url  = url ;
        this.fields  = fields ;
    }

    /**
     * Passes each response getter to the constructor in parameter order, with no conversion or
     * checks. A null response makes the first getter call throw a NullPointerException.
     */
    public static CaseDetailRecordModel fromResponse(CaseDetailResponse response) {
        return new CaseDetailRecordModel(
                response.getId(),
                response.isAttached(),
                response.getOwnerId(),
                response.getParentId(),
                response.getOwnerName(),
                response.getAccountId(),
                response.getContactName(),
                response.getContactId(),
                response.getOrigin(),
                response.getStatus(),
                response.getType(),
                response.getSubject(),
                response.getPriority(),
                response.getReason(),
                response.getSeverity(),
                response.getProduct(),
                response.getDescription(),
                response.isClosed(),
                response.getCreatedDate(),
                response.isEscalated(),
                response.isSendEmail(),
                response.isInbound(),
                response.getEmail(),
                response.getLastModifiedDate(),
                response.getComments(),
                response.getClosedDate(),
                response.getReopenedBy(),
                response.getDueDate(),
                response.getReopenedDate(),
                response.getPhone(),
                response.getLastActivity(),
                response.getUrl(),
                response.getFields()
        );
    }

    /**
     * Like the other object getters, this returns the stored value with no fallback, so null here
     * is whatever the response getter returned.
     */
    @Override
    @Nullable
    public String getOrigin() {
        return origin;
    }

    @Override
    @Nullable
    public String getLastActivity() {
        return lastActivity;
    }

    @Override
    @Nullable
    public String getReopenedBy() {
        return reopenedBy;
    }

    @Override
    @Nullable
    public String getOwnerName() {
        return ownerName;
    }

    @Override
    @Nullable
    public String getEmail() {
        return email;
    }

    @Override
    @Nullable
    public String getReason() {
        return reason;
    }

    @Override
    @Nullable
    public Date getDueDate() {
        return dueDate;
    }

    @Override
    public boolean isInbound() {
        return inbound;
    }

    @Override
    public boolean isEscalated() {
        return escalated;
    }

    /**
     * @return The date in which the case was created.
     */
    @Override
    @Nullable
    public Date getCreatedDate() {
        return createdDate;
    }

    /**
     * @return The status of the case.
     */
    @Override
    @Nullable
    public String getStatus() {
        return status;
    }

    /**
     * @return The priority of the case.
     */
    @Override
    @Nullable
    public String getPriority() {
        return priority;
    }

    /**
     * @return The description of the case.
     */
    @Override
    @Nullable
    public String getDescription() {
        return description;
    }

    /**
     * @return The id of the case.
     */
    @Override
    @Nullable
    public String getId() {
        return id;
    }

    /**
     * @return The type of case.
     */
    @Override
    @Nullable
    public String getType() {
        return type;
    }

    /**
     * @return The date in which the case was last modified.
     */
    @Override
    @Nullable
    public Date getLastModifiedDate() {
        return lastModifiedDate;
    }

    /**
     * Taken from the response's closed flag alone. Nothing here derives it from closedDate or
     * status, so the two can disagree whenever the response's values do.
     */
    @Override
    public boolean isClosed() {
        return closed;
    }

    @Override
    @Nullable
    public Date getClosedDate() {
        return closedDate;
    }

    /**
     * @return The description of how severe this case is.
     */
    @Override
    @Nullable
    public String getSeverity() {
        return severity;
    }

    @Override
    @Nullable
    public String getContactId() {
        return contactId;
    }

    /**
     * @return All comments associated to this case.
     */
    @Override
    @Nullable
    public String getComments() {
        return comments;
    }

    /**
     * @return The id of the case owner.
     */
    @Override
    @Nullable
    public String getOwnerId() {
        return ownerId;
    }

    @Override
    @Nullable
    public String getAccountId() {
        return accountId;
    }

    @Override
    @Nullable
    public String getParentId() {
        return parentId;
    }

    @Override
    public boolean isAttached() {
        return attached;
    }

    /**
     * @return The subject title of the case.
     */
    @Override
    @Nullable
    public String getSubject() {
        return subject;
    }

    /**
     * Returns the stored map itself, not a copy. Changes a caller makes to it show up in this
     * record and for anyone else holding the same map.
     */
    @NonNull
    @Override
    public Map<String, String> getFields() {
        return fields;
    }

    /**
     * @return The date in which the case was reopened.
     */
    @Override
    @Nullable
    public Date getReopenedDate() {
        return reopenedDate;
    }

    @Override
    @Nullable
    public String getUrl() {
        return url;
    }

    @Override
    @Nullable
    public String getContactName() {
        return contactName;
    }

    @Override
    @Nullable
    public String getPhone() {
        return phone;
    }

    @Override
    public boolean isSendEmail() {
        return sendEmail;
    }

    /**
     * @return The product name associated to the case. Maybe null.
     */
    @Override
    @Nullable
    public String getProduct() {
        return product;
    }
}
