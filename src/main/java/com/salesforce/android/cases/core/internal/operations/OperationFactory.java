/*
 * Maps each case request type to a new, unstarted operation and hands it the repositories it
 * needs. Each method builds a fresh object on every call and the factory keeps no state, so two
 * calls with the same request give two separate operations. Record creation and comment posting
 * take only the remote repository. The fetch operations and the two flag setters also take the
 * local one. The complete case feed operation is the only one that is also handed the factory
 * itself.
 */
package com.salesforce.android.cases.core.internal.operations;

import com.salesforce.android.cases.core.internal.local.LocalRepository;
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
import com.salesforce.android.service.common.fetchsave.internal.operations.Operation;
import com.salesforce.android.service.common.http.AuthenticatedUser;

import java.util.List;

/**
 * Builds each case operation without starting it; callers must call start() on the result, as the
 * communities handler does before calling getAsync().
 */
public class OperationFactory {

    /**
     * Takes no local repository, unlike the fetch and flag operations further down.
     */
    public Operation<CreateCaseRecordResult> createCaseRecord(CreateCaseRecordRequest request, RemoteRepository remoteRepository) {
        return new CreateCaseRecordOp(request, remoteRepository);
    }

    /**
     * Each read operation gets both repositories and its request. Which repository is used is left
     * to that operation.
     */
    public Operation<CaseDetailRecord> getCaseDetail(CaseDetailRequest request, LocalRepository localRepository, RemoteRepository remoteRepository) {
        return new GetCaseDetailOp(request, localRepository, remoteRepository);
    }

    public Operation<CaseFeed> getCaseFeed(CaseFeedRequest request, LocalRepository localRepository, RemoteRepository remoteRepository) {
        return new GetCaseFeedOp(request, localRepository, remoteRepository);
    }

    /**
     * Unlike the other reads, the case list operation also receives the authenticated user.
     */
    public Operation<List<CaseListRecord>> getCaseList(CaseListRequest request, LocalRepository localRepository, RemoteRepository remoteRepository, AuthenticatedUser authenticatedUser) {
        return new GetCaseListOp(request, localRepository, remoteRepository, authenticatedUser);
    }

    /**
     * The list view id and label methods take the same ListViewRequest type and differ only in the
     * class they build.
     */
    public Operation<String> getListViewId(ListViewRequest request, LocalRepository localRepository, RemoteRepository remoteRepository) {
        return new GetListViewIdOp(request, localRepository, remoteRepository);
    }

    public Operation<String> getListViewLabel(ListViewRequest request, LocalRepository localRepository, RemoteRepository remoteRepository) {
        return new GetListViewLabelOp(request, localRepository, remoteRepository);
    }

    public Operation<String> getCommunityId(CommunityIdRequest request, LocalRepository localRepository, RemoteRepository remoteRepository) {
        return new GetCommunityIdOp(request, localRepository, remoteRepository);
    }

    /**
     * Returns a List<Community>, the same value type that GetCommunitiesResultsHandler receives
     * when choosing the community for a case feed.
     */
    public Operation<List<Community>> getCommunitiesList(CommunitiesListRequest request, LocalRepository localRepository, RemoteRepository remoteRepository) {
        return new GetCommunitiesListOp(request, localRepository, remoteRepository);
    }

    /**
     * Passes this factory along with the request and both repositories, so the composite operation
     * holds the same factory that built it.
     */
    public Operation<CompleteCaseFeed> getCompleteCaseFeed(CompleteCaseFeedRequest request, LocalRepository localRepository, RemoteRepository remoteRepository) {
        return new GetCompleteCaseFeedOp(request, localRepository, remoteRepository, this);
    }

    public Operation<CaseLayoutData> getCreateCaseLayoutData(CreateCaseQuickActionRequest request, LocalRepository localRepository, RemoteRepository remoteRepository) {
        return new GetCreateCaseLayoutDataOp(request, localRepository, remoteRepository);
    }

    public Operation<DefaultValues> getDefaultValues(DefaultValuesRequest request, LocalRepository localRepository, RemoteRepository remoteRepository) {
        return new GetDefaultValuesOp(request, localRepository, remoteRepository);
    }

    public Operation<ListViewDescribe> getListViewDescribe(ListViewDescribeRequest request, LocalRepository localRepository, RemoteRepository remoteRepository) {
        return new GetListViewDescribeOp(request, localRepository, remoteRepository);
    }

    /**
     * Comment posting, like record creation, gets only the remote repository.
     */
    public Operation<CommentPost> postComment(CommentPostRequest request, RemoteRepository remoteRepository) {
        return new PostCommentOp(request, remoteRepository);
    }

    /**
     * Both flag setters return Operation<Void>. They signal completion or an error but carry no
     * result value.
     */
    public Operation<Void> setCaseHidden(SetCaseHiddenRequest request, LocalRepository localRepository, RemoteRepository remoteRepository) {
        return new SetCaseHiddenOp(request, localRepository, remoteRepository);
    }

    public Operation<Void> setCaseLastReadDate(SetCaseLastReadDateRequest request, LocalRepository localRepository, RemoteRepository remoteRepository) {
        return new SetCaseLastReadDateOp(request, localRepository, remoteRepository);
    }
}
