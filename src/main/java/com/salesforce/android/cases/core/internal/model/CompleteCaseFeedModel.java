/*
 * Gathers the five parts of a complete case feed, which are set one at a time; every field is
 * volatile, so a value set on one thread is seen by reads on another. isComplete reports whether
 * all five are non-null, and getCompleteCaseFeed builds an unchanging view from the values present
 * at that moment, even if some are still null.
 */
package com.salesforce.android.cases.core.internal.model;

import com.salesforce.android.cases.core.model.CaseDetailRecord;
import com.salesforce.android.cases.core.model.CaseFeed;
import com.salesforce.android.cases.core.model.CaseLayoutData;
import com.salesforce.android.cases.core.model.CompleteCaseFeed;
import com.salesforce.android.cases.core.model.DefaultValues;

/**
 * Collects the parts of a complete case feed as they arrive; each delivery gets a snapshot.
 */
public class CompleteCaseFeedModel {
    private volatile String communityId;
    private volatile CaseDetailRecord caseDetail;
    private volatile CaseFeed caseFeed;
    private volatile DefaultValues defaultValues;
    private volatile CaseLayoutData caseLayoutData;

    /**
     * The community id is the only part with its own getter, so it can be read back before the
     * rest has arrived.
     */
    public String getCommunityId() {
        return communityId;
    }

    public void setCommunityId(String communityId) {
        this.communityId = communityId;
    }

    public void setCaseDetail(CaseDetailRecord caseDetail) {
        this.caseDetail = caseDetail;
    }

    public void setCaseFeed(CaseFeed caseFeed) {
        this.caseFeed = caseFeed;
    }

    public void setDefaultValues(DefaultValues defaultValues) {
        this.defaultValues = defaultValues;
    }

    public void setCaseLayoutData(CaseLayoutData caseLayoutData) {
        this.caseLayoutData = caseLayoutData;
    }

    /**
     * Whether every part has arrived.
     */
    public boolean isComplete() {
        // Setting any part back to null makes this false again.
        return communityId != null && caseDetail != null && caseFeed != null && defaultValues != null
                && caseLayoutData != null;
    }

    public CompleteCaseFeed getCompleteCaseFeed() {
        // Each volatile field is read exactly once into a local, so the returned view keeps these
        // values even if setters run afterwards; the five reads are not taken together, so a
        // setter running meanwhile can leave a mix of older and newer parts.
        final String communityId = this.communityId;
        final CaseDetailRecord caseDetail = this.caseDetail;
        final CaseFeed caseFeed = this.caseFeed;
        final DefaultValues defaultValues = this.defaultValues;
        final CaseLayoutData caseLayoutData = this.caseLayoutData;
        return new CompleteCaseFeed() {
            @Override
            public String getCommunityId() {
                return communityId;
            }

            @Override
            public CaseDetailRecord getCaseDetail() {
                return caseDetail;
            }

            @Override
            public CaseFeed getCaseFeed() {
                return caseFeed;
            }

            @Override
            public DefaultValues getDefaultValues() {
                return defaultValues;
            }

            @Override
            public CaseLayoutData getCaseLayoutData() {
                return caseLayoutData;
            }
        };
    }
}
