/*
 * Stores and loads cached case layouts and default values in three SQLite tables: CaseLayout holds
 * one row per quick action, CaseLayoutField holds fields keyed by action and field name, and
 * CaseLayoutPickListOption holds options keyed the same way. The four nested operation classes are
 * what CaseDatabase runs inside read and write jobs; each takes its key from the request and calls
 * the private helpers. Layouts and default values share CaseLayoutField under the same key column,
 * so a layout rewrite deletes default-value rows with that key. Likewise, a default-value read
 * also sees the layout fields' values. Reads that find nothing throw NoCachedResultsException.
 */
package com.salesforce.android.cases.core.internal.local;

import android.content.ContentValues;
import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.salesforce.android.cases.core.internal.model.CaseFieldModel;
import com.salesforce.android.cases.core.internal.model.CaseLayoutDataModel;
import com.salesforce.android.cases.core.internal.model.DefaultValuesModel;
import com.salesforce.android.cases.core.internal.model.PickListOptionModel;
import com.salesforce.android.cases.core.model.CaseField;
import com.salesforce.android.cases.core.model.CaseFieldType;
import com.salesforce.android.cases.core.model.CaseLayoutData;
import com.salesforce.android.cases.core.model.DefaultValues;
import com.salesforce.android.cases.core.model.PickListOption;
import com.salesforce.android.cases.core.requests.CreateCaseQuickActionRequest;
import com.salesforce.android.cases.core.requests.DefaultValuesRequest;
import com.salesforce.android.database.DatabaseReadJob;
import com.salesforce.android.database.DatabaseStatement;
import com.salesforce.android.database.DatabaseUtil;
import com.salesforce.android.database.DatabaseWriteJob;
import com.salesforce.android.service.common.fetchsave.exceptions.NoCachedResultsException;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;

class CaseLayoutOperation {

    // Read

    private static CaseLayoutData readCaseLayout(@NonNull SQLiteDatabase database, @NonNull String quickActionName) {
        // Fields and their options are loaded before the layout row is checked. The primary key on
        // quickActionName means at most one row matches; with none the method returns null, which
        // ReadCaseLayout turns into NoCachedResultsException.
        String sql = "SELECT * FROM CaseLayout WHERE " + DatabaseStatement.placeholderAssignment("quickActionName");

        List<CaseField> caseFields = readCaseFields(database, quickActionName);

        try (Cursor cursor = DatabaseStatement.query(database, sql, quickActionName)) {
            if (cursor.getCount() != 0) {
                cursor.moveToFirst();
                return buildLayoutData(cursor, caseFields);
            } else {
                return null;
            }
        }
    }

    /**
     * Rows with a null label are left out, and writeDefaultValue never sets label when it adds
     * rows to this shared table. ORDER BY _rowid_ returns rows in insertion order, which after
     * WriteCaseLayout's delete-and-rewrite normally follows getFields().
     */
    private static List<CaseField> readCaseFields(@NonNull SQLiteDatabase database, @NonNull String quickActionName) {
        String sql = "SELECT * FROM CaseLayoutField WHERE "
                + DatabaseStatement.placeholderAssignment("case_layout_quick_action_name_fk")
                + " AND "
                + DatabaseStatement.isNotNull("label")
                + " ORDER BY _rowid_";

        Map<String, List<PickListOption>> pickListOptionsMap = readPickListOptions(database, quickActionName);

        List<CaseField> caseFields = new ArrayList<>();

        try (Cursor cursor = DatabaseStatement.query(database, sql, quickActionName)) {
            while (cursor.moveToNext()) {
                String name = DatabaseUtil.getString(cursor, "name");
                // A field with no stored options gets null from the map, not an empty list. For
                // example, a text field passes null to CaseFieldModel.
                CaseField caseField = buildCaseField(cursor, pickListOptionsMap.get(name));
                caseFields.add(caseField);
            }
        }

        return caseFields;
    }

