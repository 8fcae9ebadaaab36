/*
 * Singleton SQLite helper for the YSDK_R database, which holds a report_cgi table of key, type and
 * blob columns with an integer primary key. The instance is built lazily from the SdkContext
 * application using double-checked locking. Any schema version change, upgrade or downgrade, drops
 * the table and recreates it, so stored rows are discarded.
 */
package com.tencent.ysdk.shell;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.ysdk.shell.framework.SdkContext;

public class ReportDatabase extends SQLiteHelperBase {
    private static final String DATABASE_NAME = "YSDK_R";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE = "report_cgi";
    
    private ReportDatabase(Context context, String name, int version) {
        super(context, name, version);
    }
    
    /**
     * volatile ensures that a thread seeing a non-null value outside the lock also sees a fully
     * constructed helper.
     */
    private static volatile ReportDatabase instance;
    
    public static ReportDatabase getInstance() {
        if (instance == null) {
            // The second null check inside the lock stops two threads that both saw null from each
            // building a helper.
            synchronized (SyncLock.class) {
                if (instance == null) {
                    instance = new ReportDatabase(SdkContext.getInstance().getApplication(), DATABASE_NAME, DATABASE_VERSION);
                }
            }
        }
        return instance;
    }
    
    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            // IF NOT EXISTS lets onUpgrade and onDowngrade reuse this after dropping the table.
            // Failures are only printed.
            db.execSQL("CREATE TABLE IF NOT EXISTS [" + TABLE + "] ([ _id ] INTEGER PRIMARY KEY,key TEXT,type TEXT,blob BLOB);");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    @Override
    @SuppressLint("Override")
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        
        try {
            db.execSQL("DROP TABLE IF EXISTS " + ReportDatabase.TABLE);
            onCreate(db);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            db.execSQL("DROP TABLE IF EXISTS " + ReportDatabase.TABLE);
            onCreate(db);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
