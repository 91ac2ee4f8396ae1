/*
 * Posts a case comment through the shared fetch-save base using the remote repository only, and
 * supplies the text reported when the post is attempted offline.
 */
package com.salesforce.android.cases.core.internal.operations;

import com.salesforce.android.cases.core.internal.remote.RemoteRepository;
import com.salesforce.android.cases.core.model.CommentPost;
import com.salesforce.android.cases.core.requests.CommentPostRequest;
import com.salesforce.android.service.common.utilities.control.Async;

public class PostCommentOp extends CaseFetchSaveOperation<CommentPostRequest, CommentPost> {

    /**
     * Null is passed where the base takes a local repository. Only the remote fetch is overridden
     * here.
     */
    public PostCommentOp(CommentPostRequest request, RemoteRepository remoteRepository) {
        super(request, null, remoteRepository);
    }

    @Override
    protected Async<CommentPost> fetchRemote(RemoteRepository remoteRepository, CommentPostRequest request) {
        return remoteRepository.postComment(request);
    }

    @Override
    protected String getOfflineMessage() {
        return "Cannot Post Case Comment, Offline";
    }
}
