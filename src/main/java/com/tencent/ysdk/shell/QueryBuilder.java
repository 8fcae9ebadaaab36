package com.tencent.ysdk.shell;

/**
 * The parts of a SELECT over one table, for DatabaseHelper.query; values go in whereArgs.
 */
public class QueryBuilder {
    String table;
    /**
     * Use ? placeholders here and pass the values in whereArgs, in the same order.
     */
    String where;
    String[] whereArgs;
    String orderBy;
    /**
     * Given as a string, e.g. "10".
     */
    String limit;

    public void from(String table) {
        this.table = table;
    }

    public void where(String where) {
        this.where = where;
    }

    public void whereArgs(String[] whereArgs) {
        this.whereArgs = whereArgs;
    }

    public void orderBy(String orderBy) {
        this.orderBy = orderBy;
    }

    public void limit(String limit) {
        this.limit = limit;
    }
}
