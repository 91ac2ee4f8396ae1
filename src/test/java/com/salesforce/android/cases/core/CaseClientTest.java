/*
 * Runs each CaseClient call end to end against a CasesServer seeded by CasesFixture, blocking on
 * await until the returned Async finishes and keeping every result it delivered. Each test gets a
 * fresh fixture and a client for user ME in setUp, and tearDown stops that server, so cases
 * created or changed in one test never reach another. Most list checks go through caseList, which
 * keeps only the last delivered list, because a call with a warm cache delivers the cached list
 * before the server's. Offline checks rely on an earlier online call having filled the cache.
 */
package com.salesforce.android.cases.core;

import static com.salesforce.android.cases.core.CasesFixture.ACTION;
import static com.salesforce.android.cases.core.CasesFixture.AGENT;
import static com.salesforce.android.cases.core.CasesFixture.COMMUNITY;
import static com.salesforce.android.cases.core.CasesFixture.COMMUNITY_FEED;
import static com.salesforce.android.cases.core.CasesFixture.ME;
import static com.salesforce.android.cases.core.CasesFixture.await;
import static com.salesforce.android.cases.core.CasesFixture.fields;
import static com.salesforce.android.cases.core.CasesFixture.goOffline;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.salesforce.android.cases.core.model.CaseDetailRecord;
import com.salesforce.android.cases.core.model.CaseFeed;
import com.salesforce.android.cases.core.model.CaseField;
import com.salesforce.android.cases.core.model.CaseFieldType;
import com.salesforce.android.cases.core.model.CaseLayoutData;
import com.salesforce.android.cases.core.model.CaseListRecord;
import com.salesforce.android.cases.core.model.CommentPost;
import com.salesforce.android.cases.core.model.Community;
import com.salesforce.android.cases.core.model.CompleteCaseFeed;
import com.salesforce.android.cases.core.model.CreateCaseRecord;
import com.salesforce.android.cases.core.model.CreateCaseRecordResult;
import com.salesforce.android.cases.core.model.ListViewDescribe;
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

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each job from its request through CaseClient and OperationFactory to the stand-in service.
 */
@RunWith(RobolectricTestRunner.class)
public class CaseClientTest {
    private CasesFixture fixture;
    private CaseClient client;

    @Before
    public void setUp() throws Exception {
        // A new fixture per test creates a new server with new case ids, so the fixture fields
        // must be used instead of literal ids.
        fixture = new CasesFixture();
        client = fixture.client(ME);
    }

    @After
    public void tearDown() {
        // Each setUp starts its own CasesServer, so each test has to stop the one it started.
        fixture.server.stop();
    }

    /**
     * Fetches the AllCases list view and indexes its newest delivery by case id. With a warm cache
     * the first delivery is the cached list and the last is the server's. If nothing at all was
     * delivered, get(size - 1) throws, so callers need the server or a filled cache.
     */
    private Map<String, CaseListRecord> caseList() throws InterruptedException {
        List<List<CaseListRecord>> results = await(client.getCaseList(CaseListRequest.forFilter("00B000000000001")));
        Map<String, CaseListRecord> byId = new HashMap<>();
        for (CaseListRecord record : results.get(results.size() - 1)) {
            byId.put(record.getId(), record);
        }
        return byId;
    }

    @Test
    public void c1_caseListMarksCasesWithNewsFromOthersUnread() throws Exception {
        Map<String, CaseListRecord> list = caseList();

        assertEquals(3, list.size());
        // Case 1's only comment is by AGENT, while case 2's comment is ME's own and case 3 has
        // none.
        CaseListRecord first = list.get(fixture.case1);
        assertEquals("Printer on fire", first.getSubject());
        // The feed record is case 1's latest comment, whose name is expected to equal AGENT's id.
        assertEquals(AGENT, first.getFeedRecord().getName());
        // Only case 1 is marked selected: it is the one case whose latest comment came from
        // someone other than ME.
        assertTrue(first.isSelected());
        assertFalse(list.get(fixture.case2).isSelected());
        assertFalse(list.get(fixture.case3).isSelected());
    }

    @Test
    public void c2_hiddenCaseIsMarkedInTheListUntilUnhidden() throws Exception {
        caseList();
        // Case 2 is not unread, so hiding it sets the hidden mark; hiding an unread case instead
        // clears its unread state, as CaseRulesTest shows.
        await(client.setCaseHidden(SetCaseHiddenRequest.forCase(fixture.case2, true)));
        assertTrue(caseList().get(fixture.case2).isHidden());

        // Hiding is undone by the same request with false, and the next list shows the mark gone.
        await(client.setCaseHidden(SetCaseHiddenRequest.forCase(fixture.case2, false)));
        assertFalse(caseList().get(fixture.case2).isHidden());
    }

