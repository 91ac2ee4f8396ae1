/*
 * Drives the case list screen under Robolectric. setUp builds a new ScreensFixture for each test,
 * starts CasesActivity from the fixture's list intent, finds the CaseListView and waits until its
 * adapter holds three cases. Tests then read state straight from the view's adapter, toolbar and
 * recycler view, using waitFor because the list fills after the activity has started. tearDown
 * stops the fixture's server after each test.
 */
package com.salesforce.android.cases.ui.internal.features.caselist;

import static com.salesforce.android.cases.ui.ScreensFixture.clickSnackbarAction;
import static com.salesforce.android.cases.ui.ScreensFixture.start;
import static com.salesforce.android.cases.ui.ScreensFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.google.android.material.snackbar.Snackbar;
import com.salesforce.android.cases.R;
import com.salesforce.android.cases.ui.CasesActivity;
import com.salesforce.android.cases.ui.ScreensFixture;
import com.salesforce.android.cases.ui.internal.features.caselist.viewmodel.CaseListItemViewModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The case list screen from its start, against the stand-in case service.
 */
@RunWith(RobolectricTestRunner.class)
public class CaseListScreenTest {
    private ScreensFixture fixture;
    private CasesActivity activity;
    private CaseListView view;

    @Before
    public void setUp() throws Exception {
        fixture = new ScreensFixture();
        activity = start(fixture.listIntent()).get();
        // The list view is reached as the grandparent of the toolbar, so a layout change that
        // moves the toolbar breaks this cast.
        view = (CaseListView) activity.findViewById(R.id.cases_toolbar).getParent().getParent();
        // Three cases is the starting state the tests count from: two after a dismiss and four
        // after an add.
        waitFor(() -> view.adapter.getItemCount() == 3);
    }

    @After
    public void tearDown() {
        fixture.server.stop();
    }

    /**
     * Linear search over the adapter by case id. It returns null when no loaded item has that id,
     * which the waits use to tell whether a case has loaded yet.
     */
    private CaseListItemViewModel item(String id) {
        for (int i = 0; i < view.adapter.getItemCount(); i++) {
            if (view.adapter.getItem(i).getId().equals(id)) {
                return view.adapter.getItem(i);
            }
        }
        return null;
    }

    @Test
    public void showsCasesWithUnreadMarksAndOpensOne() throws Exception {
        waitFor(() -> "All Cases".equals(String.valueOf(view.titleToolbar.getTitle()))
                && item(fixture.case1) != null && item(fixture.case2) != null);
        assertTrue(item(fixture.case1).isUnread());
        assertFalse(item(fixture.case2).isUnread());
        assertEquals("Printer on fire", item(fixture.case1).getSubject());

        // Forces a measure and layout pass at 320 by 400 so the recycler view has child rows that
        // can be clicked.
        view.recyclerView.measure(0, 0);
        view.recyclerView.layout(0, 0, 320, 400);
        // The first row's adapter position is looked up rather than assumed to be zero, so the
        // test captures whichever case that row actually shows.
        int position = view.recyclerView.getChildAdapterPosition(view.recyclerView.getChildAt(0));
        CaseListItemViewModel tapped = view.adapter.getItem(position);
        view.recyclerView.getChildAt(0).performClick();

        // The tap must start an activity carrying the tapped case's id, and that case is expected
        // to read as not unread afterwards.
        Intent feed = shadowOf(activity).getNextStartedActivity();
        assertEquals(tapped.getId(), feed.getStringExtra(CasesActivity.EXTRA_CASE_ID));
        assertFalse(item(tapped.getId()).isUnread());
    }

    @Test
    public void swipedCaseIsHiddenUntilUndone() throws Exception {
        CaseListItemViewModel first = view.adapter.getItem(0);
        // Dismissing drops the count from three to two. The snackbar's undo action is expected to
        // put the same case back at index 0.
        view.dismissCase(first);
        assertEquals(2, view.adapter.getItemCount());
        clickSnackbarAction(view);
        assertEquals(first.getId(), view.adapter.getItem(0).getId());

        // the latest of two undo snackbars still goes when the list scrolls
        view.showDismissSnackbar(first);
        // The second call replaces undoSnackbar, so latest refers to the newer snackbar. Each idle
        // runs the queued main-looper work: first the show, then the dismissal caused by the
        // scroll.
        view.showDismissSnackbar(first);
        Snackbar latest = view.undoSnackbar;
        shadowOf(Looper.getMainLooper()).idle();
        view.onListScrolled(250);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(latest.isShownOrQueued());

        // a read case stays hidden when the list is shown again
        view.dismissCase(item(fixture.case3));
        // The fixed sleeps let background work settle, first before the new activity starts and
        // again before the count is rechecked. A late reload that brought case3 back would make
        // the second wait fail.
        Thread.sleep(1000);
        CasesActivity again = start(fixture.listIntent()).get();
        CaseListView second = (CaseListView) again.findViewById(R.id.cases_toolbar).getParent().getParent();
        waitFor(() -> second.adapter.getItemCount() == 2);
        Thread.sleep(500);
        waitFor(() -> second.adapter.getItemCount() == 2);
        // Reading past the last index is expected to give null rather than throw.
        assertEquals(null, second.adapter.getItem(2));
    }

    @Test
    public void addButtonCreatesCaseFromDefaults() throws Exception {
        // The wait passes only once an item with the default subject appears and the count reaches
        // four, one more than the initial three.
        view.addButton.performClick();
        waitFor(() -> {
            boolean created = false;
            for (int i = 0; i < view.adapter.getItemCount(); i++) {
                created |= "Case from the app".equals(view.adapter.getItem(i).getSubject());
            }
            return created && view.adapter.getItemCount() == 4;
        });
    }
}
