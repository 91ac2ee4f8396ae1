/*
 * Builds a CasesServer with two users, one community, two list views, a NewCase quick action with
 * two fields and default values, and three cases of ME, and creates CaseClient objects pointed at
 * it. outcome registers a handler on an Async and blocks the test thread on a one-count latch
 * until the handler's h or d releases it. await builds on outcome and turns a recorded error into
 * an AssertionError. goOffline changes Robolectric's connectivity state for the application.
 */
package com.salesforce.android.cases.core;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.salesforce.android.service.common.http.AuthenticatedUser;
import com.salesforce.android.service.common.utilities.control.Async;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubs.keystore.InMemoryKeyStoreProvider;
import stubs.server.CasesServer;

/**
 * The stand-in case service with a few records, and a CaseClient for user ME against it.
 * Case 1 has a comment by an agent, case 2 one by ME, case 3 none.
 */
class CasesFixture {
    static final String ME = "005000000000001";
    static final String AGENT = "005000000000002";
    static final String COMMUNITY = "0DB000000000001";
    static final String COMMUNITY_FEED = "0F9000000000001";
    static final String ACTION = "Case.NewCase";

    final CasesServer server;
    final String case1;
    final String case2;
    final String case3;

    CasesFixture() throws Exception {
        InMemoryKeyStoreProvider.install();
        server = new CasesServer();
        server.addUser(ME, "Ada", "Lovelace");
        server.addUser(AGENT, "Grace", "Hopper");
        server.addCommunity(COMMUNITY, "Support", "https://support.example.com", COMMUNITY_FEED);
        // The last argument is the status filter: null for All Cases, and New for New Cases, whose
        // describe reports Status = 'New'.
        server.addListView("00B000000000001", "AllCases", "All Cases", null);
        server.addListView("00B000000000002", "NewCases", "New Cases", "New");
        server.addQuickAction(ACTION, "New Case");
        server.addField(ACTION, "Subject", "Subject", "string", true);
        // Options are given in the order High, Low, and tests read Low at index 1.
        server.addField(ACTION, "Priority", "Priority", "picklist", false, "High=High", "Low=Low");
        server.setDefaultValue(ACTION, "Origin", "Mobile");
        server.setDefaultValue(ACTION, "Priority", "Low");
        // Case ids are assigned by the server, which is why tests refer to cases only through
        // these fields.
        case1 = server.createCase(ME, fields("Subject", "Printer on fire", "Product__c", "LaserJet"));
        server.addComment(case1, AGENT, "We are on it");
        case2 = server.createCase(ME, fields("Subject", "Password reset"));
        server.addComment(case2, ME, "Any news?");
        case3 = server.createCase(ME, fields("Subject", "New laptop", "Origin", "Web"));
    }

    /**
     * Each call builds a new client. A second client for the same user reads the same cache, while
     * one for another user does not.
     */
    CaseClient client(String userId) {
        return new CaseClient(RuntimeEnvironment.getApplication(), new AuthenticatedUser(userId), server.getBaseUrl());
    }

    /** Takes the device off the network (each test starts online). */
    static void goOffline() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info the device looks disconnected; the server keeps running
        // unless it is stopped.
        shadowOf(manager).setActiveNetworkInfo(null);
    }

    static Map<String, String> fields(String... keysAndValues) {
        Map<String, String> fields = new HashMap<>();
        // Arguments are read as key, value pairs. An odd count throws
        // ArrayIndexOutOfBoundsException on the last key, and a repeated key keeps its last value.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            fields.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return fields;
    }

    /** What an Async delivered: its results, then its error if it failed. */
    static class Outcome<T> {
        /**
         * Both fields are written by the handler and read by the test thread, hence the
         * synchronized list and the volatile error.
         */
        final List<T> results = Collections.synchronizedList(new ArrayList<T>());
        volatile Throwable error;

        T last() {
            // This throws if nothing was delivered.
            return results.get(results.size() - 1);
        }
    }

    static <T> Outcome<T> outcome(Async<T> async) throws InterruptedException {
        final Outcome<T> outcome = new Outcome<>();
        final CountDownLatch done = new CountDownLatch(1);
        // l appends each value it receives, h stores the throwable and releases the latch, and d
        // only releases it. With a count of one, whichever of h or d comes first ends the wait.
        async.q(new Async.Handler<T>() {
            @Override
            public void l(Async<?> sender, T result) {
                outcome.results.add(result);
            }

            @Override
            public void h(Async<?> sender, Throwable error) {
                outcome.error = error;
                done.countDown();
            }

            @Override
            public void d(Async<?> sender) {
                done.countDown();
            }
        });
        // Waits at most 20 seconds, so a missing outcome fails the test instead of hanging it.
        assertTrue("no outcome in time", done.await(20, TimeUnit.SECONDS));
        return outcome;
    }

    /** The results of an Async that must succeed. */
    static <T> List<T> await(Async<T> async) throws InterruptedException {
        Outcome<T> outcome = outcome(async);
        if (outcome.error != null) {
            // Tests that expect a failure call outcome instead of this.
            throw new AssertionError(outcome.error);
        }
        // An empty list means nothing was delivered, as when offline reads find nothing in the
        // cache.
        return outcome.results;
    }
}
