/*
 * Stand-in for SQLCipher's net.sqlcipher.database.SQLiteDatabase: the served SQLCipher package
 * ships native libraries built for Android devices only, which no JVM here can load. This one hands
 * the work on to android.database.sqlite, without encryption; the password is not used.
 */
package net.sqlcipher.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

/** An open database. */
public class SQLiteDatabase {
    private final android.database.sqlite.SQLiteDatabase database;

    SQLiteDatabase(android.database.sqlite.SQLiteDatabase database) {
        this.database = database;
    }

    /** SQLCipher loads its native libraries here; android.database.sqlite needs none. */
    public static void loadLibs(Context context) {
    }

    public void close() {
        database.close();
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return database.rawQuery(sql, selectionArgs);
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return database.update(table, values, whereClause, whereArgs);
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        return database.insert(table, nullColumnHack, values);
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        return database.delete(table, whereClause, whereArgs);
    }

    public void execSQL(String sql) {
        database.execSQL(sql);
    }

    /** Runs a statement; SQLCipher's own pragmas have no meaning without encryption. */
    public void rawExecSQL(String sql) {
        if (!sql.trim().toUpperCase(java.util.Locale.ROOT).startsWith("PRAGMA CIPHER_")) {
            database.execSQL(sql);
        }
    }

    public void beginTransaction() {
        database.beginTransaction();
    }

    public void setTransactionSuccessful() {
        database.setTransactionSuccessful();
    }

    public void endTransaction() {
        database.endTransaction();
    }

    /** Makes cursors; only null is passed. */
    public interface CursorFactory {
    }
}
