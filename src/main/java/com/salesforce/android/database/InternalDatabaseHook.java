package com.salesforce.android.database;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteDatabaseHook;

/**
 * This class ensures we migrate cipher databases to the version supported by the library.
 * Preserving legacy data.
 */
class InternalDatabaseHook implements SQLiteDatabaseHook {

    /**
     * Runs cipher_migrate on every database the helper opens, so files encrypted in an older
     * format keep their data.
     */
    @Override
    public void postKey(SQLiteDatabase database) {
        // We want to ensure that we migrate old encrypted databases to the version we use
        // to preserve user data.
        database.rawExecSQL("PRAGMA cipher_migrate");
    }

    @Override
    public void preKey(SQLiteDatabase database) {
    }

}