    private static DefaultValues readDefaultValues(@NonNull SQLiteDatabase database,
                                                   @NonNull String quickActionName) {
        // Unlike readCaseFields there is no label filter, so field rows written by WriteCaseLayout
        // under the same key also contribute their default_value. A null value is kept as null,
        // and if two rows share a name the one read later wins.
        String sql = "SELECT * FROM CaseLayoutField WHERE "
                + DatabaseStatement.placeholderAssignment("case_layout_quick_action_name_fk");

        Map<String, String> values = new HashMap<>();
        try (Cursor cursor = DatabaseStatement.query(database, sql, quickActionName)) {
            while (cursor.moveToNext()) {
                Map.Entry<String, String> value = buildDefaultValueEntry(cursor);
                values.put(value.getKey(), value.getValue());
            }
        }

        return new DefaultValuesModel(values);
    }

    /**
     * Groups option rows by field name and keeps each field's options in row order. Rows without a
     * field name are dropped.
     */
    private static Map<String, List<PickListOption>> readPickListOptions(@NonNull SQLiteDatabase database,
                                                                         @NonNull String quickActionName) {
        String sql = "SELECT * FROM CaseLayoutPickListOption WHERE " +
                DatabaseStatement.placeholderAssignment("case_layout_quick_action_name_fk") +
                " ORDER BY _rowid_";

        Map<String, List<PickListOption>> pickListOptionsMap = new HashMap<>();

        try (Cursor cursor = DatabaseStatement.query(database, sql, quickActionName)) {
            while (cursor.moveToNext()) {
                String fieldName = DatabaseUtil.getString(cursor, "case_layout_field_name_fk");
                if (fieldName == null) {
                    continue;
                }
                if (!pickListOptionsMap.containsKey(fieldName)) {
                    pickListOptionsMap.put(fieldName, new ArrayList<>());
                }
                pickListOptionsMap.get(fieldName).add(buildPickListOption(cursor));
            }
        }

        return pickListOptionsMap;
    }

    private static CaseLayoutData buildLayoutData(Cursor cursor, List<CaseField> caseFields) {
        return new CaseLayoutDataModel(
                DatabaseUtil.getString(cursor, "name"),
                DatabaseUtil.getString(cursor, "label"),
                caseFields);
    }

    /**
     * The type column round-trips through toString in writeCaseField and CaseFieldType.fromString
     * here, so the two must stay inverses.
     */
    private static CaseField buildCaseField(Cursor cursor, List<PickListOption> pickListOptions) {
        return new CaseFieldModel(
                DatabaseUtil.getString(cursor, "name"),
                DatabaseUtil.getString(cursor, "label"),
                DatabaseUtil.getBoolean(cursor, "is_required"),
                DatabaseUtil.getBoolean(cursor, "is_read_only"),
                DatabaseUtil.getBoolean(cursor, "is_hidden"),
                CaseFieldType.fromString(DatabaseUtil.getString(cursor, "type")),
                DatabaseUtil.getInt(cursor, "max_length"),
                DatabaseUtil.getString(cursor, "default_value"),
                pickListOptions);
    }

    private static Map.Entry<String, String> buildDefaultValueEntry(@NonNull Cursor cursor) {
        return new AbstractMap.SimpleEntry<>(DatabaseUtil.getString(cursor, "name"),
                DatabaseUtil.getString(cursor, "default_value"));
    }

    private static PickListOption buildPickListOption(Cursor cursor) {
        return new PickListOptionModel(
                DatabaseUtil.getString(cursor, "label"),
                DatabaseUtil.getString(cursor, "value"));
    }


    // Write

    private static void writeCaseLayout(@NonNull SQLiteDatabase database,
                                        @NonNull String quickActionName,
                                        @NonNull CaseLayoutData caseLayoutData) {
        // cached_on is never written here; its value comes from the column default.
        ContentValues layoutValues = new ContentValues();
        layoutValues.put("quickActionName", quickActionName);
        layoutValues.put("name", caseLayoutData.getName());
        layoutValues.put("label", caseLayoutData.getLabel());
        // The where clause on quickActionName picks the row to update, matching the table's
        // primary key.
        DatabaseStatement.insertOrUpdate(database, "CaseLayout", layoutValues, DatabaseStatement.placeholderAssignment("quickActionName"), quickActionName);
    }

