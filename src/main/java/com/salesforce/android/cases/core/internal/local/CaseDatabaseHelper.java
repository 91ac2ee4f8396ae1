/*
 * Gives DatabaseService the schema callbacks for a SQLCipher database named "CASE" at version 2.
 * onUpgrade asks the four operation classes to create their tables, while onDowngrade and onOpen
 * call each class's drop method in the same order.
 */
package com.salesforce.android.cases.core.internal.local;

import com.salesforce.android.database.DatabaseHelper;

import net.sqlcipher.database.SQLiteDatabase;

public class CaseDatabaseHelper implements DatabaseHelper {

    @Override
    public void onCreate(SQLiteDatabase db) {
        // NO-OP
    }

    @Override
    public void onUpgrade(SQLiteDatabase db) {
        // Tables are created here rather than in the empty onCreate. The CaseLayout statement uses
        // IF NOT EXISTS, so repeating it leaves existing tables and rows in place.
        CommunityOperation.createTable(db);
        CaseOperation.createTables(db);
        CaseLayoutOperation.createTables(db);
        ListViewOperation.createTable(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db) {
        CommunityOperation.dropTable(db);
        CaseOperation.dropTables(db);
        CaseLayoutOperation.dropTables(db);
        ListViewOperation.dropTable(db);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        // Runs on a version upgrade. CaseLayoutOperation.dropTables clears rows without dropping its
        // tables.
        CommunityOperation.dropTable(db);
        CaseOperation.dropTables(db);
        CaseLayoutOperation.dropTables(db);
        ListViewOperation.dropTable(db);
    }

    @Override
    public String getName() {
        return "CASE";
    }

    @Override
    public int getVersion() {
        return 2;
    }
}
