/*
 * Passes a null cursor factory to SQLiteOpenHelper, so subclasses give only the context, the
 * database name and the schema version.
 */
package com.tencent.ysdk.shell;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * An SQLiteOpenHelper without a cursor factory.
 */
public abstract class SQLiteHelperBase extends SQLiteOpenHelper {
    protected SQLiteHelperBase(Context context, String name, int version) {
        super(context, name, null, version);
    }
}
