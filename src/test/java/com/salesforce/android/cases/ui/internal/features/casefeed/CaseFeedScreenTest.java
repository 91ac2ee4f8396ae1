/*
 * Opens CasesActivity with case 1's id so it starts on that case's feed, takes the CaseFeedView as
 * the toolbar's grandparent, and waits until the adapter holds two items, with AGENT's comment at
 * position 1. text lays out the RecyclerView at a fixed size so view holders exist, then reads a
 * TextView from one row. The tests drive the input field, the send button, refresh and the
 * snackbar retry, and watch the adapter size grow as comments are sent.
 */
package com.salesforce.android.cases.ui.internal.features.casefeed;

import static com.salesforce.android.cases.ui.ScreensFixture.clickSnackbarAction;
import static com.salesforce.android.cases.ui.ScreensFixture.snackbar;
import static com.salesforce.android.cases.ui.ScreensFixture.start;
import static com.salesforce.android.cases.ui.ScreensFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import com.salesforce.android.cases.R;
import com.salesforce.android.cases.ui.CasesActivity;
import com.salesforce.android.cases.ui.ScreensFixture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/**
 * The case feed screen opened from its start with a case, against the stand-in case service.
 */
@RunWith(RobolectricTestRunner.class)
public class CaseFeedScreenTest {
    private ScreensFixture fixture;
    private CasesActivity activity;
    private CaseFeedView view;

    @Before
    public void setUp() throws Exception {
        fixture = new ScreensFixture();
        activity = start(fixture.listIntent().putExtra(CasesActivity.EXTRA_CASE_ID, fixture.case1)).get();
        // The toolbar's parent's parent must be the CaseFeedView; the cast fails if the layout
        // nests the toolbar differently.
        view = (CaseFeedView) activity.findViewById(R.id.cases_toolbar).getParent().getParent();
        waitFor(() -> view.feedAdapter.size() == 2);
    }

    @After
    public void tearDown() {
        fixture.server.stop();
    }

    private String text(int position, int id) {
        // A measure and layout pass at 320 by 400 is needed before
        // findViewHolderForAdapterPosition returns bound holders; without it the call returns
        // null.
        view.recyclerView.measure(0, 0);
        view.recyclerView.layout(0, 0, 320, 400);
        return ((TextView) view.recyclerView.findViewHolderForAdapterPosition(position).itemView.findViewById(id))
                .getText().toString();
    }

    @Test
    public void showsFeedAndSendsComment() throws Exception {
        assertEquals("Printer on fire", view.toolbar.getTitle().toString());
        // Position 1 shows the received comment, with the author's full name built from first and
        // last name.
        assertEquals("We are on it", text(1, R.id.cases_received_body));
        assertEquals("Grace Hopper", text(1, R.id.cases_received_name));

        // Send stays disabled while the input is empty and turns on once text is typed.
        assertFalse(view.sendButton.isEnabled());
        view.inputField.setText("Thanks!");
        assertTrue(view.sendButton.isEnabled());
        view.sendButton.performClick();
        // The sent comment becomes a third item, and the input is cleared.
        waitFor(() -> view.feedAdapter.size() == 3);
        assertEquals("Thanks!", text(2, R.id.cases_sent_body));
        assertEquals("", view.inputField.getText().toString());

        // The layout is set refreshing first, so waiting for it to turn false shows the refresh
        // finished, and the sent comment must still be there afterwards.
        view.refreshLayout.setRefreshing(true);
        view.presenter.refresh();
        waitFor(() -> !view.refreshLayout.isRefreshing());
        assertEquals("Thanks!", text(2, R.id.cases_sent_body));

        // The navigation button is found by its content description, and clicking it finishes the
        // activity.
        ArrayList<View> navigation = new ArrayList<>();
        view.toolbar.findViewsWithText(navigation, activity.getString(R.string.cases_feed_navigation),
                View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        navigation.get(0).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void emptyCommentIsNotSentAndFailedOneIsRetried() throws Exception {
        // An empty query must not add anything; the adapter size check after the failed send
        // covers it.
        view.submitQuery("");
        view.inputField.setText("Still broken");
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is saved so it can be restored for the retry.
        NetworkInfo network = manager.getActiveNetworkInfo();
        shadowOf(manager).setActiveNetworkInfo(null);
        // Sending while offline fails and shows a snackbar, and no item is added.
        view.sendButton.performClick();
        waitFor(() -> snackbar(view) != null);
        assertEquals(2, view.feedAdapter.size());
        assertNotNull(view.findViewById(com.google.android.material.R.id.snackbar_text));

        shadowOf(manager).setActiveNetworkInfo(network);
        // With the network back, the snackbar action resends the same text, which arrives as the
        // third item.
        clickSnackbarAction(view);
        waitFor(() -> view.feedAdapter.size() == 3);
        assertEquals("Still broken", text(2, R.id.cases_sent_body));
    }
}
