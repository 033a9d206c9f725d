package com.activeandroid.query;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/** The FROM, JOIN, WHERE, GROUP BY and ORDER BY parts of a query and its execution. */
public final class From {

    private final Class<? extends Model> mTable;
    private final boolean mDelete;
    private final List<Class<? extends Model>> mTables = new ArrayList<>();
    private final StringBuilder mJoins = new StringBuilder();
    private final StringBuilder mWhere = new StringBuilder();
    private final List<Object> mJoinArgs = new ArrayList<>();
    private final List<Object> mArgs = new ArrayList<>();
    private String mGroupBy;
    private String mOrderBy;

    From(Class<? extends Model> table, boolean delete) {
        mTable = table;
        mDelete = delete;
        mTables.add(table);
    }

    public Join innerJoin(Class<? extends Model> table) {
        mTables.add(table);
        mJoins.append(" INNER JOIN ").append(ActiveAndroid.tableName(table));
        return new Join();
    }

    public From where(String clause, Object... args) {
        return and(clause, args);
    }

    public From and(String clause, Object... args) {
        mWhere.append(mWhere.length() == 0 ? "" : " AND ").append('(').append(clause).append(')');
        mArgs.addAll(Arrays.asList(args));
        return this;
    }

    public From groupBy(String groupBy) {
        mGroupBy = groupBy;
        return this;
    }

    public From orderBy(String orderBy) {
        mOrderBy = orderBy;
        return this;
    }

    @SuppressWarnings("unchecked")
    public <T extends Model> List<T> execute() {
        SQLiteDatabase db = ActiveAndroid.getDatabase(mTables.toArray(new Class<?>[0]));
        String table = ActiveAndroid.tableName(mTable);
        String where = mWhere.length() == 0 ? "" : " WHERE " + mWhere;
        if (mDelete) {
            db.execSQL("DELETE FROM " + table + where, args());
            // Gives an empty list after a DELETE, while ActiveAndroid's From.execute returns null
            // there and notifies content observers of the change.
            return new ArrayList<>();
        }
        // Selects only the FROM table's columns, while ActiveAndroid's Select with no columns asks
        // for every column of every joined table.
        String sql = "SELECT " + table + ".* FROM " + table + mJoins + where
                + (mGroupBy == null ? "" : " GROUP BY " + mGroupBy)
                + (mOrderBy == null ? "" : " ORDER BY " + mOrderBy);
        List<T> result = new ArrayList<>();
        try (Cursor cursor = db.rawQuery(sql, args())) {
            while (cursor.moveToNext()) {
                result.add((T) Model.fromCursor(mTable, cursor));
            }
        }
        return result;
    }

    public <T extends Model> T executeSingle() {
        List<T> result = execute();
        return result.isEmpty() ? null : result.get(0);
    }

    private String[] args() {
        List<Object> all = new ArrayList<>(mJoinArgs);
        all.addAll(mArgs);
        String[] args = new String[all.size()];
        for (int i = 0; i < args.length; i++) {
            Object arg = all.get(i);
            if (arg instanceof Boolean) arg = (Boolean) arg ? 1 : 0;
            else if (arg instanceof Date) arg = ((Date) arg).getTime();
            else if (arg instanceof Model) arg = ((Model) arg).getId();
            args[i] = String.valueOf(arg);
        }
        return args;
    }

    /** The ON part of an INNER JOIN. */
    public final class Join {

        public From on(String on, Object... args) {
            mJoins.append(" ON ").append(on);
            mJoinArgs.addAll(Arrays.asList(args));
            return From.this;
        }
    }
}
