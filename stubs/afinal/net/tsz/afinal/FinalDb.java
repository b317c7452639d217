// Stand-in for afinal's FinalDb: keeps entity objects in the app's SQLite database "afinal.db",
// one table per class (named after the class, dots as '_'), one column per non-static field of type
// String, int, long, short, boolean, double or float (boxed too). The field "id" is the primary key:
// an int/long id is autoincrement when saved as 0/null, and save() sets the new id back into the object.
// Where clauses are raw SQL, as the callers write them.
package net.tsz.afinal;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class FinalDb {
	private static FinalDb instance;

	private final Context context;
	private final SQLiteDatabase db;
	private final Set<Class<?>> tables = new HashSet<Class<?>>();

	private FinalDb(Context context) {
		this.context = context;
		db = context.openOrCreateDatabase("afinal.db", Context.MODE_PRIVATE, null);
	}

	/** One database per application. */
	public static synchronized FinalDb create(Context context) {
		Context app = context.getApplicationContext();
		if (instance == null || instance.context != app || !instance.db.isOpen()) {
			instance = new FinalDb(app);
		}
		return instance;
	}

	public void save(Object entity) {
		Class<?> c = entity.getClass();
		ContentValues values = values(entity);
		Field id = idField(c);
		boolean auto = id != null && isAuto(id) && values.get("id") == null;
		long rowId = db.insert(table(c), null, values);
		if (auto && rowId != -1) {
			try {
				id.set(entity, id.getType() == long.class || id.getType() == Long.class ? (Object) rowId : (Object) (int) rowId);
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Updates the row with the entity's id. */
	public void update(Object entity) {
		db.update(table(entity.getClass()), values(entity), "\"id\"=?", new String[] { idOf(entity) });
	}

	/** Deletes the row with the entity's id. */
	public void delete(Object entity) {
		db.delete(table(entity.getClass()), "\"id\"=?", new String[] { idOf(entity) });
	}

	public void deleteByWhere(Class<?> c, String where) {
		db.execSQL("DELETE FROM " + table(c) + (where == null || where.trim().length() == 0 ? "" : " WHERE " + where));
	}

	public void deleteAll(Class<?> c) {
		deleteByWhere(c, null);
	}

	public <T> List<T> findAllByWhere(Class<T> c, String where) {
		List<T> list = new ArrayList<T>();
		Cursor cursor = db.rawQuery("SELECT * FROM " + table(c)
				+ (where == null || where.trim().length() == 0 ? "" : " WHERE " + where), null);
		try {
			Constructor<T> constructor = c.getDeclaredConstructor();
			constructor.setAccessible(true);
			while (cursor.moveToNext()) {
				T entity = constructor.newInstance();
				for (Field f : fields(c)) {
					int i = cursor.getColumnIndex(f.getName());
					if (i >= 0 && !cursor.isNull(i)) {
						f.set(entity, read(cursor, i, f.getType()));
					}
				}
				list.add(entity);
			}
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		} finally {
			cursor.close();
		}
		return list;
	}

	/** The table name of c, creating the table the first time. */
	private String table(Class<?> c) {
		String name = c.getName().replace('.', '_');
		if (tables.add(c)) {
			StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + name + " (");
			String sep = "";
			for (Field f : fields(c)) {
				sql.append(sep).append('"').append(f.getName()).append("\" ").append(sqlType(f.getType()));
				if (f.getName().equals("id")) {
					sql.append(isAuto(f) ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
				}
				sep = ", ";
			}
			db.execSQL(sql.append(')').toString());
		}
		return name;
	}

	private static List<Field> fields(Class<?> c) {
		List<Field> list = new ArrayList<Field>();
		for (; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				int mod = f.getModifiers();
				if (!Modifier.isStatic(mod) && !Modifier.isTransient(mod) && !f.isSynthetic() && sqlType(f.getType()) != null) {
					f.setAccessible(true);
					list.add(f);
				}
			}
		}
		return list;
	}

	private static String sqlType(Class<?> t) {
		if (t == String.class) {
			return "TEXT";
		}
		if (t == int.class || t == Integer.class || t == long.class || t == Long.class || t == short.class
				|| t == Short.class || t == boolean.class || t == Boolean.class) {
			return "INTEGER";
		}
		if (t == double.class || t == Double.class || t == float.class || t == Float.class) {
			return "REAL";
		}
		return null;
	}

	private static Field idField(Class<?> c) {
		for (Field f : fields(c)) {
			if (f.getName().equals("id")) {
				return f;
			}
		}
		return null;
	}

	private static boolean isAuto(Field id) {
		Class<?> t = id.getType();
		return t == int.class || t == Integer.class || t == long.class || t == Long.class;
	}

	private static String idOf(Object entity) {
		try {
			return String.valueOf(idField(entity.getClass()).get(entity));
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	/** The entity's columns; an autoincrement id of 0/null is left out. */
	private static ContentValues values(Object entity) {
		ContentValues values = new ContentValues();
		try {
			for (Field f : fields(entity.getClass())) {
				String name = f.getName();
				Object v = f.get(entity);
				if (v == null) {
					if (!name.equals("id")) {
						values.putNull(name);
					}
				} else if (name.equals("id") && isAuto(f) && ((Number) v).longValue() == 0) {
					continue;
				} else if (v instanceof String) {
					values.put(name, (String) v);
				} else if (v instanceof Boolean) {
					values.put(name, (Boolean) v ? 1 : 0);
				} else if (v instanceof Double || v instanceof Float) {
					values.put(name, ((Number) v).doubleValue());
				} else {
					values.put(name, ((Number) v).longValue());
				}
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		return values;
	}

	private static Object read(Cursor cursor, int i, Class<?> t) {
		if (t == String.class) {
			return cursor.getString(i);
		}
		if (t == int.class || t == Integer.class) {
			return cursor.getInt(i);
		}
		if (t == long.class || t == Long.class) {
			return cursor.getLong(i);
		}
		if (t == short.class || t == Short.class) {
			return cursor.getShort(i);
		}
		if (t == boolean.class || t == Boolean.class) {
			return cursor.getInt(i) != 0;
		}
		if (t == float.class || t == Float.class) {
			return cursor.getFloat(i);
		}
		return cursor.getDouble(i);
	}
}
