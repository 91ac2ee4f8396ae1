/*
 * Serves as the on-device cache for cases, communities, list views, case layouts and default
 * values. Every getter wraps one operation object in a DatabaseReadJob and runs it with
 * executeAsync. Every setter except setCommunityId wraps one in a DatabaseWriteJob and passes it
 * to submit, so each call returns an Async. The SQL lives in CaseOperation, CommunityOperation,
 * ListViewOperation and CaseLayoutOperation; this class only picks the operation and hands over
 * the request and result. All jobs share the one DatabaseService that Builder sets up, named after
 * the user.
 */
package com.salesforce.android.cases.core.internal.local;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.salesforce.android.cases.core.model.CaseDetailRecord;
import com.salesforce.android.cases.core.model.CaseFeed;
import com.salesforce.android.cases.core.model.CaseLayoutData;
import com.salesforce.android.cases.core.model.CaseListRecord;
import com.salesforce.android.cases.core.model.Community;
import com.salesforce.android.cases.core.model.DefaultValues;
import com.salesforce.android.cases.core.model.ListViewDescribe;
import com.salesforce.android.cases.core.requests.CaseDetailRequest;
import com.salesforce.android.cases.core.requests.CaseFeedRequest;
import com.salesforce.android.cases.core.requests.CaseListRequest;
import com.salesforce.android.cases.core.requests.CommunitiesListRequest;
import com.salesforce.android.cases.core.requests.CommunityIdRequest;
import com.salesforce.android.cases.core.requests.CreateCaseQuickActionRequest;
import com.salesforce.android.cases.core.requests.DefaultValuesRequest;
import com.salesforce.android.cases.core.requests.ListViewDescribeRequest;
import com.salesforce.android.cases.core.requests.ListViewRequest;
import com.salesforce.android.database.DatabaseReadJob;
import com.salesforce.android.database.DatabaseService;
import com.salesforce.android.database.DatabaseWriteJob;
import com.salesforce.android.service.common.http.AuthenticatedUser;
import com.salesforce.android.service.common.utilities.control.Async;
import com.salesforce.android.service.common.utilities.control.BasicAsync;
import com.salesforce.android.service.common.utilities.validation.Arguments;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class CaseDatabase implements LocalRepository {

    @Override
    public Async<List<CaseListRecord>> getCaseListRecords(@NonNull CaseListRequest caseListRequest) {
        // The request is not handed to ReadCaseList, so every call reads the same cached list
        // whatever the request holds.
        return new DatabaseReadJob.Builder<List<CaseListRecord>>()
                .addOperation(new CaseOperation.ReadCaseList())
                .executeAsync(databaseService);
    }

    @Override
    public Async<Void> setCaseListRecords(@NonNull CaseListRequest caseListRequest, @NonNull List<CaseListRecord> result) {
        // The request is not handed to WriteCaseList either; only the records reach the write.
        return new DatabaseWriteJob.Builder()
                .addOperation(new CaseOperation.WriteCaseList(result))
                .submit(databaseService);
    }

    @Override
    public Async<List<Community>> getCommunities() {
        // No key narrows this read; it takes whatever ReadCommunities returns.
        return new DatabaseReadJob.Builder<List<Community>>()
                .addOperation(new CommunityOperation.ReadCommunities())
                .executeAsync(databaseService);
    }

    @Override
    public Async<Void> setCommunities(@NonNull CommunitiesListRequest request, @NonNull List<Community> result) {
        // Only the list reaches WriteCommunities; the request is not passed on.
        return new DatabaseWriteJob.Builder()
                .addOperation(new CommunityOperation.WriteCommunities(result))
                .submit(databaseService);
    }

    @Override
    public Async<String> getCommunityId(@NonNull CommunityIdRequest request) {
        return DatabaseReadJob.newBuilder(String.class).addOperation(new CommunityOperation.GetCommunityId(request)).executeAsync(databaseService);
    }

    @Override
    public Async<Void> setCommunityId(@NonNull CommunityIdRequest request, @NonNull String result) {
        // No write job is built here. The id is not stored, and the returned Async is already
        // complete.
        return BasicAsync.completed();
    }

    @Override
    public Async<CaseDetailRecord> getCaseDetailRecord(@NonNull CaseDetailRequest caseDetailRequest) {
        return DatabaseReadJob.newBuilder(CaseDetailRecord.class).addOperation(new CaseOperation.ReadCaseDetail(caseDetailRequest)).executeAsync(databaseService);
    }

    @Override
    public Async<Void> setCaseDetailRecord(@NonNull CaseDetailRequest caseDetailRequest, @NonNull CaseDetailRecord result) {
        return new DatabaseWriteJob.Builder()
                .addOperation(new CaseOperation.WriteCaseDetail(caseDetailRequest, result))
                .submit(databaseService);
    }

    @Override
    public Async<String> getListViewLabel(@NonNull ListViewRequest listViewRequest) {
        // Label and id are cached through separate read and write operations, each given the same
        // ListViewRequest.
        return DatabaseReadJob.newBuilder(String.class).addOperation(new ListViewOperation.ReadListViewLabel(listViewRequest)).executeAsync(databaseService);
    }

    @Override
    public Async<Void> setListViewLabel(@NonNull ListViewRequest listViewRequest, @NonNull String label) {
        return new DatabaseWriteJob.Builder()
                .addOperation(new ListViewOperation.WriteListViewLabel(listViewRequest, label))
                .submit(databaseService);
    }

    @Override
    public Async<String> getListViewId(@NonNull ListViewRequest listViewRequest) {
        return DatabaseReadJob.newBuilder(String.class).addOperation(new ListViewOperation.ReadListViewId(listViewRequest)).executeAsync(databaseService);
    }

    @Override
    public Async<Void> setListViewId(@NonNull ListViewRequest listViewRequest, @NonNull String caseListNameId) {
        return new DatabaseWriteJob.Builder()
                .addOperation(new ListViewOperation.WriteListViewId(listViewRequest, caseListNameId))
                .submit(databaseService);
    }

    @Override
    public Async<ListViewDescribe> getListViewDescribe(@NonNull ListViewDescribeRequest listViewDescribeRequest) {
        return DatabaseReadJob.newBuilder(ListViewDescribe.class).addOperation(new ListViewOperation.ReadListViewDescribe(listViewDescribeRequest)).executeAsync(databaseService);
    }

    @Override
    public Async<Void> setListViewDescribe(@NonNull ListViewDescribeRequest listViewDescribeRequest, @NonNull ListViewDescribe listViewDescribe) {
        return new DatabaseWriteJob.Builder()
                .addOperation(new ListViewOperation.WriteListViewDescribe(listViewDescribeRequest, listViewDescribe))
                .submit(databaseService);
    }

    @Override
    public Async<Map<String, Boolean>> getFlags() {
        // Flags come from the case hidden-status read, as a map keyed by the primary keys that
        // setFlag writes.
        return new DatabaseReadJob.Builder<Map<String, Boolean>>()
                .addOperation(new CaseOperation.ReadCaseHiddenStatus())
                .executeAsync(databaseService);
    }

    @Override
    public Async<Void> setFlag(@NonNull String primaryKey, boolean flag) {
        return new DatabaseWriteJob.Builder()
                .addOperation(new CaseOperation.WriteCaseHiddenStatus(primaryKey, flag))
                .submit(databaseService);
    }

    @Override
    public Async<Map<String, Date>> getCacheTimestamps() {
        // Timestamps come from the case last-read-date read, keyed by the primary keys that
        // setCacheTimestamp writes.
        return new DatabaseReadJob.Builder<Map<String, Date>>()
                .addOperation(new CaseOperation.ReadCaseLastReadDates())
                .executeAsync(databaseService);
    }

    @Override
    public Async<Void> setCacheTimestamp(@NonNull String primaryKey, @NonNull Date date) {
        return new DatabaseWriteJob.Builder()
                .addOperation(new CaseOperation.WriteCaseLastReadDate(primaryKey, date))
                .submit(databaseService);
    }

    @Override
    public Async<CaseFeed> getCaseFeed(@NonNull CaseFeedRequest caseFeedRequest) {
        return DatabaseReadJob.newBuilder(CaseFeed.class).addOperation(new CaseOperation.ReadCaseFeed(caseFeedRequest)).executeAsync(databaseService);
    }

    @Override
    public Async<Void> setCaseFeed(@NonNull CaseFeedRequest caseFeedRequest, @NonNull CaseFeed caseFeed) {
        return new DatabaseWriteJob.Builder()
                .addOperation(new CaseOperation.WriteCaseFeed(caseFeedRequest, caseFeed))
                .submit(databaseService);
    }

    @Override
    public Async<CaseLayoutData> getCaseLayoutData(@NonNull CreateCaseQuickActionRequest request) {
        // ReadCaseLayout keys on the request's action id and throws NoCachedResultsException when
        // no CaseLayout row matches, so a miss shows up as that exception rather than as null.
        return DatabaseReadJob.newBuilder(CaseLayoutData.class).addOperation(new CaseLayoutOperation.ReadCaseLayout(request)).executeAsync(databaseService);
    }

    @Override
    public Async<Void> setCaseLayoutData(@NonNull CreateCaseQuickActionRequest request, @NonNull CaseLayoutData result) {
        // WriteCaseLayout deletes the action's stored field rows before rewriting them, so a
        // shorter layout leaves no old fields behind.
        return new DatabaseWriteJob.Builder()
                .addOperation(new CaseLayoutOperation.WriteCaseLayout(request, result))
                .submit(databaseService);
    }

    @Override
    public Async<DefaultValues> getDefaultValues(@NonNull DefaultValuesRequest request) {
        // This read keys on the request's record type but looks in the same field table that
        // layouts use. An empty result also throws NoCachedResultsException.
        return DatabaseReadJob.newBuilder(DefaultValues.class).addOperation(new CaseLayoutOperation.ReadCaseLayoutDefaultValues(request)).executeAsync(databaseService);
    }

    @Override
    public Async<Void> setDefaultValues(@NonNull DefaultValuesRequest request, @NonNull DefaultValues result) {
        // Default values are written one name at a time. Names missing from result keep their
        // earlier rows.
        return new DatabaseWriteJob.Builder()
                .addOperation(new CaseLayoutOperation.WriteCaseLayoutDefaultValues(request, result))
                .submit(databaseService);
    }

    /**
     * Clears every cached row.
     */
    public Async<Void> clearCache() {
        return databaseService.prepareDatabase();
    }

    /**
     * Deletes this user's database and its key.
     */
    public Async<Void> removeDatabase() {
        return databaseService.removeCurrentKey();
    }

    /**
     * Set once from the builder, then used by every job here and by clearCache and removeDatabase.
     */
    private final DatabaseService databaseService;


    private CaseDatabase(@NonNull Builder builder) {
        databaseService = builder.databaseService;
    }

    /**
     * Gathers a context and an optional user. build creates a DatabaseService only when none is
     * already on the builder.
     */
    public static class Builder {
        Context context;
        DatabaseService databaseService;
        @Nullable
        AuthenticatedUser authenticatedUser;

        public CaseDatabase build() {
            // The context must be set even when a DatabaseService is already present and will not
            // use it.
            Arguments.checkNotNull(context);

            // With no user the database name is null; otherwise each user id becomes its own
            // database name.
            String userId = authenticatedUser == null ? null : authenticatedUser.getUserId();

            // A service already on the builder is used as is, without the context, user name or
            // CaseDatabaseHelper applied to it.
            if (databaseService == null) {
                databaseService = DatabaseService.builder()
                        .setContext(context)
                        .setName(userId)
                        .setDatabaseHelper(new CaseDatabaseHelper())
                        .build();
            }

            return new CaseDatabase(this);
        }

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setAuthenticatedUser(@Nullable AuthenticatedUser authenticatedUser) {
            this.authenticatedUser = authenticatedUser;
            return this;
        }
    }

}
