package com.salesforce.android.database;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Database callbacks that define how the database is created, upgraded, downgraded and opened.
 */
public interface DatabaseHelper {
    /**
     * Called when the database is created.
     */
    void onCreate(SQLiteDatabase db);

    /**
     * The name of the database.
     */
    String getName();

    /**
     * The current version of the database.
     */
    int getVersion();

    /**
     * Called when the database needs to be upgraded.
     */
    void onUpgrade(SQLiteDatabase db);

    /**
     * Called when the database needs to be downgraded.
     */
    void onDowngrade(SQLiteDatabase db);

    /**
     * Called when the database is opened.
     */
    void onOpen(SQLiteDatabase db);
}
