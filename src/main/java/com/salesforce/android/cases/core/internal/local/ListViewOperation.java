/*
 * Caches list view data in one ListView table whose rows are filled piecemeal by three writers:
 * the id for a case list name, its label, and its describe (scope and filter condition). Each
 * writer upserts only its own columns. The id and label writers match rows by case_list_name and
 * the describe writer matches by id, so one row can gather all three values over separate calls.
 * The readers mirror the writers: each queries its own column and throws NoCachedResultsException
 * when the value is absent.
 */
package com.salesforce.android.cases.core.internal.local;

import android.content.ContentValues;
import android.database.Cursor;

import com.salesforce.android.cases.core.internal.model.ListViewDescribeModel;
import com.salesforce.android.cases.core.model.ListViewDescribe;
import com.salesforce.android.cases.core.requests.ListViewDescribeRequest;
import com.salesforce.android.cases.core.requests.ListViewRequest;
import com.salesforce.android.database.DatabaseReadJob;
import com.salesforce.android.database.DatabaseStatement;
import com.salesforce.android.database.DatabaseUtil;
import com.salesforce.android.database.DatabaseWriteJob;
import com.salesforce.android.service.common.fetchsave.exceptions.NoCachedResultsException;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Class to house ListView operations (Queries) to save and retrieve information
 * in a local cache Table (ListView).
 */
