/*
 * Runs every cases-core request once against a local CasesServer and prints what comes back. The
 * server is first given two users, a community, a list view and a create-case form with two
 * fields. It also gets one case owned by the customer, with a comment from the other user, and the
 * client then runs as that customer. Each request goes through show, which blocks until the job
 * completes or fails, so the calls run strictly in order and later calls can use earlier results.
 * describe turns each result into a short printable line.
 */
package example;

import com.salesforce.android.cases.core.CaseClient;
import com.salesforce.android.cases.core.model.CaseFeed;
import com.salesforce.android.cases.core.model.CaseField;
import com.salesforce.android.cases.core.model.CaseLayoutData;
import com.salesforce.android.cases.core.model.CaseListRecord;
import com.salesforce.android.cases.core.model.CompleteCaseFeed;
import com.salesforce.android.cases.core.model.CreateCaseRecord;
import com.salesforce.android.cases.core.model.Element;
import com.salesforce.android.cases.core.requests.CaseDetailRequest;
import com.salesforce.android.cases.core.requests.CaseFeedRequest;
import com.salesforce.android.cases.core.requests.CaseListRequest;
import com.salesforce.android.cases.core.requests.CommentPostRequest;
import com.salesforce.android.cases.core.requests.CommunitiesListRequest;
import com.salesforce.android.cases.core.requests.CommunityIdRequest;
import com.salesforce.android.cases.core.requests.CompleteCaseFeedRequest;
import com.salesforce.android.cases.core.requests.CreateCaseQuickActionRequest;
import com.salesforce.android.cases.core.requests.CreateCaseRecordRequest;
import com.salesforce.android.cases.core.requests.DefaultValuesRequest;
import com.salesforce.android.cases.core.requests.ListViewDescribeRequest;
import com.salesforce.android.cases.core.requests.ListViewRequest;
import com.salesforce.android.cases.core.requests.SetCaseHiddenRequest;
import com.salesforce.android.cases.core.requests.SetCaseLastReadDateRequest;
import com.salesforce.android.service.common.http.AuthenticatedUser;
import com.salesforce.android.service.common.utilities.control.Async;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubs.keystore.InMemoryKeyStoreProvider;
import stubs.server.CasesServer;

/**
 * The cases core against the stand-in case service: a customer's cases, one case's screen data,
 * a comment, a new case from the create-case form, then clear cache and log out.
 * Run: mvn -B -q test -Dtest=CasesExample
 */
@RunWith(RobolectricTestRunner.class)
public class CasesExample {
    /**
     * The customer's user id: the client authenticates as this user, and the seeded case belongs
     * to it.
     */
    private static final String ME = "005000000000001";

    @Test
    public void run() throws Exception {
        // The in-memory key store is installed before the client is created.
        InMemoryKeyStoreProvider.install();
        CasesServer server = new CasesServer();
        server.addUser(ME, "Ada", "Lovelace");
        server.addUser("005000000000002", "Grace", "Hopper");
        server.addCommunity("0DB000000000001", "Support", "https://support.example.com", "0F9000000000001");
        server.addListView("00B000000000001", "MyCases", "My Cases", null);
        server.addQuickAction("Case.NewCase", "New Case");
        server.addField("Case.NewCase", "Subject", "Subject", "string", true);
        // A picklist field that is not required and has two options.
        server.addField("Case.NewCase", "Priority", "Priority", "picklist", false, "High=High", "Low=Low");
        server.setDefaultValue("Case.NewCase", "Priority", "Low");
        Map<String, String> printerCase = new HashMap<>();
        printerCase.put("Subject", "Printer on fire");
        printerCase.put("Product__c", "LaserJet 4");
        // createCase returns the new case's id, which every later per-case request uses.
        String printer = server.createCase(ME, printerCase);
        server.addComment(printer, "005000000000002", "We are on it");

        CaseClient cases = new CaseClient(RuntimeEnvironment.getApplication(), new AuthenticatedUser(ME), server.getBaseUrl());

        // The list view id found by name becomes the filter of every case-list call below.
        String listView = show("C10 list view id", cases.getListViewId(ListViewRequest.forListView("MyCases")));
        show("C10 list view label", cases.getListViewLabel(ListViewRequest.forListView("MyCases")));
        show("C11 list view describe", cases.getListViewDescribe(ListViewDescribeRequest.forListView(listView)));
        show("C1 case list", cases.getCaseList(CaseListRequest.forFilter(listView)));
        show("C3 mark read", cases.setCaseLastReadDate(SetCaseLastReadDateRequest.forCase(printer, new Date())));
        show("C2 hide", cases.setCaseHidden(SetCaseHiddenRequest.forCase(printer, true)));
        // Listed again after marking the case read and hiding it, so both changes appear in the
        // output.
        show("C1 case list again", cases.getCaseList(CaseListRequest.forFilter(listView)));
        show("C8 communities", cases.getCommunitiesList(new CommunitiesListRequest.CommunitiesListRequestBuilder().build()));
        show("C9 community id of 'Support'", cases.getCommunityId(new CommunityIdRequest.CommunityIdRequestBuilder("Support").build()));
        show("C4 case detail", cases.getCaseDetail(new CaseDetailRequest.CaseDetailRequestBuilder(printer).build()));
        // An id the server never created, so the output shows how the client reports a missing
        // case.
        show("C4 case detail of a case that isn't there", cases.getCaseDetail(
                new CaseDetailRequest.CaseDetailRequestBuilder("500999999999999").build()));
        show("C7 post a comment", cases.postComment(
                new CommentPostRequest.CommentPostRequestBuilder("Still smoking", printer, printer).build()));
        show("C6 case feed", cases.getCaseFeed(new CaseFeedRequest.CaseFeedRequestBuilder(printer, "0DB000000000001").build()));
        show("C5 complete case feed", cases.getCompleteCaseFeed(
                new CompleteCaseFeedRequest.CompleteCaseFeedRequestBuilder(printer, "Case.NewCase", "0F9000000000001").build()));
        show("C12 create-case form", cases.getCreateCaseLayoutData(CreateCaseQuickActionRequest.forAction("Case.NewCase")));
        show("C13 default values", cases.getDefaultValues(DefaultValuesRequest.forRecordType("Case.NewCase")));
        Map<String, String> form = new HashMap<>();
        form.put("Subject", "Broken screen");
        form.put("Priority", "High");
        show("C14 create a case", cases.createCaseRecord(
                new CreateCaseRecordRequest.NewCaseRecordRequestBuilder(null, new CreateCaseRecord(form)).build()));
        // Listed a third time, after the new case has been created.
        show("C1 case list with the new case", cases.getCaseList(CaseListRequest.forFilter(listView)));
        show("C15 clear cache", cases.clearCache());
        show("C15 log out", cases.logOut());
        server.stop();
    }

