/*
 * Declares the server calls behind the case screens: lists, details and feeds of cases,
 * communities, list views, the create-case form with its default values, posting comments and
 * creating cases. Each call returns an Async that later carries the result, rather than the value
 * itself. As an HttpService, the repository is also an HTTP service.
 */
package com.salesforce.android.cases.core.internal.remote;

import com.salesforce.android.cases.core.model.CaseDetailRecord;
import com.salesforce.android.cases.core.model.CaseFeed;
import com.salesforce.android.cases.core.model.CaseLayoutData;
import com.salesforce.android.cases.core.model.CaseListRecord;
import com.salesforce.android.cases.core.model.CommentPost;
import com.salesforce.android.cases.core.model.Community;
import com.salesforce.android.cases.core.model.CreateCaseRecordResult;
import com.salesforce.android.cases.core.model.DefaultValues;
import com.salesforce.android.cases.core.model.ListView;
import com.salesforce.android.cases.core.model.ListViewDescribe;
import com.salesforce.android.cases.core.requests.CaseDetailRequest;
import com.salesforce.android.cases.core.requests.CaseFeedRequest;
import com.salesforce.android.cases.core.requests.CaseListRequest;
import com.salesforce.android.cases.core.requests.CommentPostRequest;
import com.salesforce.android.cases.core.requests.CreateCaseQuickActionRequest;
import com.salesforce.android.cases.core.requests.CreateCaseRecordRequest;
import com.salesforce.android.cases.core.requests.DefaultValuesRequest;
import com.salesforce.android.cases.core.requests.ListViewDescribeRequest;
import com.salesforce.android.service.common.fetchsave.internal.http.HttpService;
import com.salesforce.android.service.common.utilities.control.Async;

import java.util.List;

/**
 * The server side of the case operations. An I/O failure is delivered as an IOException.
 */
public interface RemoteRepository extends HttpService {
    /**
     * Yields the rows of the cases the request selects, each of which can carry its latest feed
     * element.
     */
    Async<List<CaseListRecord>> getCaseList(CaseListRequest request);

    Async<CaseDetailRecord> getCaseDetail(CaseDetailRequest request);

    Async<CaseFeed> getCaseFeed(CaseFeedRequest request);

    /**
     * Yields the comment as stored; CaseFeedPresenterImpl falls back to its own text and the
     * device time when these are missing.
     */
    Async<CommentPost> postComment(CommentPostRequest request);

    Async<List<Community>> getCommunities();

    Async<List<ListView>> getListViews();

    Async<ListViewDescribe> getListViewDescribe(ListViewDescribeRequest request);

    /**
     * Yields the fields of the create-case form of the quick action named in the request.
     */
    Async<CaseLayoutData> getCaseLayoutData(CreateCaseQuickActionRequest request);

    Async<DefaultValues> getDefaultValues(DefaultValuesRequest request);

    /**
     * isSuccess on the result tells whether the case was created, and getId then names it.
     */
    Async<CreateCaseRecordResult> createCaseRecord(CreateCaseRecordRequest request);
}