    private static void writeCaseField(@NonNull SQLiteDatabase database,
                                       @NonNull String quickActionName,
                                       @NonNull CaseField caseField) {
        ContentValues fieldValues = new ContentValues();
        fieldValues.put("case_layout_quick_action_name_fk", quickActionName);
        fieldValues.put("name", caseField.getName());
        fieldValues.put("label", caseField.getLabel());
        fieldValues.put("type", caseField.getType().toString());
        fieldValues.put("is_required", caseField.isRequired());
        fieldValues.put("is_read_only", caseField.isReadOnly());
        fieldValues.put("is_hidden", caseField.isHidden());
        fieldValues.put("max_length", caseField.getLength());
        fieldValues.put("default_value", caseField.getValue());
        // The row is matched on action plus field name, the same pair writeDefaultValue uses, so
        // both writers can touch one row.
        DatabaseStatement.insertOrUpdate(database, "CaseLayoutField", fieldValues,
                DatabaseStatement.placeholderAssignment("case_layout_quick_action_name_fk") + " AND " + DatabaseStatement.placeholderAssignment("name"),
                quickActionName, caseField.getName());
    }

    /**
     * Only names present in the map are written. An empty map changes nothing, and rows for other
     * names stay.
     */
    private static void writeDefaultValues(@NonNull SQLiteDatabase database,
                                           @NonNull String quickActionName,
                                           @NonNull DefaultValues defaultValues) {
        for (Map.Entry<String,String> entry : defaultValues.getValues().entrySet()) {
            writeDefaultValue(database, quickActionName, entry.getKey(), entry.getValue());
        }
    }

    private static void writeDefaultValue(@NonNull SQLiteDatabase database,
                                          @NonNull String quickActionName,
                                          @NonNull String name,
                                          @Nullable String value) {
        // label is never set here. A new row therefore has no label of its own, while an existing
        // field row is updated with these values and keeps its label.
        ContentValues fieldValues = new ContentValues();
        fieldValues.put("case_layout_quick_action_name_fk", quickActionName);
        fieldValues.put("name", name);
        fieldValues.put("default_value", value);
        DatabaseStatement.insertOrUpdate(database, "CaseLayoutField", fieldValues,
                DatabaseStatement.placeholderAssignment("case_layout_quick_action_name_fk") + " AND " + DatabaseStatement.placeholderAssignment("name"),
                quickActionName, name);
    }

    static private void deleteLayoutFields(@NonNull SQLiteDatabase database,
                                            @NonNull String quickActionName) {
        // Removes every field row under this key, including rows writeDefaultValue made, so
        // WriteCaseLayout starts from an empty field set.
        database.delete("CaseLayoutField", DatabaseStatement.placeholderAssignment("case_layout_quick_action_name_fk"),
                new String[]{quickActionName});
    }

    static private void deletePickListOptions(@NonNull SQLiteDatabase database,
                                              @NonNull String quickActionName,
                                              @NonNull CaseField caseField) {
        // Options are cleared only for the field being rewritten. Options of a field dropped from
        // the layout stay in the table, but readCaseFields never looks them up because that field
        // row is gone.
        database.delete("CaseLayoutPickListOption",
                DatabaseStatement.placeholderAssignment("case_layout_quick_action_name_fk")
                        + " AND "
                        + DatabaseStatement.placeholderAssignment("case_layout_field_name_fk"),
                new String[]{quickActionName, caseField.getName()});
    }

    static private void insertPickListOption(@NonNull SQLiteDatabase database,
                                             @NonNull String quickActionName,
                                             @NonNull String caseFieldName,
                                             @NonNull PickListOption option) {
        ContentValues pickListOptionValues = new ContentValues();
        pickListOptionValues.put("case_layout_quick_action_name_fk", quickActionName);
        pickListOptionValues.put("case_layout_field_name_fk", caseFieldName);
        pickListOptionValues.put("label", option.getLabel());
        pickListOptionValues.put("value", option.getValue());
        // A plain insert with no key check, which is why deletePickListOptions must run first;
        // otherwise each rewrite would duplicate the options.
        database.insert("CaseLayoutPickListOption", null, pickListOptionValues);
    }


