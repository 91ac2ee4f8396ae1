package com.salesforce.android.cases.core.model;

/**
 * What the case screen shows: the case, its feed in its community, and the form data.
 */
public interface CompleteCaseFeed {
    String getCommunityId();

    CaseDetailRecord getCaseDetail();

    CaseFeed getCaseFeed();

    DefaultValues getDefaultValues();

    CaseLayoutData getCaseLayoutData();
}
