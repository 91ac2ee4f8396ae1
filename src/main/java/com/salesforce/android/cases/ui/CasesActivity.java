package com.salesforce.android.cases.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.salesforce.android.cases.R;
import com.salesforce.android.cases.core.CaseClient;
import com.salesforce.android.cases.ui.internal.features.casefeed.CaseFeedPresenterImpl;
import com.salesforce.android.cases.ui.internal.features.casefeed.CaseFeedView;
import com.salesforce.android.cases.ui.internal.features.caselist.CaseListPresenterImpl;
import com.salesforce.android.cases.ui.internal.features.caselist.CaseListView;
import com.salesforce.android.service.common.http.AuthenticatedUser;

/**
 * Hosts the case screens over a CaseClient for one user and one case service: the case list of a
 * list view, or, when the intent names a case, that case's feed.
 */
public class CasesActivity extends AppCompatActivity {
    public static final String EXTRA_BASE_URL = "cases.baseUrl";
    public static final String EXTRA_USER_ID = "cases.userId";
    public static final String EXTRA_LIST_VIEW = "cases.listView";
    public static final String EXTRA_COMMUNITY_ID = "cases.communityId";
    public static final String EXTRA_FEED_ID = "cases.feedId";
    public static final String EXTRA_CASE_ID = "cases.caseId";

    /**
     * @param listViewName the list view whose cases are listed
     * @param communityId the community key of the case form data, also used for new cases
     * @param feedId the feed id of the community whose case feeds are shown
     */
    public static Intent newIntent(Context context, String baseUrl, String userId, String listViewName,
                                   String communityId, String feedId) {
        return new Intent(context, CasesActivity.class)
                .putExtra(EXTRA_BASE_URL, baseUrl)
                .putExtra(EXTRA_USER_ID, userId)
                .putExtra(EXTRA_LIST_VIEW, listViewName)
                .putExtra(EXTRA_COMMUNITY_ID, communityId)
                .putExtra(EXTRA_FEED_ID, feedId);
    }

    private Runnable detach;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.CasesTheme);
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String userId = intent.getStringExtra(EXTRA_USER_ID);
        CaseClient client = new CaseClient(getApplicationContext(), new AuthenticatedUser(userId),
                intent.getStringExtra(EXTRA_BASE_URL));
        String caseId = intent.getStringExtra(EXTRA_CASE_ID);
        if (caseId == null) {
            CaseListView view = new CaseListView(this, null);
            setContentView(view);
            CaseListPresenterImpl presenter = new CaseListPresenterImpl(view, client, this,
                    intent.getStringExtra(EXTRA_LIST_VIEW), intent.getStringExtra(EXTRA_COMMUNITY_ID));
            detach = presenter::detach;
        } else {
            CaseFeedView view = new CaseFeedView(this, null);
            setContentView(view);
            CaseFeedPresenterImpl presenter = new CaseFeedPresenterImpl(view, client, this, userId,
                    intent.getStringExtra(EXTRA_COMMUNITY_ID), intent.getStringExtra(EXTRA_FEED_ID));
            detach = presenter::detach;
            view.setCaseId(caseId);
        }
    }

    @Override
    protected void onDestroy() {
        detach.run();
        super.onDestroy();
    }

    /** Shows a case's feed above the list. */
    public void openCase(String caseId) {
        startActivity(new Intent(getIntent()).putExtra(EXTRA_CASE_ID, caseId));
    }
}