    @Test
    public void c3_caseReadAtItsLatestCommentIsNoLongerUnread() throws Exception {
        CaseListRecord first = caseList().get(fixture.case1);

        // The read date is taken from the list's feed record, so it is exactly the created date of
        // case 1's latest comment, which is enough to clear the unread mark.
        await(client.setCaseLastReadDate(
                SetCaseLastReadDateRequest.forCase(fixture.case1, first.getFeedRecord().getCreatedDate())));

        assertFalse(caseList().get(fixture.case1).isSelected());
    }

    @Test
    public void c4_caseDetailWithCustomFields() throws Exception {
        // The builder is used with no options beyond the case id, and the single delivery holds
        // the detail.
        CaseDetailRecord detail = await(client.getCaseDetail(
                new CaseDetailRequest.CaseDetailRequestBuilder(fixture.case1).build())).get(0);

        assertEquals("Printer on fire", detail.getSubject());
        assertEquals("New", detail.getStatus());
        assertEquals(ME, detail.getOwnerId());
        // Product__c is a custom field and comes back in getFields as a string.
        assertEquals("LaserJet", detail.getFields().get("Product__c"));

        // A second case checks numeric custom fields. 12345678901234567 is above 2^53, beyond
        // which a double cannot hold every integer, so the string must keep all 17 digits to pass.
        Map<String, Object> numbers = new HashMap<>();
        numbers.put("Count__c", 5);
        numbers.put("Serial__c", 12345678901234567L);
        Map<String, String> fields = await(client.getCaseDetail(new CaseDetailRequest.CaseDetailRequestBuilder(
                fixture.server.createCase(ME, numbers)).build())).get(0).getFields();
        assertEquals("5", fields.get("Count__c"));
        assertEquals("12345678901234567", fields.get("Serial__c"));
    }

    @Test
    public void c5_completeCaseFeedGathersItsParts() throws Exception {
        // Only the last delivered result is checked, because it is the one expected to carry every
        // part: community id, detail, feed, default values and layout.
        List<CompleteCaseFeed> results = await(client.getCompleteCaseFeed(
                new CompleteCaseFeedRequest.CompleteCaseFeedRequestBuilder(fixture.case1, ACTION, COMMUNITY_FEED).build()));

        CompleteCaseFeed feed = results.get(results.size() - 1);
        assertEquals(COMMUNITY, feed.getCommunityId());
        assertEquals("Printer on fire", feed.getCaseDetail().getSubject());
        assertEquals("We are on it", feed.getCaseFeed().getElements().get(0).getBody().getText());
        // The Priority default Low and the label New Case come from the values the fixture set for
        // ACTION.
        assertEquals("Low", feed.getDefaultValues().getValues().get("Priority"));
        assertEquals("New Case", feed.getCaseLayoutData().getLabel());
    }

    @Test
    public void c6_caseFeedOfACaseInACommunity() throws Exception {
        // A feed request takes the case id first and the community id second; CaseRulesTest swaps
        // them to provoke a 404.
        CaseFeed feed = await(client.getCaseFeed(
                new CaseFeedRequest.CaseFeedRequestBuilder(fixture.case1, COMMUNITY).build())).get(0);

        assertEquals("Printer on fire", feed.getName());
        assertEquals(1, feed.getElements().size());
        // The one element is AGENT's comment, and its actor's first name comes from the user AGENT
        // was added as.
        assertEquals("Grace", feed.getElements().get(0).getActor().getFirstName());
    }

    @Test
    public void c7_postedCommentComesBackInTheFeed() throws Exception {
        // The comment is posted to case 1, and the single delivery is the created post.
        CommentPost post = await(client.postComment(
                new CommentPostRequest.CommentPostRequestBuilder("Still smoking", fixture.case1, fixture.case1).build())).get(0);
        assertEquals("Still smoking", post.getText());

        CaseFeed feed = await(client.getCaseFeed(
                new CaseFeedRequest.CaseFeedRequestBuilder(fixture.case1, COMMUNITY).build())).get(0);
        // The new post is at index 0, ahead of AGENT's older comment, so the feed lists the newest
        // element first, with ME as its actor.
        assertEquals(post.getId(), feed.getElements().get(0).getId());
        assertEquals(ME, feed.getElements().get(0).getActor().getId());
    }

    @Test
    public void c8_communities() throws Exception {
        List<Community> communities = await(client.getCommunitiesList(
                new CommunitiesListRequest.CommunitiesListRequestBuilder().build())).get(0);

        // The fixture adds exactly one community.
        assertEquals(1, communities.size());
        assertEquals("https://support.example.com", communities.get(0).getSiteUrl());
    }

