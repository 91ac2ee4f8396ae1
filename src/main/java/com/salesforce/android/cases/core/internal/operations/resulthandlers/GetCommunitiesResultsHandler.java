/*
 * Reacts to a list of communities by picking the one whose feed id matches the request's parent
 * id. When that community differs from the model's current one, it loads the case feed for it. The
 * chosen id is stored in the model and delivered, and then a case feed operation is built through
 * the factory, started, registered with the observer and handled by a GetCaseFeedHandler.
 * lastFeedAsync keeps the feed async from the previous switch so it can be cancelled when a newer
 * community replaces it. A list with no match, or with the same community, changes nothing.
 */
package com.salesforce.android.cases.core.internal.operations.resulthandlers;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.salesforce.android.cases.core.internal.local.LocalRepository;
import com.salesforce.android.cases.core.internal.model.CompleteCaseFeedModel;
import com.salesforce.android.cases.core.internal.operations.MultipartOperationObserver;
import com.salesforce.android.cases.core.internal.operations.OperationFactory;
import com.salesforce.android.cases.core.internal.remote.RemoteRepository;
import com.salesforce.android.cases.core.model.CaseFeed;
import com.salesforce.android.cases.core.model.Community;
import com.salesforce.android.cases.core.requests.CaseFeedRequest;
import com.salesforce.android.cases.core.requests.CompleteCaseFeedRequest;
import com.salesforce.android.service.common.utilities.control.Async;

import java.util.List;

public class GetCommunitiesResultsHandler extends AbstractMultipartRequestHandler<List<Community>> {
    private final CompleteCaseFeedModel model;
    private final OperationFactory factory;
    private final LocalRepository localRepository;
    private final RemoteRepository remoteRepository;
    private final CompleteCaseFeedRequest request;

    /**
     * This is null until the first community switch. After that it holds the most recently started
     * feed async.
     */
    private Async<CaseFeed> lastFeedAsync;

    public GetCommunitiesResultsHandler(MultipartOperationObserver observer, CompleteCaseFeedRequest request, CompleteCaseFeedModel model, OperationFactory factory, LocalRepository localRepository, RemoteRepository remoteRepository) {
        super(observer);
        this.model = model;
        this.factory = factory;
        this.localRepository = localRepository;
        this.remoteRepository = remoteRepository;
        this.request = request;
    }

    /**
     * The case feed request copies the case id and the local, remote and caching flags from the
     * complete-feed request. Only the community id changes.
     */
    private void loadFeed(@NonNull String communityId) {
        final CaseFeedRequest caseRequest = new CaseFeedRequest.CaseFeedRequestBuilder(request.getCaseId(), communityId)
                .localFetchEnabled(request.isLocalFetchEnabled())
                .remoteFetchEnabled(request.isRemoteFetchEnabled())
                .cachingEnabled(request.isCachingEnabled())
                .build();
        final Async<CaseFeed> feedAsync = factory.getCaseFeed(caseRequest, localRepository, remoteRepository).start().getAsync();
        // The new async is added before its handler, which may run at once and remove it, and
        // before the old one is cancelled. Cancelling removes it from the pending set, and an
        // empty set after start() would reach complete() early.
        observer.addAsync(feedAsync);
        feedAsync.q(new GetCaseFeedHandler(observer, model));
        // a newer community feed replaces the pending one
        if (lastFeedAsync != null) {
            observer.cancelAsync(lastFeedAsync);
        }
        lastFeedAsync = feedAsync;
    }

    /**
     * Returns the id of the first community whose feed id equals targetFeedId. It returns null for
     * an empty list or when nothing matches.
     */
    @Nullable
    private String findCommunityId(@NonNull List<Community> communities, @NonNull String targetFeedId) {
        for (Community community : communities) {
            if (targetFeedId.equals(community.getFeedId())) {
                return community.getId();
            }
        }

        return null;
    }

    /**
     * A null id counts as unchanged. For example, with the model holding A, a found id of B is a
     * change and a found id of A is not.
     */
    private boolean isCommunityChanged(@Nullable String feedId) {
        return feedId != null && !feedId.equals(model.getCommunityId());
    }

    /**
     * The community id is set before deliverResult() so the delivered result carries it, and the
     * feed load follows. This handler's own async leaves the pending set only through the
     * inherited d().
     */
    @Override
    public void l(Async<?> async, @NonNull List<Community> value) {
        final String id = findCommunityId(value, request.getParentId());
        if (isCommunityChanged(id)) {
            model.setCommunityId(id);
            observer.deliverResult();
            loadFeed(id);
        }
    }

}
