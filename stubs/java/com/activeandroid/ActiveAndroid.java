package com.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.util.ReflectionUtils;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the ActiveAndroid ORM (not served by any registry here): one SQLite database whose
 * name comes from the AA_DB_NAME meta-data, tables made from the Model classes as they are first used.
 */
public final class ActiveAndroid {

    private static SQLiteDatabase sDatabase;
    private static final Set<Class<?>> sTables = new HashSet<>();

    private ActiveAndroid() {
    }

    /** Opens the app's database, unless it is open already and its file is still there. */
    public static synchronized void initialize(Context context) {
        Object name = ReflectionUtils.getMetaData(context, "AA_DB_NAME");
        File file = context.getDatabasePath(name != null ? name.toString() : "Application.db");
        if (sDatabase != null && sDatabase.isOpen() && file.getPath().equals(sDatabase.getPath()) && file.exists()) {
            return;
        }
        if (sDatabase != null) {
            sDatabase.close();
        }
        sDatabase = context.openOrCreateDatabase(file.getName(), Context.MODE_PRIVATE, null);
        sTables.clear();
    }

    /** The open database, with the tables of the given Model classes made if they are new. */
    public static synchronized SQLiteDatabase getDatabase(Class<?>... types) {
        if (sDatabase == null) {
            throw new IllegalStateException("ActiveAndroid is not initialized");
        }
        for (Class<?> type : types) {
            if (sTables.add(type)) {
                // Makes each table on its first use, while ActiveAndroid makes all of them when it
                // creates the database.
                sDatabase.execSQL(TableInfo.of(type).createSql());
            }
        }
        return sDatabase;
    }

    public static String tableName(Class<?> type) {
        return TableInfo.of(type).name;
    }
}