    /** Prints each result of a job, or its error, and returns the last result. */
    private static <T> T show(final String job, Async<T> async) throws InterruptedException {
        // A count of one, released by the error callback or the done callback, whichever runs
        // first.
        final CountDownLatch done = new CountDownLatch(1);
        // A one-slot array, so the anonymous handler can store the latest result.
        final Object[] last = new Object[1];
        async.q(new Async.Handler<T>() {
            @Override
            public void l(Async<?> sender, T result) {
                // l can fire more than once; each call overwrites the slot, so only the last
                // result is returned.
                last[0] = result;
                System.out.println(job + ": " + describe(result));
            }

            @Override
            public void h(Async<?> sender, Throwable error) {
                System.out.println(job + " failed: " + error);
                done.countDown();
            }

            @Override
            public void d(Async<?> sender) {
                System.out.println(job + ": done");
                done.countDown();
            }
        });
        // Waits at most 20 seconds and does not check whether the wait timed out. After a failure
        // or a timeout the return value is whatever result arrived last, or null if none did.
        done.await(20, TimeUnit.SECONDS);
        @SuppressWarnings("unchecked") T result = (T) last[0];
        return result;
    }

    private static String describe(Object result) {
        // Iterables are checked first, so any list is printed item by item, each item on its own
        // indented line, through this same method.
        if (result instanceof Iterable) {
            StringBuilder out = new StringBuilder();
            for (Object item : (Iterable<?>) result) {
                out.append("\n    ").append(describe(item));
            }
            return out.toString();
        }
        if (result instanceof CaseFeed) {
            // A feed is printed as its list of elements.
            return describe(((CaseFeed) result).getElements());
        }
        if (result instanceof CaseLayoutData) {
            return "'" + ((CaseLayoutData) result).getLabel() + "'" + describe(((CaseLayoutData) result).getFields());
        }
        if (result instanceof CaseListRecord) {
            CaseListRecord c = (CaseListRecord) result;
            return c.getId() + " '" + c.getSubject() + "' unread=" + c.isSelected() + " hidden=" + c.isHidden();
        }
        if (result instanceof Element) {
            Element e = (Element) result;
            return e.getActor().getFirstName() + ": " + e.getBody().getText();
        }
        if (result instanceof CaseField) {
            CaseField f = (CaseField) result;
            // For example, a required string field named Subject prints as Subject (string,
            // required).
            return f.getName() + " (" + f.getType() + (f.isRequired() ? ", required" : "") + ")";
        }
        if (result instanceof CompleteCaseFeed) {
            CompleteCaseFeed f = (CompleteCaseFeed) result;
            return "community " + f.getCommunityId() + ", '" + f.getCaseDetail().getSubject() + "', "
                    + f.getCaseFeed().getElements().size() + " feed elements, form '" + f.getCaseLayoutData().getLabel()
                    + "', defaults " + f.getDefaultValues().getValues();
        }
        // Any other result, null included, is printed as JSON by a default Gson.
        return new com.google.gson.GsonBuilder().create().toJson(result);
    }
}
