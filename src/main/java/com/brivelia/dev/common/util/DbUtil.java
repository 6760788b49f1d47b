/*
 * Checks a table for a column with a query limited to 0 rows, whose cursor still carries the
 * column names.
 */
package com.brivelia.dev.common.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class DbUtil {

    public static boolean hasColumn(SQLiteDatabase db, String table, String column) {
        Cursor cursor = null;
        try {
            cursor = db.query(table, null, null, null, null, null, null, "0");
            return cursor.getColumnIndex(column) != -1;
        } finally {
            // The cursor is closed even when the query throws.
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
