/*
 * Caches communities in a Community table that maps each id to its site URL, with static helpers
 * to create and clear the table. Database read and write jobs run the nested operation classes,
 * which go through private query and write helpers that turn cursor rows into CommunityModel
 * instances. Looking up an id by site URL throws NoCachedResultsException when nothing matches,
 * while reading every community just returns what is stored.
 */
package com.salesforce.android.cases.core.internal.local;

import android.content.ContentValues;
import android.database.Cursor;

import com.salesforce.android.cases.core.internal.model.CommunityModel;
import com.salesforce.android.cases.core.model.Community;
import com.salesforce.android.cases.core.requests.CommunityIdRequest;
import com.salesforce.android.database.DatabaseReadJob;
import com.salesforce.android.database.DatabaseStatement;
import com.salesforce.android.database.DatabaseUtil;
import com.salesforce.android.database.DatabaseWriteJob;
import com.salesforce.android.service.common.fetchsave.exceptions.NoCachedResultsException;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Class to house Community operations (Queries) to save and retrieve information
 * in a local cache Table (Community).
 */
/* package */ class CommunityOperation {

    /* package */ static void createTable(SQLiteDatabase database) {
        // The id primary key lets a community id appear only once, but site_url has no uniqueness
        // constraint. cached_on is filled by SQLite at insert time because writeCommunity never
        // supplies it.
        database.execSQL("CREATE TABLE IF NOT EXISTS Community (id TEXT NOT NULL PRIMARY KEY, site_url TEXT NOT NULL,cached_on TIMESTAMP DEFAULT CURRENT_TIMESTAMP)");
    }

    /* package */ static void dropTable(SQLiteDatabase database) {
        DatabaseUtil.clearTable(database, "Community");
    }

    /* package */ static class WriteCommunities implements DatabaseWriteJob.Operation {
        /**
         * Iterated in order on apply, so an empty list writes nothing.
         */
        private final List<Community> communities;

        WriteCommunities(List<Community> communities) {
            this.communities = communities;
        }

        @Override
        public void apply(SQLiteDatabase database) {
            for (Community community : communities) {
                writeCommunity(database, community);
            }
        }
    }

    /* package */ static class GetCommunityId implements DatabaseReadJob.Operation<String> {
        private final String siteUrl;

        GetCommunityId(CommunityIdRequest request) {
            // The value that getCommunityId returns on the request is the site URL matched against
            // the site_url column.
            this.siteUrl = request.getCommunityId();
        }

        @Override
        public String apply(SQLiteDatabase database) {
            String communityId = queryCommunityId(database, siteUrl);
            // queryCommunityId returns an empty string when no row matches, so this check is what
            // turns an unknown site URL into NoCachedResultsException. A null is treated the same
            // way.
            if (communityId == null || communityId.isEmpty()) {
                throw new NoCachedResultsException();
            }
            return communityId;
        }
    }

    /* package */ static class ReadCommunities implements DatabaseReadJob.Operation<List<Community>> {
        @Override
        public List<Community> apply(SQLiteDatabase database) {
            // Unlike the id lookup, an empty table yields an empty list instead of a cache-miss
            // exception.
            return queryCommunities(database);
        }
    }

    private static Community readCommunity(Cursor cursor) {
        return new CommunityModel(
                DatabaseUtil.getString(cursor, "id"),
                DatabaseUtil.getString(cursor, "site_url"));
    }

    private static List<Community> queryCommunities(SQLiteDatabase database) {
        List<Community> communities = new ArrayList<>();
        try (Cursor cursor = DatabaseStatement.query(database, "SELECT * FROM Community;")) {
            while (cursor.moveToNext()) {
                communities.add(readCommunity(cursor));
            }
        }
        return communities;
    }

    private static String queryCommunityId(SQLiteDatabase database, String siteUrl) {
        try (Cursor cursor =
                DatabaseStatement.query(database, "SELECT id FROM Community WHERE site_url=?;", siteUrl)) {
            // site_url is not unique, so if several rows share it, only the first row the cursor
            // returns is used.
            if (cursor.moveToFirst()) {
                return DatabaseUtil.getString(cursor, "id");
            }
        }
        return "";
    }

    private static void writeCommunity(SQLiteDatabase database, Community community) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("id", community.getId());
        contentValues.put("site_url", community.getSiteUrl());
        // The community id is also the value matched by the placeholder assignment, so writing an
        // id that is already cached updates that row's site URL rather than adding a second row.
        DatabaseStatement.insertOrUpdate(database, "Community", contentValues,
                DatabaseStatement.placeholderAssignment("id"), community.getId());
    }
}
