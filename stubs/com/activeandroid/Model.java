/*
 * Part of the small ActiveAndroid replacement (see ActiveAndroid.java): a row of the table that
 * the subclass's @Table names, with one column for each @Column field (String or int).
 */
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public abstract class Model {

    private static final String ID = "Id";
    private Long mId;

    /**
     * Unlike ActiveAndroid's save, which returns the row id, this stub returns nothing, and it
     * creates the table on first use rather than when the database is created.
     */
    public final void save() {
        SQLiteDatabase db = ActiveAndroid.getDatabase();
        String table = createTable(db, getClass());
        ContentValues values = new ContentValues();
        try {
            for (Field field : columns(getClass())) {
                String name = field.getAnnotation(Column.class).name();
                Object value = field.get(this);
                if (value instanceof Integer) {
                    values.put(name, (Integer) value);
                } else {
                    values.put(name, (String) value);
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        if (mId == null || db.update(table, values, ID + " = ?", new String[]{String.valueOf(mId)}) == 0) {
            mId = db.insert(table, null, values);
        }
    }

    public final void delete() {
        if (mId != null) {
            SQLiteDatabase db = ActiveAndroid.getDatabase();
            db.delete(createTable(db, getClass()), ID + " = ?", new String[]{String.valueOf(mId)});
            mId = null;
        }
    }

    private static String createTable(SQLiteDatabase db, Class<?> type) {
        String table = type.getAnnotation(Table.class).name();
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table)
                .append(" (").append(ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field field : columns(type)) {
            Column column = field.getAnnotation(Column.class);
            sql.append(", ").append(column.name())
                    .append(field.getType() == int.class ? " INTEGER" : " TEXT");
            // Every unique column replaces the old row on conflict here, whereas ActiveAndroid's
            // @Column defaults to FAIL unless onUniqueConflict says otherwise.
            if (column.unique()) {
                sql.append(" UNIQUE ON CONFLICT REPLACE");
            }
        }
        db.execSQL(sql.append(")").toString());
        return table;
    }

    private static List<Field> columns(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Field field : type.getDeclaredFields()) {
            if (field.isAnnotationPresent(Column.class)) {
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    /**
     * Every row of the type's table, in the order they were saved; what Select runs.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Model> List<T> readAll(Class<? extends Model> type) {
        List<T> models = new ArrayList<>();
        SQLiteDatabase db = ActiveAndroid.getDatabase();
        try (Cursor cursor = db.query(createTable(db, type), null, null, null, null, null, ID)) {
            while (cursor.moveToNext()) {
                Constructor<? extends Model> constructor = type.getDeclaredConstructor();
                constructor.setAccessible(true);
                Model model = constructor.newInstance();
                model.load(cursor);
                models.add((T) model);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return models;
    }

    private void load(Cursor cursor) throws IllegalAccessException {
        mId = cursor.getLong(cursor.getColumnIndexOrThrow(ID));
        for (Field field : columns(getClass())) {
            int index = cursor.getColumnIndexOrThrow(field.getAnnotation(Column.class).name());
            if (field.getType() == int.class) {
                field.setInt(this, cursor.getInt(index));
            } else {
                field.set(this, cursor.getString(index));
            }
        }
    }
}
