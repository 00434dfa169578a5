package org.litepal.crud;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.LitePalApplication;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Small working replacement for the LitePal 1.x ORM (not served by a registry), on Android's SQLite. A model extends this
 * class; its table is named after the class and has one column per field (int, boolean, String), with "id" the key.
 * Start-up: LitePalApplication.initialize(Context).
 */
public class DataSupport {
    private static SQLiteDatabase db;
    private static Context dbContext;
    private static final Set<Class<?>> tables = new HashSet<Class<?>>();

    /** Inserts the model as a new row. */
    public synchronized boolean save() {
        try {
            ContentValues values = new ContentValues();
            for (Field f : fields(getClass())) {
                if (!"id".equals(f.getName())) {
                    put(values, f.getName(), f.get(this));
                }
            }
            // The generated key is never written back into the model, so its id field keeps
            // whatever it held; LitePal's save sets the saved model's id.
            return database(getClass()).insert(table(getClass()), null, values) != -1;
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    public static synchronized <T> List<T> findAll(Class<T> modelClass) {
        return query(modelClass, null, null);
    }

    public static synchronized <T> T find(Class<T> modelClass, long id) {
        // An id with no row makes get(0) throw IndexOutOfBoundsException here, while LitePal's
        // find returns null.
        return query(modelClass, "id = ?", new String[] { String.valueOf(id) }).get(0);
    }

    public static synchronized int update(Class<?> modelClass, ContentValues values, long id) {
        return database(modelClass).update(table(modelClass), values, "id = ?", new String[] { String.valueOf(id) });
    }

    public static synchronized int delete(Class<?> modelClass, long id) {
        return database(modelClass).delete(table(modelClass), "id = ?", new String[] { String.valueOf(id) });
    }

    private static <T> List<T> query(Class<T> modelClass, String selection, String[] selectionArgs) {
        List<T> list = new ArrayList<T>();
        Cursor cursor = database(modelClass).query(table(modelClass), null, selection, selectionArgs, null, null, "id");
        try {
            List<Field> fields = fields(modelClass);
            while (cursor.moveToNext()) {
                T model = modelClass.newInstance();
                for (Field f : fields) {
                    f.set(model, read(cursor, cursor.getColumnIndex(f.getName()), f.getType()));
                }
                list.add(model);
            }
        } catch (InstantiationException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } finally {
            cursor.close();
        }
        return list;
    }

    private static String table(Class<?> modelClass) {
        return modelClass.getSimpleName().toLowerCase();
    }

    /** Opens the database on first use (again after a new initialize) and makes the model's table if it is not there yet. */
    private static SQLiteDatabase database(Class<?> modelClass) {
        Context context = LitePalApplication.getContext();
        if (context != dbContext) {
            // The name is fixed and a table is never altered once made; LitePal reads the name and
            // version from litepal.xml and upgrades the tables when the version rises.
            db = context.openOrCreateDatabase("litepal.db", Context.MODE_PRIVATE, null);
            dbContext = context;
            tables.clear();
        }
        if (tables.add(modelClass)) {
            StringBuilder sql = new StringBuilder("create table if not exists ").append(table(modelClass))
                    .append(" (id integer primary key autoincrement");
            for (Field f : fields(modelClass)) {
                if (!"id".equals(f.getName())) {
                    sql.append(", ").append(f.getName()).append(' ').append(columnType(f.getType()));
                }
            }
            db.execSQL(sql.append(')').toString());
        }
        return db;
    }

    /** The model's stored fields: its own and its superclasses' below DataSupport, of the column types above. */
    private static List<Field> fields(Class<?> modelClass) {
        List<Field> list = new ArrayList<Field>();
        for (Class<?> c = modelClass; c != null && c != DataSupport.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int mod = f.getModifiers();
                if (!Modifier.isStatic(mod) && !Modifier.isTransient(mod) && !f.isSynthetic() && columnType(f.getType()) != null) {
                    f.setAccessible(true);
                    list.add(f);
                }
            }
        }
        return list;
    }

    private static String columnType(Class<?> type) {
        if (type == int.class || type == boolean.class) {
            return "integer";
        } else if (type == String.class) {
            return "text";
        }
        return null;
    }

    private static void put(ContentValues values, String key, Object value) {
        if (value instanceof Boolean) {
            values.put(key, (Boolean) value);
        } else {
            values.put(key, (String) value);
        }
    }

    private static Object read(Cursor cursor, int i, Class<?> type) {
        if (type == int.class) {
            return cursor.getInt(i);
        } else if (type == boolean.class) {
            return cursor.getInt(i) != 0;
        }
        return cursor.getString(i);
    }
}
