/*
 * Static helpers that drop or empty a table and read typed columns from a cursor by name, with
 * conversions between dates, epoch milliseconds and integer booleans.
 */
package com.salesforce.android.database;

import android.database.Cursor;

import java.text.ParseException;
import java.util.Date;

import net.sqlcipher.database.SQLiteDatabase;

public class DatabaseUtil {
    public static void dropTable(SQLiteDatabase db, String table) {
        db.execSQL("DROP TABLE IF EXISTS " + table);
    }

    public static void clearTable(SQLiteDatabase db, String table) {
        db.execSQL("DELETE FROM " + table);
    }

    public static boolean getBoolean(Cursor cursor, String column) {
        return intToBoolean(getInt(cursor, column));
    }

    public static Date getDate(Cursor cursor, String column) throws ParseException {
        return millisToDate(getLong(cursor, column));
    }

    public static int getInt(Cursor cursor, String column) {
        // The column index is looked up by name on every call.
        return cursor.getInt(cursor.getColumnIndex(column));
    }

    public static long getLong(Cursor cursor, String column) {
        return cursor.getLong(cursor.getColumnIndex(column));
    }

    public static String getString(Cursor cursor, String column) {
        return cursor.getString(cursor.getColumnIndex(column));
    }

    public static long dateToMillis(Date time) {
        // A null date is stored as 0 ms, which millisToDate reads back as the epoch rather than
        // null.
        if (null == time) return 0L;
        return time.getTime();
    }

    public static Date millisToDate(long time) throws ParseException {
        return new Date(time);
    }

    public static boolean intToBoolean(int value) {
        // Any nonzero value, including a negative one, reads as true.
        return 0 != value;
    }

    private DatabaseUtil() {}
}
