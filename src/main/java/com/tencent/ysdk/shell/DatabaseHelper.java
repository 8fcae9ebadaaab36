/*
 * Opens the SDK's SQLite store ysdk_user.db through one lazily made instance and creates its
 * single user table on first open. Callers insert, update and query through it. Each call asks
 * SQLiteOpenHelper for the database, which opens the file on first use and reuses the open
 * connection after that.
 */
package com.tencent.ysdk.shell;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tencent.ysdk.shell.framework.SdkContext;

/**
 * The SDK's user database: the wx_user_info table of WxUserTableModel.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static DatabaseHelper instance;

    /**
     * Uses the application context from SdkContext, so SdkContext must already hold it at the
     * first getInstance. Schema version is 1, with no cursor factory.
     */
    private DatabaseHelper() {
        super(SdkContext.getInstance().getApplicationContext(), "ysdk_user.db", null, 1);
    }

    /**
     * Synchronized so that two threads racing on first use still share one helper and one
     * connection.
     */
    public static synchronized DatabaseHelper getInstance() {
        if (instance == null) {
            instance = new DatabaseHelper();
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file is first created. open_id is the primary key, so each
        // open id has at most one row.
        db.execSQL("CREATE TABLE wx_user_info (open_id TEXT PRIMARY KEY, user_id TEXT, nickname TEXT, gender TEXT,"
                + " pictureUrl TEXT, country TEXT, province TEXT, city TEXT, access_token TEXT,"
                + " access_token_expire INTEGER, refresh_token TEXT, refresh_token_expire INTEGER, pf TEXT,"
                + " pf_key TEXT, regc TEXT, is_active INTEGER, create_at INTEGER, update_at INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // There is only version 1.
    }

    /**
     * Returns the new row id, or -1 when the insert fails, for example on a second row with an
     * existing open_id.
     */
    public long insert(String table, String nullColumnHack, ContentValues values) {
        return getWritableDatabase().insert(table, nullColumnHack, values);
    }

    public int update(String table, ContentValues values, String where, String[] whereArgs) {
        return getWritableDatabase().update(table, values, where, whereArgs);
    }

    /**
     * Selects every column (null projection) with no grouping or having. The caller must close the
     * returned cursor.
     */
    public Cursor query(QueryBuilder query) {
        return getReadableDatabase().query(query.table, null, query.where, query.whereArgs, null, null,
                query.orderBy, query.limit);
    }
}
