package com.tencent.ysdk.shell;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * Column helpers for the table models.
 */
public class BaseTableModel {
    /**
     * Null for a missing column or a NULL value.
     */
    protected static String getNullableString(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        // getColumnIndex returns -1 for an unknown column.
        return index < 0 || cursor.isNull(index) ? null : cursor.getString(index);
    }

    protected static String getString(Cursor cursor, String column) {
        // Unlike getNullableString, this throws IllegalArgumentException when the column is
        // missing.
        return cursor.getString(cursor.getColumnIndexOrThrow(column));
    }

    protected static long getLong(Cursor cursor, String column) {
        // Throws IllegalArgumentException when the column is missing.
        return cursor.getLong(cursor.getColumnIndexOrThrow(column));
    }

    /**
     * Always written; null is written as "".
     */
    protected static void putStringRequired(ContentValues values, String column, String value) {
        values.put(column, value == null ? "" : value);
    }

    /**
     * Left out when null, so the stored value stays.
     */
    protected static void putString(ContentValues values, String column, String value) {
        if (value != null) {
            values.put(column, value);
        }
    }

    protected static void putLong(ContentValues values, String column, long value) {
        values.put(column, value);
    }

    protected static void putInt(ContentValues values, String column, int value) {
        values.put(column, value);
    }
}
