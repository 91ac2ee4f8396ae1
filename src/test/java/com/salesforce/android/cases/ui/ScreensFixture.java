/*
 * Seeds a CasesServer much like the core fixture, but with one list view, a Subject default value
 * and cases that carry only a subject, then starts CasesActivity against it through Robolectric.
 * waitFor polls by draining the main looper and sleeping, so that queued UI work runs while
 * background calls progress. snackbar and clickSnackbarAction find a screen's snackbar and press
 * its action.
 */
package com.salesforce.android.cases.ui;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.snackbar.Snackbar;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import stubs.keystore.InMemoryKeyStoreProvider;
import stubs.server.CasesServer;

/**
 * The stand-in case service with two users and three cases of user ME, and the case screens' start
 * against it. Case 1 has an agent's comment (unread), case 2 one by ME, case 3 none.
 */
public class ScreensFixture {
    public static final String ME = "005000000000001";
    public static final String AGENT = "005000000000002";
    public static final String FEED = "0F9000000000001";
    public static final String ACTION = "Case.NewCase";

    public final CasesServer server;
    public final String case1;
    public final String case2;
    public final String case3;

    public ScreensFixture() throws Exception {
        InMemoryKeyStoreProvider.install();
        server = new CasesServer();
        server.addUser(ME, "Ada", "Lovelace");
        server.addUser(AGENT, "Grace", "Hopper");
        server.addCommunity("0DB000000000001", "Support", "https://support.example.com", FEED);
        server.addListView("00B000000000001", "AllCases", "All Cases", null);
        server.addQuickAction(ACTION, "New Case");
        server.addField(ACTION, "Subject", "Subject", "string", true);
        server.addField(ACTION, "Priority", "Priority", "picklist", false, "High=High", "Low=Low");
        // The default subject is one of the default values the create screen can show.
        server.setDefaultValue(ACTION, "Subject", "Case from the app");
        server.setDefaultValue(ACTION, "Priority", "Low");
        case1 = server.createCase(ME, fields("Subject", "Printer on fire"));
        server.addComment(case1, AGENT, "We are on it");
        case2 = server.createCase(ME, fields("Subject", "Password reset"));
        server.addComment(case2, ME, "Any news?");
        case3 = server.createCase(ME, fields("Subject", "New laptop"));
    }

    /**
     * Builds a one-entry field map, enough for the subject-only cases here.
     */
    private static Map<String, String> fields(String subjectKey, String subject) {
        Map<String, String> fields = new HashMap<>();
        fields.put(subjectKey, subject);
        return fields;
    }

    /** The start of the case screens: the list of "AllCases" for user ME. */
    public Intent listIntent() {
        // Opens list view AllCases for ME, with ACTION as the quick action and FEED as the
        // community feed. Tests add extras such as a case id to start on another screen.
        return CasesActivity.newIntent(RuntimeEnvironment.getApplication(), server.getBaseUrl(), ME, "AllCases",
                ACTION, FEED);
    }

    public static ActivityController<CasesActivity> start(Intent intent) {
        // setup() runs the activity through its start-up lifecycle, and the controller is returned
        // so tests reach the activity with get().
        return Robolectric.buildActivity(CasesActivity.class, intent).setup().visible();
    }

    /** Runs the main looper until the condition holds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polling gives up 20 seconds after the first call.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // idle() runs the tasks queued on the main looper, so posted view updates land before
            // the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            // The deadline is checked after the condition, so a condition met on the last pass
            // still passes.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            // The short sleep lets background threads finish work before the next pass.
            Thread.sleep(20);
        }
    }

    /** The snackbar shown inside a screen, or null. */
    public static View snackbar(ViewGroup screen) {
        // Only direct children are searched, so a snackbar attached deeper in the hierarchy is not
        // found.
        for (int i = 0; i < screen.getChildCount(); i++) {
            if (screen.getChildAt(i) instanceof Snackbar.SnackbarLayout) {
                return screen.getChildAt(i);
            }
        }
        return null;
    }

    public static void clickSnackbarAction(ViewGroup screen) {
        // The looper is drained before the click so the snackbar is laid out, and after it so work
        // posted by the click runs. If no snackbar is shown, the lookup below throws
        // NullPointerException.
        shadowOf(Looper.getMainLooper()).idle();
        snackbar(screen).findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
