/*
 * The wire form of one case in the list that HttpRemoteRepository.getCaseList reads as an array;
 * each is converted by CaseListRecordModel.fromRecord into the public model type of the same
 * simple name.
 */
package com.salesforce.android.cases.core.internal.http.response;

import java.util.Date;

/**
 * One case of a case list as the server sends it.
 */
public class CaseListRecord {
    private String id;
    private String subject;
    private String origin;
    private Date lastModifiedDate;
    private Date closedDate;
    private CaseListFeeds feeds;

    public String getId() {
        return id;
    }

    public String getSubject() {
        return subject;
    }

    public String getOrigin() {
        return origin;
    }

    public Date getLastModifiedDate() {
        return lastModifiedDate;
    }

    public Date getClosedDate() {
        return closedDate;
    }

    public CaseListFeeds getFeeds() {
        return feeds;
    }
}
