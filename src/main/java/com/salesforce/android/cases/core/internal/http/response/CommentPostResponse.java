package com.salesforce.android.cases.core.internal.http.response;

import com.salesforce.android.cases.core.internal.util.DateUtils;
import com.salesforce.android.cases.core.model.CommentPost;

import java.util.Date;

/**
 * A posted comment as the server sends it back: the new feed element.
 */
public class CommentPostResponse implements CommentPost {
    private String id;
    private BodyResponse body;
    private String createdDate;

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getText() {
        return body == null ? null : body.getText();
    }

    @Override
    public Date getCreatedDate() {
        return DateUtils.parseDate(createdDate);
    }
}
