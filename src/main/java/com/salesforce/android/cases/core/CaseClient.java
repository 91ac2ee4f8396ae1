/*
 * Gives one user a single entry point to the case features: the constructor builds a local
 * CaseDatabase and an HttpRemoteRepository for the same context and user, and every request method
 * passes its request, with those two shared stores, to one OperationFactory. Each method starts
 * the operation it gets back and returns that operation's Async at once, so results and errors
 * arrive later through the Async rather than as return values. Comment posting and case creation
 * receive only the remote repository, and the case list also receives the user. Cache clearing and
 * logging out skip the factory and call the database directly.
 */
package com.salesforce.android.cases.core;

import android.content.Context;

import com.salesforce.android.cases.core.internal.local.CaseDatabase;
import com.salesforce.android.cases.core.internal.operations.OperationFactory;
import com.salesforce.android.cases.core.internal.remote.HttpRemoteRepository;
import com.salesforce.android.cases.core.internal.remote.RemoteRepository;
import com.salesforce.android.cases.core.model.CaseDetailRecord;
import com.salesforce.android.cases.core.model.CaseFeed;
import com.salesforce.android.cases.core.model.CaseLayoutData;
import com.salesforce.android.cases.core.model.CaseListRecord;
import com.salesforce.android.cases.core.model.CommentPost;
import com.salesforce.android.cases.core.model.Community;
import com.salesforce.android.cases.core.model.CompleteCaseFeed;
import com.salesforce.android.cases.core.model.CreateCaseRecordResult;
import com.salesforce.android.cases.core.model.DefaultValues;
import com.salesforce.android.cases.core.model.ListViewDescribe;
import com.salesforce.android.cases.core.requests.CaseDetailRequest;
import com.salesforce.android.cases.core.requests.CaseFeedRequest;
import com.salesforce.android.cases.core.requests.CaseListRequest;
import com.salesforce.android.cases.core.requests.CommentPostRequest;
import com.salesforce.android.cases.core.requests.CommunitiesListRequest;
import com.salesforce.android.cases.core.requests.CommunityIdRequest;
import com.salesforce.android.cases.core.requests.CompleteCaseFeedRequest;
import com.salesforce.android.cases.core.requests.CreateCaseQuickActionRequest;
import com.salesforce.android.cases.core.requests.CreateCaseRecordRequest;
import com.salesforce.android.cases.core.requests.DefaultValuesRequest;
import com.salesforce.android.cases.core.requests.ListViewDescribeRequest;
import com.salesforce.android.cases.core.requests.ListViewRequest;
import com.salesforce.android.cases.core.requests.SetCaseHiddenRequest;
import com.salesforce.android.cases.core.requests.SetCaseLastReadDateRequest;
import com.salesforce.android.service.common.http.AuthenticatedUser;
import com.salesforce.android.service.common.utilities.control.Async;

import java.util.List;

/**
 * The cases core for one user: the user's encrypted case cache and the case service at a base URL.
 * Each method starts one operation; its results arrive through the returned Async.
 */
public class CaseClient {
    /**
     * Kept for getCaseList, the one request that passes the user on to the factory; the
     * constructor also hands it to both stores.
     */
    private final AuthenticatedUser user;
    private final CaseDatabase database;
    private final RemoteRepository remote;
    /**
     * A single factory serves every request method of this client.
     */
    private final OperationFactory factory = new OperationFactory();

    /**
     * Construction fails if baseUrl can't be parsed as an HTTP or HTTPS URL, because the remote
     * repository parses it in its own constructor; no network call is made here.
     */
    public CaseClient(Context context, AuthenticatedUser user, String baseUrl) {
        this.user = user;
        database = new CaseDatabase.Builder().setContext(context).setAuthenticatedUser(user).build();
        remote = new HttpRemoteRepository(context, baseUrl, user);
    }

    /**
     * The operation is started before its Async is returned, so callers only attach to the Async
     * and never start anything themselves.
     */
    public Async<List<CaseListRecord>> getCaseList(CaseListRequest request) {
        return factory.getCaseList(request, database, remote, user).start().getAsync();
    }

    public Async<Void> setCaseHidden(SetCaseHiddenRequest request) {
        return factory.setCaseHidden(request, database, remote).start().getAsync();
    }

    public Async<Void> setCaseLastReadDate(SetCaseLastReadDateRequest request) {
        return factory.setCaseLastReadDate(request, database, remote).start().getAsync();
    }

    public Async<CaseDetailRecord> getCaseDetail(CaseDetailRequest request) {
        return factory.getCaseDetail(request, database, remote).start().getAsync();
    }

    public Async<CompleteCaseFeed> getCompleteCaseFeed(CompleteCaseFeedRequest request) {
        return factory.getCompleteCaseFeed(request, database, remote).start().getAsync();
    }

    public Async<CaseFeed> getCaseFeed(CaseFeedRequest request) {
        return factory.getCaseFeed(request, database, remote).start().getAsync();
    }

    /**
     * Only the remote repository is passed, so this operation is given no access to the local
     * cache.
     */
    public Async<CommentPost> postComment(CommentPostRequest request) {
        return factory.postComment(request, remote).start().getAsync();
    }

    public Async<List<Community>> getCommunitiesList(CommunitiesListRequest request) {
        return factory.getCommunitiesList(request, database, remote).start().getAsync();
    }

    public Async<String> getCommunityId(CommunityIdRequest request) {
        return factory.getCommunityId(request, database, remote).start().getAsync();
    }

    public Async<String> getListViewId(ListViewRequest request) {
        return factory.getListViewId(request, database, remote).start().getAsync();
    }

    /**
     * Takes the same request type as getListViewId; which of the two factory methods is called
     * decides whether an id or a label comes back.
     */
    public Async<String> getListViewLabel(ListViewRequest request) {
        return factory.getListViewLabel(request, database, remote).start().getAsync();
    }

    public Async<ListViewDescribe> getListViewDescribe(ListViewDescribeRequest request) {
        return factory.getListViewDescribe(request, database, remote).start().getAsync();
    }

    public Async<CaseLayoutData> getCreateCaseLayoutData(CreateCaseQuickActionRequest request) {
        return factory.getCreateCaseLayoutData(request, database, remote).start().getAsync();
    }

    public Async<DefaultValues> getDefaultValues(DefaultValuesRequest request) {
        return factory.getDefaultValues(request, database, remote).start().getAsync();
    }

    /**
     * Like postComment, this gets only the remote repository and no database.
     */
    public Async<CreateCaseRecordResult> createCaseRecord(CreateCaseRecordRequest request) {
        return factory.createCaseRecord(request, remote).start().getAsync();
    }

    /**
     * Clears the user's cached cases.
     */
    public Async<Void> clearCache() {
        // Returns the database's own Async; no operation is built and the remote repository isn't
        // called.
        return database.clearCache();
    }

    /**
     * Deletes the user's cache and its key.
     */
    public Async<Void> logOut() {
        // As with clearCache, the Async comes from the database itself and this method makes no
        // server call.
        return database.removeDatabase();
    }
}