/* package */ class ListViewOperation {

    /* package */ static void createTable(SQLiteDatabase database) {
        // Only id is required. label, case_list_name, scope and filter_condition stay null until
        // the matching writer runs, and the readers treat those nulls as cache misses.
        database.execSQL("CREATE TABLE IF NOT EXISTS ListView (id TEXT NOT NULL PRIMARY KEY, label TEXT,case_list_name TEXT,scope TEXT,filter_condition TEXT,cached_on TIMESTAMP DEFAULT CURRENT_TIMESTAMP);");
    }

    /* package */ static void dropTable(SQLiteDatabase database) {
        DatabaseUtil.clearTable(database, "ListView");
    }

    /* package */ static class WriteListViewDescribe implements DatabaseWriteJob.Operation {
        private final String listViewId;
        private final ListViewDescribe describe;

        WriteListViewDescribe(ListViewDescribeRequest request, ListViewDescribe describe) {
            // The describe is keyed by the list view id itself, unlike the other operations here,
            // which key on the case list name.
            this.listViewId = request.getListViewId();
            this.describe = describe;
        }

        @Override
        public void apply(SQLiteDatabase database) {
            writeListViewDescribe(database, listViewId, describe);
        }
    }

    /* package */ static class ReadListViewDescribe implements DatabaseReadJob.Operation<ListViewDescribe> {
        private final String listViewId;

        ReadListViewDescribe(ListViewDescribeRequest request) {
            this.listViewId = request.getListViewId();
        }

        @Override
        public ListViewDescribe apply(SQLiteDatabase database) {
            ListViewDescribe listViewDescribe = queryListViewDescribe(database, listViewId);
            // No row for this id, or only the id row that WriteListViewId wrote (no scope and no
            // filter), is a cache miss.
            if (listViewDescribe == null
                    || (listViewDescribe.getScope() == null && listViewDescribe.getFilterCondition() == null)) {
                throw new NoCachedResultsException();
            }
            return listViewDescribe;
        }
    }

    /* package */ static class WriteListViewLabel implements DatabaseWriteJob.Operation {
        private final String caseListName;
        private final String label;

        WriteListViewLabel(ListViewRequest request, String label) {
            // The request's list view id is used as the case list name, the value matched against
            // case_list_name.
            this.caseListName = request.getListViewId();
            this.label = label;
        }

        @Override
        public void apply(SQLiteDatabase database) {
            writeListViewLabel(database, caseListName, label);
        }
    }

    /* package */ static class ReadListViewLabel implements DatabaseReadJob.Operation<String> {
        private final String caseListName;

        ReadListViewLabel(ListViewRequest request) {
            this.caseListName = request.getListViewId();
        }

        @Override
        public String apply(SQLiteDatabase database) {
            String label = queryListViewLabel(database, caseListName);
            // A row created only by WriteListViewId has a null label. For example, after caching
            // id 00B1 for a case list, ReadListViewId succeeds while this read still throws
            // NoCachedResultsException.
            if (label == null || label.isEmpty()) {
                throw new NoCachedResultsException();
            }
            return label;
        }
    }

    /* package */ static class WriteListViewId implements DatabaseWriteJob.Operation {
        private final String caseListName;
        private final String listViewId;

        WriteListViewId(ListViewRequest request, String listViewId) {
            this.caseListName = request.getListViewId();
            this.listViewId = listViewId;
        }

        @Override
        public void apply(SQLiteDatabase database) {
            writeListViewId(database, caseListName, listViewId);
        }
    }

    /* package */ static class ReadListViewId implements DatabaseReadJob.Operation<String> {
        private final String caseListName;

        ReadListViewId(ListViewRequest request) {
            this.caseListName = request.getListViewId();
        }

        @Override
        public String apply(SQLiteDatabase database) {
            String listViewId = queryListViewId(database, caseListName);
            // queryListViewId returns null when no row has this case list name, and an empty id
            // string counts as a miss too.
            if (listViewId == null || listViewId.isEmpty()) {
                throw new NoCachedResultsException();
            }
            return listViewId;
        }
    }

    private static ListViewDescribe readListViewDescribe(Cursor cursor) {
        // Only scope and filter_condition reach the model, so id, label and case_list_name are not
        // read here.
        return new ListViewDescribeModel(DatabaseUtil.getString(
                cursor, "scope"), DatabaseUtil.getString(
                        cursor, "filter_condition"));
    }

    private static ListViewDescribe queryListViewDescribe(SQLiteDatabase database, String listViewId) {
        try (Cursor cursor =
                DatabaseStatement.query(database, "SELECT * FROM ListView WHERE "
                        + DatabaseStatement.placeholderAssignment("id") + ";", listViewId)) {
            // id is the primary key, so at most one row can match, and getCount rules out the
            // empty case before moveToFirst.
            if (cursor.getCount() != 0) {
                cursor.moveToFirst();
                return readListViewDescribe(cursor);
            }
        }
        return null;
    }

    private static String queryListViewId(SQLiteDatabase database, String caseListName) {
        try (Cursor cursor =
                DatabaseStatement.query(database, "SELECT id FROM ListView WHERE "
                        + DatabaseStatement.placeholderAssignment("case_list_name") + ";", caseListName)) {
            // case_list_name is not unique in the schema, so if several rows share it, the first
            // row the cursor yields is returned.
            if (cursor.getCount() != 0) {
                cursor.moveToFirst();
                return DatabaseUtil.getString(cursor, "id");
            }
        }
        return null;
    }

    private static String queryListViewLabel(SQLiteDatabase database, String caseListName) {
        try (Cursor cursor =
                DatabaseStatement.query(database, "SELECT label FROM ListView WHERE "
                        + DatabaseStatement.placeholderAssignment("case_list_name") + ";", caseListName)) {
            if (cursor.getCount() != 0) {
                cursor.moveToFirst();
                return DatabaseUtil.getString(cursor, "label");
            }
        }
        return null;
    }

    private static void writeListViewDescribe(SQLiteDatabase database, String listViewId,
                                              ListViewDescribe describe) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("id", listViewId);
        contentValues.put("scope", describe.getScope());
        contentValues.put("filter_condition", describe.getFilterCondition());
        // Matching on id lets this update the row that WriteListViewId created for the same id,
        // filling in scope and filter_condition beside its case_list_name.
        DatabaseStatement.insertOrUpdate(database, "ListView", contentValues,
                DatabaseStatement.placeholderAssignment("id"), listViewId);
    }

    private static void writeListViewId(SQLiteDatabase database, String caseListName, String listViewId) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("id", listViewId);
        contentValues.put("case_list_name", caseListName);
        // Matching on case_list_name means that a new id for a known case list name replaces the
        // stored id in place instead of adding a row.
        DatabaseStatement.insertOrUpdate(database, "ListView", contentValues,
                DatabaseStatement.placeholderAssignment("case_list_name"), caseListName);
    }

    private static void writeListViewLabel(SQLiteDatabase database, String caseListName, String label) {
        ContentValues contentValues = new ContentValues();
        // No id is supplied and the id column is NOT NULL, so storing a label relies on a row for
        // this case list name already existing, such as the one WriteListViewId creates.
        contentValues.put("label", label);
        contentValues.put("case_list_name", caseListName);
        DatabaseStatement.insertOrUpdate(database, "ListView", contentValues,
                DatabaseStatement.placeholderAssignment("case_list_name"), caseListName);
    }
}
