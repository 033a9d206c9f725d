/*
 * A content provider that deletes the ORM database before the library's usual provider setup runs,
 * but only when SavedInfo.init returns true for the given key.
 */
package ru.syneren.utils;

import android.util.Log;

import com.activeandroid.content.ContentProvider;
import com.activeandroid.util.ReflectionUtils;

import ru.syneren.utils.storage.SavedInfo;

public class FirstMigrateBlockContentProvider extends ContentProvider {

    private static final String TAG = "BlockContentProvider";

    @Override
    public boolean onCreate() {
            boolean startedFirstTimes = SavedInfo.init("2.0", getContext());
            if (startedFirstTimes) {
                // The database name comes from the application metadata key AA_DB_NAME. When that
                // key is absent, the fallback is Application.db.
                final String DB_NAME = (String) ReflectionUtils.getMetaData(getContext(), "AA_DB_NAME");
                getContext().deleteDatabase(DB_NAME != null ? DB_NAME : "Application.db");
                Log.e(TAG, "init");
            }
        // The deletion runs before super.onCreate, which sets up the library against the database.
        return super.onCreate();
    }
}
