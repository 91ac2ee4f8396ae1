package com.salesforce.android.cases.core.internal.local;

import androidx.annotation.NonNull;

import com.salesforce.android.cases.core.model.CaseDetailRecord;
import com.salesforce.android.cases.core.model.CaseFeed;
import com.salesforce.android.cases.core.model.CaseLayoutData;
import com.salesforce.android.cases.core.model.CaseListRecord;
import com.salesforce.android.cases.core.model.Community;
import com.salesforce.android.cases.core.model.DefaultValues;
import com.salesforce.android.cases.core.model.ListViewDescribe;
import com.salesforce.android.cases.core.requests.CaseDetailRequest;
import com.salesforce.android.cases.core.requests.CaseFeedRequest;
import com.salesforce.android.cases.core.requests.CaseListRequest;
import com.salesforce.android.cases.core.requests.CommunitiesListRequest;
import com.salesforce.android.cases.core.requests.CommunityIdRequest;
import com.salesforce.android.cases.core.requests.CreateCaseQuickActionRequest;
import com.salesforce.android.cases.core.requests.DefaultValuesRequest;
import com.salesforce.android.cases.core.requests.ListViewDescribeRequest;
import com.salesforce.android.cases.core.requests.ListViewRequest;
import com.salesforce.android.service.common.utilities.control.Async;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Local cache for case data. Every call returns an Async rather than a value; getters backed by
 * the operation classes here report a miss with NoCachedResultsException.
 */
public interface LocalRepository {
    /**
     * Save the timestamp for an item to be cached
     *
     * @param primaryKey Table primary key
     * @param timestamp  The Date timestamp
     * @return Async <Void> callback
     */
    Async<Void> setCacheTimestamp(@NonNull String primaryKey, @NonNull Date timestamp);

    /**
     * Retrieves the Case feature flags
     *
     * @return Async <Map> callback
     */
    Async<Map<String, Boolean>> getFlags();

    /**
     * Saves the Case feature flags
     *
     * @param primaryKey Table primary key
     * @param isEnabled  The flag's value
     * @return Async <Void> callback
     */
    Async<Void> setFlag(@NonNull final String primaryKey, final boolean isEnabled);

    /**
     * Retrieves the cache timestamps for all cached items
     *
     * @return Async <Map> callback
     */
    Async<Map<String, Date>> getCacheTimestamps();

    /**
     * Retrieves a community id by its site url
     *
     * @param request CommunityIdRequest Object contains the community id request
     * @return Async <String> callback
     */
    Async<String> getCommunityId(CommunityIdRequest request);

    /**
     * Stores communityId for the community named in the request; communityId must not be null.
     */
    Async<Void> setCommunityId(CommunityIdRequest request, @NonNull String communityId);

    /**
     * Saves a list of communities returned for the given request.
     */
    Async<Void> setCommunities(CommunitiesListRequest request, List<Community> communities);

    /**
     * Retrieves every cached community.
     */
    Async<List<Community>> getCommunities();

    Async<Void> setCaseDetailRecord(CaseDetailRequest request, CaseDetailRecord caseDetailRecord);

    Async<CaseDetailRecord> getCaseDetailRecord(CaseDetailRequest request);

    /**
     * Retrieves the cached label for the list view named in the request.
     */
    Async<String> getListViewLabel(ListViewRequest request);

    /**
     * Retrieves the cached list view id for the list view named in the request.
     */
    Async<String> getListViewId(ListViewRequest request);

    Async<CaseFeed> getCaseFeed(CaseFeedRequest request);

    Async<Void> setListViewDescribe(ListViewDescribeRequest request, ListViewDescribe listViewDescribe);

    /**
     * Saves a label, which must not be null, for the list view named in the request.
     */
    Async<Void> setListViewLabel(ListViewRequest request, @NonNull String label);

    Async<CaseLayoutData> getCaseLayoutData(CreateCaseQuickActionRequest request);

    Async<Void> setCaseLayoutData(CreateCaseQuickActionRequest request, CaseLayoutData caseLayoutData);

    Async<Void> setCaseFeed(CaseFeedRequest request, CaseFeed caseFeed);

    Async<List<CaseListRecord>> getCaseListRecords(CaseListRequest request);

    Async<Void> setCaseListRecords(CaseListRequest request, List<CaseListRecord> caseListRecords);

    /**
     * Retrieves the cached scope and filter condition for the request's list view id.
     */
    Async<ListViewDescribe> getListViewDescribe(ListViewDescribeRequest request);

    Async<DefaultValues> getDefaultValues(DefaultValuesRequest request);

    Async<Void> setDefaultValues(DefaultValuesRequest request, DefaultValues defaultValues);

    /**
     * Saves caseListNameId against the list view named in the request; it must not be null.
     */
    Async<Void> setListViewId(ListViewRequest request, @NonNull String caseListNameId);
}
