/*
 * Stand-in for SQLCipher's net.sqlcipher.database.SQLiteDatabaseHook (see SQLiteDatabase).
 */
package net.sqlcipher.database;

/** Runs before and after a database is keyed. */
public interface SQLiteDatabaseHook {
    void preKey(SQLiteDatabase database);

    void postKey(SQLiteDatabase database);
}
