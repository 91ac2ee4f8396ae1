package com.salesforce.android.cases.core.internal.operations;

import com.salesforce.android.cases.core.internal.local.LocalRepository;
import com.salesforce.android.cases.core.internal.model.CompleteCaseFeedModel;
import com.salesforce.android.cases.core.internal.operations.resulthandlers.CreateCaseQuickActionHandler;
import com.salesforce.android.cases.core.internal.operations.resulthandlers.DefaultValuesHandler;
import com.salesforce.android.cases.core.internal.operations.resulthandlers.GetCaseDetailHandler;
import com.salesforce.android.cases.core.internal.operations.resulthandlers.GetCommunitiesResultsHandler;
import com.salesforce.android.cases.core.internal.remote.RemoteRepository;
import com.salesforce.android.cases.core.model.CaseDetailRecord;
import com.salesforce.android.cases.core.model.CaseLayoutData;
import com.salesforce.android.cases.core.model.Community;
import com.salesforce.android.cases.core.model.CompleteCaseFeed;
import com.salesforce.android.cases.core.model.DefaultValues;
import com.salesforce.android.cases.core.requests.CaseDetailRequest;
import com.salesforce.android.cases.core.requests.CommunitiesListRequest;
import com.salesforce.android.cases.core.requests.CompleteCaseFeedRequest;
import com.salesforce.android.cases.core.requests.CreateCaseQuickActionRequest;
import com.salesforce.android.cases.core.requests.DefaultValuesRequest;
import com.salesforce.android.service.common.utilities.control.Async;

import java.util.List;

public class GetCompleteCaseFeedOp extends MultipartOperation<CompleteCaseFeed> {

    private final CompleteCaseFeedRequest request;
    private final OperationFactory factory;
    private final CompleteCaseFeedModel model;
    private final LocalRepository localRepository;
    private final RemoteRepository remoteRepository;

    public GetCompleteCaseFeedOp(CompleteCaseFeedRequest request, LocalRepository localRepository, RemoteRepository remoteRepository, OperationFactory factory) {
        this.request = request;
        this.factory = factory;
        this.model = new CompleteCaseFeedModel();
        this.localRepository = localRepository;
        this.remoteRepository = remoteRepository;
    }

    @Override
    boolean canDeliver() {
        return model.isComplete();
    }

    @Override
    public void startWork() {
        final boolean isCache = request.a();
        final boolean isRefresh = request.b();
        final boolean isForce = request.c();

        CommunitiesListRequest communitiesListRequest = new CommunitiesListRequest.CommunitiesListRequestBuilder()
                .a(isCache)
                .d(isRefresh)
                .f(isForce)
                .build();
        Async<List<Community>> communitiesOp = factory.getCommunitiesList(communitiesListRequest, localRepository, remoteRepository).start().getAsync();
        communitiesOp.q(new GetCommunitiesResultsHandler(this, request, model, factory, localRepository, remoteRepository));
        addAsync(communitiesOp);

        CaseDetailRequest caseDetailRequest = new CaseDetailRequest.CaseDetailRequestBuilder(request.getCaseId())
                .a(isCache)
                .d(isRefresh)
                .f(isForce)
                .build();
        Async<CaseDetailRecord> caseDetailOp = factory.getCaseDetail(caseDetailRequest, localRepository, remoteRepository).start().getAsync();
        caseDetailOp.q(new GetCaseDetailHandler(this, model));
        addAsync(caseDetailOp);

        DefaultValuesRequest defaultValuesRequest = new DefaultValuesRequest.DefaultValuesRequestBuilder(request.getCommunityId())
                .a(isCache)
                .d(isRefresh)
                .f(isForce)
                .build();
        Async<DefaultValues> defaultValuesOp = factory.getDefaultValues(defaultValuesRequest, localRepository, remoteRepository).start().getAsync();
        defaultValuesOp.q(new DefaultValuesHandler(this, model));
        addAsync(defaultValuesOp);

        CreateCaseQuickActionRequest createCaseQuickActionRequest = new CreateCaseQuickActionRequest.CreateCaseQuickActionRequestBuilder(request.getCommunityId())
                .a(isCache)
                .d(isRefresh)
                .f(isForce)
                .build();
        Async<CaseLayoutData> layoutDataOp = factory.getCreateCaseLayoutData(createCaseQuickActionRequest, localRepository, remoteRepository).start().getAsync();
        layoutDataOp.q(new CreateCaseQuickActionHandler(this, model));
        addAsync(layoutDataOp);
    }

    @Override
    CompleteCaseFeed produceResult() {
        return model.getCompleteCaseFeed();
    }
}
