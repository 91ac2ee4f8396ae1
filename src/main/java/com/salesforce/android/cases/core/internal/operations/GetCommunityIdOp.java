/*
 * Turns the identifier in a CommunityIdRequest, which may be a community's name or its site URL,
 * into that community's id. The remote path downloads the whole community list and scans it for a
 * match, while the cache path reads and writes the resolved id under the same request.
 */
package com.salesforce.android.cases.core.internal.operations;

import androidx.annotation.NonNull;

import com.salesforce.android.cases.core.internal.local.LocalRepository;
import com.salesforce.android.cases.core.internal.remote.RemoteRepository;
import com.salesforce.android.cases.core.model.Community;
import com.salesforce.android.cases.core.requests.CommunityIdRequest;
import com.salesforce.android.service.common.utilities.control.Async;
import com.salesforce.android.service.common.utilities.functional.Function;

import java.util.List;

public class GetCommunityIdOp extends CaseFetchSaveOperation<CommunityIdRequest, String> {

    /**
     * Passes null for the request and both repositories; with a null LocalRepository, any cache
     * query or save fails with IllegalStateException in the base class.
     */
    protected GetCommunityIdOp() {
        super(null, null, null);
    }

    public GetCommunityIdOp(CommunityIdRequest request, LocalRepository localRepository, RemoteRepository remoteRepository) {
        super(request, localRepository, remoteRepository);
    }

    @Override
    protected Async<String> fetchRemote(RemoteRepository remoteRepository, final CommunityIdRequest request) {
        // The request parameter is final because the anonymous Function below reads it when the
        // community list arrives.
        return remoteRepository.getCommunities().e(new Function<List<Community>, String>() {
            @Override
            public String apply(List<Community> list) {
                // If no community matches, the result is this empty string, which is returned as a
                // normal value rather than as a failure.
                String communityId = "";
                for (Community community : list) {
                    // The request value is matched against either field; for example, request
                    // "support" and a community with name "help" and site URL "support" match
                    // through the site URL, and that community's id is returned. Only the first
                    // match in list order is used.
                    if (community.getName().equals(request.getCommunityId())
                            || request.getCommunityId().equals(community.getSiteUrl())) {
                        communityId = community.getId();
                        break;
                    }
                }
                return communityId;
            }
        });
    }

    @Override
    protected Async<Void> saveLocal(LocalRepository localRepository, CommunityIdRequest request, @NonNull String value) {
        // Saves the resolved id, which may be the empty string from a failed match, together with
        // the request used for later cache reads.
        return localRepository.setCommunityId(request, value);
    }

    @Override
    protected Async<String> fetchLocal(LocalRepository localRepository, CommunityIdRequest request) {
        return localRepository.getCommunityId(request);
    }

    @Override
    protected String getOfflineMessage() {
        return "Cannot Get Community Id, Offline";
    }
}
