/*
 * Builds SQL text fragments and runs raw queries against a SQLCipher database. The string helpers
 * only concatenate their arguments, so names and values go into the SQL exactly as given.
 * insertOrUpdate checks for a matching row with a COUNT query and then either updates or inserts.
 */
package com.salesforce.android.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.salesforce.android.service.common.utilities.logging.ServiceLogger;
import com.salesforce.android.service.common.utilities.logging.ServiceLogging;

import java.util.Arrays;

import net.sqlcipher.database.SQLiteDatabase;

public class DatabaseStatement {
    private static final ServiceLogger LOG = ServiceLogging.getLogger(DatabaseStatement.class);

    public static String qualify(String table, String column) {
        return table + "." + column;
    }

    public static String assignment(String column, String value) {
        return column + "=" + value;
    }

    public static String placeholderAssignment(String column) {
        return column + "=?";
    }

    public static ForeignKey foreignKey(String column) {
        return new ForeignKey(column);
    }

    public static String join(String ... columns) {
        // At least one column is required, because an empty array makes columns[0] throw. Example:
        // join("id", "type") gives "id, type". The 7 per column is only the initial capacity.
        StringBuilder builder = new StringBuilder(7 * columns.length);
        builder.append(columns[0]);
        for (int i = 1; i < columns.length; i++) {
            builder.append(", ");
            builder.append(columns[i]);
        }
        return builder.toString();
    }

    public static class ForeignKey {
        private final String column;
        private String refTable;
        private String refColumn;

        public ForeignKey(String column) {
            this.column = column;
        }

        public ForeignKey references(String refTable, String refColumn) {
            this.refTable = refTable;
            this.refColumn = refColumn;
            return this;
        }

        @Override
        public String toString() {
            // Example: foreignKey("case_id").references("cases", "id") gives " FOREIGN KEY
            // (case_id) REFERENCES cases(id)"; without references both parts print as null.
            return String.format(" FOREIGN KEY (%s) REFERENCES %s(%s)", column, refTable, refColumn);
        }
    }

    public static String isNotNull(String column) {
        return column + " IS NOT NULL";
    }

    public static String primaryKey(String ... columns) {
        // Example: primaryKey("id", "type") gives " PRIMARY KEY (id, type)"; the leading space
        // lets it follow a column list directly.
        return String.format(" PRIMARY KEY (%s)", join(columns));
    }

    public static Cursor query(SQLiteDatabase db, String sql, String ... args) {
        LOG.trace("{}", sql);
        return db.rawQuery(sql, args);
    }

    public static void insertOrUpdate(SQLiteDatabase db, String tableName, ContentValues values, String whereClause, String... whereArgs) {
        boolean exists;
        // The same where clause and arguments serve both the count and the update, so an existing
        // match updates every matching row; the cursor is closed before writing.
        try (Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM " + tableName + " WHERE " + whereClause, whereArgs)) {
            cursor.moveToFirst();
            exists = 0 < cursor.getInt(0);
        }

        if (exists) {
            LOG.debug(String.format("UPDATE %s WHERE %s %s", tableName, whereClause, Arrays.toString(whereArgs)));
            db.update(tableName, values, whereClause, whereArgs);
        } else {
            LOG.debug(String.format("INSERT INTO %s", tableName));
            db.insert(tableName, null, values);
        }
    }
}
