package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The table of one Model class: its name and the fields stored in its columns. */
final class TableInfo {

    private static final Map<Class<?>, TableInfo> sInfos = new HashMap<>();

    final String name;
    private final List<Field> mFields = new ArrayList<>();
    private final List<String> mColumns = new ArrayList<>();

    static synchronized TableInfo of(Class<?> type) {
        TableInfo info = sInfos.get(type);
        if (info == null) {
            info = new TableInfo(type);
            sInfos.put(type, info);
        }
        return info;
    }

    private TableInfo(Class<?> type) {
        Table table = type.getAnnotation(Table.class);
        name = table != null ? table.name() : type.getSimpleName();
        for (Class<?> c = type; c != null && c != Model.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                Column column = field.getAnnotation(Column.class);
                if (column == null || Modifier.isStatic(field.getModifiers())) continue;
                field.setAccessible(true);
                mFields.add(field);
                mColumns.add(column.name().isEmpty() ? field.getName() : column.name());
            }
        }
    }

    /**
     * A table is made here only when its class is first used, and Model fields get no foreign key
     * clause, while ActiveAndroid makes every Model table when it creates the database and adds
     * REFERENCES for Model fields.
     */
    String createSql() {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(name)
                .append(" (Id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (int i = 0; i < mFields.size(); i++) {
            sql.append(", ").append(mColumns.get(i)).append(' ').append(sqlType(mFields.get(i).getType()));
        }
        return sql.append(')').toString();
    }

    private static String sqlType(Class<?> type) {
        if (type == String.class || type.isEnum()) return "TEXT";
        if (type == float.class || type == Float.class || type == double.class || type == Double.class) return "REAL";
        if (type == byte[].class) return "BLOB";
        return "INTEGER";
    }

    ContentValues toValues(Model model) {
        ContentValues values = new ContentValues();
        try {
            for (int i = 0; i < mFields.size(); i++) {
                String column = mColumns.get(i);
                Object value = mFields.get(i).get(model);
                if (value == null) values.putNull(column);
                else if (value instanceof Model) values.put(column, ((Model) value).getId());
                else if (value instanceof Date) values.put(column, ((Date) value).getTime());
                else if (value instanceof Boolean) values.put(column, (Boolean) value ? 1 : 0);
                else if (value instanceof Enum) values.put(column, ((Enum<?>) value).name());
                else if (value instanceof byte[]) values.put(column, (byte[]) value);
                else if (value instanceof Float || value instanceof Double) values.put(column, ((Number) value).doubleValue());
                else if (value instanceof Number) values.put(column, ((Number) value).longValue());
                else values.put(column, value.toString());
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    void load(Model model, Cursor cursor) {
        try {
            for (int i = 0; i < mFields.size(); i++) {
                Field field = mFields.get(i);
                int index = cursor.getColumnIndex(mColumns.get(i));
                if (index < 0) continue;
                Class<?> type = field.getType();
                if (cursor.isNull(index)) {
                    if (!type.isPrimitive()) field.set(model, null);
                    continue;
                }
                Object value;
                if (type == String.class) value = cursor.getString(index);
                else if (type == int.class || type == Integer.class) value = cursor.getInt(index);
                else if (type == long.class || type == Long.class) value = cursor.getLong(index);
                else if (type == boolean.class || type == Boolean.class) value = cursor.getInt(index) != 0;
                else if (type == float.class || type == Float.class) value = cursor.getFloat(index);
                else if (type == double.class || type == Double.class) value = cursor.getDouble(index);
                else if (type == Date.class) value = new Date(cursor.getLong(index));
                else if (type == byte[].class) value = cursor.getBlob(index);
                else if (type.isEnum()) value = Enum.valueOf((Class<Enum>) type, cursor.getString(index));
                else if (Model.class.isAssignableFrom(type)) value = Model.load((Class<Model>) type, cursor.getLong(index));
                else throw new IllegalStateException("Unsupported column type " + type);
                field.set(model, value);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