    @Test
    public void c9_communityIdByName() throws Exception {
        // The same community id is found by the community's name and by its site URL.
        assertEquals(COMMUNITY, await(client.getCommunityId(
                new CommunityIdRequest.CommunityIdRequestBuilder("Support").build())).get(0));
        assertEquals(COMMUNITY, await(client.getCommunityId(
                new CommunityIdRequest.CommunityIdRequestBuilder("https://support.example.com").build())).get(0));
    }

    @Test
    public void c10_listViewIdThenLabelByName() throws Exception {
        // NewCases is a list view's API name: it resolves to id ...002 and to the label New Cases,
        // both set in CasesFixture.
        assertEquals("00B000000000002", await(client.getListViewId(ListViewRequest.forListView("NewCases"))).get(0));
        assertEquals("New Cases", await(client.getListViewLabel(ListViewRequest.forListView("NewCases"))).get(0));
    }

    @Test
    public void c11_listViewDescribe() throws Exception {
        ListViewDescribe describe = await(client.getListViewDescribe(
                ListViewDescribeRequest.forListView("00B000000000002"))).get(0);

        // The filter condition is built from the New status the fixture gave this list view.
        assertEquals("Status = 'New'", describe.getFilterCondition());

        // a list view whose id alone is cached has no cached describe
        await(client.getListViewId(ListViewRequest.forListView("AllCases")));
        // Once offline, only the cache can answer.
        goOffline();
        // The result is an empty list, not an error, because await would have thrown on an error.
        assertTrue(await(client.getListViewDescribe(ListViewDescribeRequest.forListView("00B000000000001"))).isEmpty());
    }

    @Test
    public void c12_createCaseLayout() throws Exception {
        // The layout lists the fields added for ACTION, in the order they were added.
        CaseLayoutData layout = await(client.getCreateCaseLayoutData(CreateCaseQuickActionRequest.forAction(ACTION))).get(0);

        assertEquals(2, layout.getFields().size());
        // Subject comes first and is the required field.
        assertTrue(layout.getFields().get(0).isRequired());
        CaseField priority = layout.getFields().get(1);
        assertEquals(CaseFieldType.PICK_LIST, priority.getType());
        // Index 1 is Low because the options keep the order High, Low in which addField received
        // them.
        assertEquals("Low", priority.getPickListOptions().get(1).getValue());
    }

    @Test
    public void c13_defaultValues() throws Exception {
        // An integer default is added here to check that it comes back as the string "3".
        fixture.server.setDefaultValue(ACTION, "Quantity", 3);
        Map<String, String> values = await(client.getDefaultValues(DefaultValuesRequest.forRecordType(ACTION))).get(0).getValues();

        assertEquals("Mobile", values.get("Origin"));
        // No key named attributes may appear among the default values.
        assertFalse(values.containsKey("attributes"));
        assertEquals("3", values.get("Quantity"));
    }

    @Test
    public void c14_createdCaseAppearsInTheListAndDetail() throws Exception {
        // The new record carries Subject and Priority, and its returned id is then looked up in
        // both the list and the detail.
        CreateCaseRecordResult result = await(client.createCaseRecord(new CreateCaseRecordRequest.NewCaseRecordRequestBuilder(
                null, new CreateCaseRecord(fields("Subject", "Broken screen", "Priority", "High"))).build())).get(0);
        assertTrue(result.isSuccess());

        // caseList fetches again, and its newest delivery must already hold the created case.
        assertEquals("Broken screen", caseList().get(result.getId()).getSubject());
        assertEquals("High", await(client.getCaseDetail(
                new CaseDetailRequest.CaseDetailRequestBuilder(result.getId()).build())).get(0).getPriority());
    }

    @Test
    public void c15_cacheIsPerUserAndGoneAfterClearCacheAndLogOut() throws Exception {
        // The first online list fills ME's cache and creates its database; the names are recorded
        // before going offline.
        caseList();
        String[] files = RuntimeEnvironment.getApplication().databaseList();
        goOffline();
        // Offline, ME still gets all three cases from the cache, while a client for AGENT gets no
        // delivery at all, because the cache is kept per user.
        assertEquals(3, caseList().size());
        assertEquals(0, await(fixture.client(AGENT).getCaseList(CaseListRequest.forFilter("00B000000000001"))).size());

        await(client.clearCache());
        // After clearCache, ME's offline list delivers nothing either.
        assertEquals(0, await(client.getCaseList(CaseListRequest.forFilter("00B000000000001"))).size());

        await(client.logOut());
        // Logging out must remove the database seen earlier. files[0] assumes the first list call
        // created at least one database.
        assertFalse(java.util.Arrays.asList(RuntimeEnvironment.getApplication().databaseList()).contains(files[0]));
    }
}
