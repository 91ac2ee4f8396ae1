package com.salesforce.android.cases.core;

import static com.salesforce.android.cases.core.CasesFixture.COMMUNITY;
import static com.salesforce.android.cases.core.CasesFixture.ME;
import static com.salesforce.android.cases.core.CasesFixture.await;
import static com.salesforce.android.cases.core.CasesFixture.fields;
import static com.salesforce.android.cases.core.CasesFixture.goOffline;
import static com.salesforce.android.cases.core.CasesFixture.outcome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.salesforce.android.cases.core.model.Actor;
import com.salesforce.android.cases.core.model.CaseDetailRecord;
import com.salesforce.android.cases.core.model.CaseFeed;
import com.salesforce.android.cases.core.model.CaseListRecord;
import com.salesforce.android.cases.core.model.Element;
import com.salesforce.android.cases.core.requests.CaseDetailRequest;
import com.salesforce.android.cases.core.requests.CaseFeedRequest;
import com.salesforce.android.cases.core.requests.CaseListRequest;
import com.salesforce.android.cases.core.requests.SetCaseHiddenRequest;
import com.salesforce.android.service.common.http.ResponseException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The rules the case jobs rest on: unread and hidden marks, cache-then-network delivery, offline
 * cache only, server errors, and what the cache gives back.
 */
@RunWith(RobolectricTestRunner.class)
public class CaseRulesTest {
    private static final String ALL = "00B000000000001";
    private CasesFixture fixture;
    private CaseClient client;

    @Before
    public void setUp() throws Exception {
        fixture = new CasesFixture();
        client = fixture.client(ME);
    }

    @After
    public void tearDown() {
        fixture.server.stop();
    }

    private static List<String> rows(List<CaseListRecord> records) {
        List<String> rows = new ArrayList<>();
        for (CaseListRecord r : records) {
            rows.add(r.getId() + "|" + r.getSubject() + "|" + r.getOrigin() + "|" + r.getLastModifiedDate() + "|"
                    + r.getClosedDate() + "|" + r.isSelected() + "|" + r.isHidden() + "|" + r.getFeedRecord().getId()
                    + "|" + r.getFeedRecord().getName() + "|" + r.getFeedRecord().getCreatedDate());
        }
        return rows;
    }

    private static CaseFeedRequest cachedFeed(String caseId) {
        return new CaseFeedRequest.CaseFeedRequestBuilder(caseId, COMMUNITY).a(true).d(true).f(true).build();
    }

    @Test
    public void hidingAnUnreadCaseClearsTheFlagInsteadOfHiding() throws Exception {
        await(client.getCaseList(CaseListRequest.forFilter(ALL)));
        await(client.setCaseHidden(SetCaseHiddenRequest.forCase(fixture.case1, true)));

        List<List<CaseListRecord>> lists = await(client.getCaseList(CaseListRequest.forFilter(ALL)));
        for (CaseListRecord record : lists.get(lists.size() - 1)) {
            assertFalse(record.isHidden());
        }
    }

    @Test
    public void cachedListComesFirstThenTheServersNewerOne() throws Exception {
        await(client.getCaseList(CaseListRequest.forFilter(ALL)));
        fixture.server.createCase(ME, fields("Subject", "Keyboard missing keys"));

        List<List<CaseListRecord>> lists = await(client.getCaseList(CaseListRequest.forFilter(ALL)));

        assertEquals(2, lists.size());
        assertEquals(3, lists.get(0).size());
        assertEquals(4, lists.get(1).size());
    }

    @Test
    public void cachedCaseListSurvivesARestartWithEveryField() throws Exception {
        List<List<CaseListRecord>> online = await(client.getCaseList(CaseListRequest.forFilter(ALL)));
        fixture.server.stop();
        goOffline();

        List<List<CaseListRecord>> offline = await(fixture.client(ME).getCaseList(CaseListRequest.forFilter(ALL)));

        assertEquals(1, offline.size());
        assertEquals(rows(online.get(online.size() - 1)), rows(offline.get(0)));
    }

    @Test
    public void offlineDeliversOnlyTheCacheAndNothingForAnUncachedCase() throws Exception {
        await(client.getCaseDetail(new CaseDetailRequest.CaseDetailRequestBuilder(fixture.case1).a(true).d(true).f(true).build()));
        fixture.server.stop();
        goOffline();

        List<CaseDetailRecord> cached = await(client.getCaseDetail(
                new CaseDetailRequest.CaseDetailRequestBuilder(fixture.case1).build()));
        assertEquals("Printer on fire", cached.get(0).getSubject());
        assertEquals("LaserJet", cached.get(0).getFields().get("Product__c"));
        assertTrue(await(client.getCaseDetail(new CaseDetailRequest.CaseDetailRequestBuilder(fixture.case2).build())).isEmpty());
    }

    @Test
    public void cachedFeedsAreKeptPerCaseWithTheirOwnElementAndActorIds() throws Exception {
        CaseFeed online = await(client.getCaseFeed(cachedFeed(fixture.case1))).get(0);
        await(client.getCaseFeed(cachedFeed(fixture.case2)));
        goOffline();

        CaseFeed first = await(client.getCaseFeed(cachedFeed(fixture.case1))).get(0);
        CaseFeed second = await(client.getCaseFeed(cachedFeed(fixture.case2))).get(0);

        assertEquals("Any news?", second.getElements().get(0).getBody().getText());
        Element element = first.getElements().get(0);
        Element expected = online.getElements().get(0);
        assertEquals(1, first.getElements().size());
        assertEquals(expected.getId(), element.getId());
        assertEquals(expected.getType(), element.getType());
        assertEquals(expected.getElementUrl(), element.getElementUrl());
        assertEquals(expected.getCreatedDate(), element.getCreatedDate());
        Actor actor = element.getActor();
        assertEquals(expected.getActor(), actor);
        assertEquals(expected.getActor().getPhoto().getUrl(), actor.getPhoto().getUrl());
        assertEquals(online.getName(), first.getName());
    }

    @Test
    public void serverErrorsAreDeliveredThroughTheAsync() throws Exception {
        CasesFixture.Outcome<CaseDetailRecord> missing = outcome(client.getCaseDetail(
                new CaseDetailRequest.CaseDetailRequestBuilder("500999999999999").build()));
        CasesFixture.Outcome<CaseFeed> wrongCommunity = outcome(client.getCaseFeed(
                new CaseFeedRequest.CaseFeedRequestBuilder(COMMUNITY, fixture.case1).build()));

        assertEquals(404, ((ResponseException) missing.error).getCode());
        assertEquals(404, ((ResponseException) wrongCommunity.error).getCode());
    }

    @Test
    public void unreachableServiceIsReportedOffline() throws Exception {
        fixture.server.stop();

        Throwable error = outcome(client.getCaseDetail(
                new CaseDetailRequest.CaseDetailRequestBuilder(fixture.case1).build())).error;

        assertEquals("Cannot Get Case Detail, Offline", error.getMessage());
    }
}
