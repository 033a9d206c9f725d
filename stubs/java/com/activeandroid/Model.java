package com.activeandroid;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.query.Select;

import java.lang.reflect.Constructor;

/** A row of the table of its class (stand-in for ActiveAndroid's Model, see README). */
public abstract class Model {

    private Long mId;

    public final Long getId() {
        return mId;
    }

    public final Long save() {
        TableInfo info = TableInfo.of(getClass());
        SQLiteDatabase db = ActiveAndroid.getDatabase(getClass());
        if (mId == null) {
            mId = db.insert(info.name, null, info.toValues(this));
        } else {
            db.update(info.name, info.toValues(this), "Id = ?", new String[]{String.valueOf(mId)});
        }
        return mId;
    }

    public void delete() {
        if (mId == null) return;
        ActiveAndroid.getDatabase(getClass())
                .delete(TableInfo.of(getClass()).name, "Id = ?", new String[]{String.valueOf(mId)});
    }

    public static <T extends Model> T load(Class<T> type, long id) {
        // Builds a new object on each call, while ActiveAndroid returns the instance it already
        // caches for that class and Id.
        return new Select().from(type).where(TableInfo.of(type).name + ".Id = ?", id).executeSingle();
    }

    /** Makes a model of the given class from the current row of the cursor. */
    public static <T extends Model> T fromCursor(Class<T> type, Cursor cursor) {
        try {
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            T model = constructor.newInstance();
            ((Model) model).mId = cursor.getLong(cursor.getColumnIndex("Id"));
            TableInfo.of(type).load(model, cursor);
            return model;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot make " + type, e);
        }
    }
}