    // Static Operations

    static void createTables(SQLiteDatabase database) {
        // IF NOT EXISTS lets this run on a database that already has the table, and cached_on
        // defaults to the time of insert.
        database.execSQL("CREATE TABLE IF NOT EXISTS CaseLayout (quickActionName TEXT NOT NULL PRIMARY KEY, name TEXT, label TEXT, cached_on TIMESTAMP DEFAULT CURRENT_TIMESTAMP);");

        database.execSQL(DbContract.CaseLayoutField.createStatement);

        database.execSQL(DbContract.CaseLayoutPickListOption.createStatement);

    }

    static void dropTables(SQLiteDatabase database) {
        // Empties all three tables but keeps the schema, so writes work afterwards without a fresh
        // createTables call.
        DatabaseUtil.clearTable(database, "CaseLayout");
        DatabaseUtil.clearTable(database, "CaseLayoutField");
        DatabaseUtil.clearTable(database, "CaseLayoutPickListOption");
    }


    static class ReadCaseLayout implements DatabaseReadJob.Operation<CaseLayoutData> {

        @NonNull
        private final String quickActionName;

        ReadCaseLayout(@NonNull CreateCaseQuickActionRequest request) {
            // The action id is the key in all three tables.
            quickActionName = request.getActionId();
        }

        @Override
        public CaseLayoutData apply(@NonNull SQLiteDatabase database) {
            CaseLayoutData caseLayoutData = readCaseLayout(database, quickActionName);
            if (caseLayoutData == null) {
                throw new NoCachedResultsException();
            }
            return caseLayoutData;
        }
    }

    static class WriteCaseLayout implements DatabaseWriteJob.Operation {

        @NonNull
        private final String quickActionName;

        @NonNull
        private final CaseLayoutData layoutData;

        WriteCaseLayout(@NonNull CreateCaseQuickActionRequest request, @NonNull CaseLayoutData result) {
            quickActionName = request.getActionId();
            layoutData = result;
        }

        @Override
        public void apply(@NonNull SQLiteDatabase database) {
            // All old field rows go before the loop, so a field missing from the new layout
            // disappears. Each field's options are then replaced right after that field's row is
            // written.
            writeCaseLayout(database, quickActionName, layoutData);
            deleteLayoutFields(database, quickActionName);
            for (CaseField caseField : layoutData.getFields()) {
                writeCaseField(database, quickActionName, caseField);
                deletePickListOptions(database, quickActionName, caseField);
                for (PickListOption pickListOption : caseField.getPickListOptions()) {
                    insertPickListOption(database, quickActionName, caseField.getName(), pickListOption);
                }
            }
        }
    }

    static class ReadCaseLayoutDefaultValues implements DatabaseReadJob.Operation<DefaultValues> {

        @NonNull
        private final String quickActionName;

        ReadCaseLayoutDefaultValues(@NonNull DefaultValuesRequest request) {
            // The record type goes into the same column that holds action ids for layouts, so a
            // record type equal to an action id shares rows with that layout.
            quickActionName = request.getRecordType();
        }

        @Override
        public DefaultValues apply(@NonNull SQLiteDatabase database) {
            DefaultValues defaultValues = readDefaultValues(database, quickActionName);
            // An empty map counts as a miss. Because readDefaultValues has no label filter, any
            // layout fields under this key make the map non-empty.
            if (defaultValues.getValues().isEmpty()) {
                throw new NoCachedResultsException();
            }
            return defaultValues;
        }
    }

    static class WriteCaseLayoutDefaultValues implements DatabaseWriteJob.Operation {

        @NonNull
        private final String quickActionName;

        @NonNull
        private final DefaultValues defaultValues;

        WriteCaseLayoutDefaultValues(@NonNull DefaultValuesRequest request, @NonNull DefaultValues result) {
            quickActionName = request.getRecordType();
            defaultValues = result;
        }

        @Override
        public void apply(@NonNull SQLiteDatabase database) {
            // Nothing is deleted first, so names cached earlier under this record type persist
            // alongside the new ones.
            writeDefaultValues(database, quickActionName, defaultValues);
        }
    }


}
