/*
 * Reflection-based DAO for one entity class. The constructor collects fields annotated with
 * @Column; the one also marked @Id gives the key column used by id-based delete, update and
 * queryOne. Writes turn an entity into ContentValues through toValues, and reads turn each cursor
 * row into a new instance through toList, matching columns by annotation name. Batch inserts and
 * replaces run inside one transaction, while queryMapList and isExist take a full SQL statement
 * instead of a where clause.
 */
package com.velronor.tour.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.velronor.tour.db.annotation.Column;
import com.velronor.tour.db.annotation.Id;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * DBDao 的通用实现：按实体类的 @Column 字段读写，@Id 字段为主键
 */
public class DBDaoImpl<T> implements DBDao<T> {

	private final SQLiteOpenHelper dbHelper;
	private final Class<T> clazz;
	private final String tableName;
	/**
	 * Annotated fields in declaration order, made accessible once here so private fields can be
	 * read and set later.
	 */
	private final List<Field> columns = new ArrayList<Field>();
	private String idColumn;

	public DBDaoImpl(SQLiteOpenHelper dbHelper, Class<T> clazz) {
		this.dbHelper = dbHelper;
		this.clazz = clazz;
		this.tableName = DBHelper.getTableName(clazz);
		// getDeclaredFields returns only this class's own fields, so annotated fields in a
		// superclass are not mapped.
		for (Field field : clazz.getDeclaredFields()) {
			Column column = field.getAnnotation(Column.class);
			if (column == null)
				continue;
			field.setAccessible(true);
			columns.add(field);
			if (field.isAnnotationPresent(Id.class))
				idColumn = column.name();
		}
	}

	@Override
	public SQLiteOpenHelper getDbHelper() {
		return dbHelper;
	}

	@Override
	public long insert(T entity) {
		return insert(entity, false);
	}

	/** isUpdate 为 true 时已存在的数据被替换 */
	@Override
	public long insert(T entity, boolean isUpdate) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (isUpdate)
			return db.replace(tableName, null, toValues(entity));
		return db.insert(tableName, null, toValues(entity));
	}

	@Override
	public long insertList(List<T> entitys) {
		return insertList(entitys, false);
	}

	/** isIgnore 为 true 时跳过已存在的数据；返回最后插入的行 id */
	@Override
	public long insertList(List<T> entitys, boolean isIgnore) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// The result stays -1 for an empty list; otherwise it reflects only the last entity
		// written.
		long rowId = -1;
		db.beginTransaction();
		try {
			for (T entity : entitys) {
				if (isIgnore)
					rowId = db.insertWithOnConflict(tableName, null, toValues(entity), SQLiteDatabase.CONFLICT_IGNORE);
				else
					rowId = db.insert(tableName, null, toValues(entity));
			}
			// Without this mark, endTransaction rolls back, so an exception partway through
			// discards every row inserted so far.
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return rowId;
	}

	/** 插入或替换一条数据 */
	public long replace(T entity) {
		return insert(entity, true);
	}

	/** 插入或替换多条数据 */
	public void replaceList(List<T> entitys) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			for (T entity : entitys)
				db.replace(tableName, null, toValues(entity));
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	@Override
	public void delete(int id) {
		// Builds "idColumn=?" with the id bound as a string.
		delete(idColumn + "=?", new String[] { String.valueOf(id) });
	}

	@Override
	public void delete(String whereClause, String[] whereArgs) {
		dbHelper.getWritableDatabase().delete(tableName, whereClause, whereArgs);
	}

	@Override
	public void delete(Integer... id) {
		for (Integer i : id)
			delete(i.intValue());
	}

	@Override
	public void deleteAll() {
		// A null where clause deletes every row in the table.
		delete(null, null);
	}

	@Override
	public void update(T entity) {
		ContentValues values = toValues(entity);
		// The key value comes from the entity's own id field as stored in the ContentValues, so
		// the updated row is the one whose key matches the entity.
		dbHelper.getWritableDatabase().update(tableName, values, idColumn + "=?",
				new String[] { values.getAsString(idColumn) });
	}

	@Override
	public T queryOne(int id) {
		// Looks up by key with limit "1"; an empty result yields null.
		List<T> list = queryList(null, idColumn + "=?", new String[] { String.valueOf(id) }, null, null, null, "1");
		return list.isEmpty() ? null : list.get(0);
	}

	@Override
	public List<T> queryList() {
		return queryList(null, null, null, null, null, null, null);
	}

	@Override
	public List<T> queryList(String[] columns, String selection, String[] selectionArgs, String groupBy,
			String having, String orderBy, String limit) {
		return toList(dbHelper.getReadableDatabase().query(tableName, columns, selection, selectionArgs, groupBy,
				having, orderBy, limit));
	}

	@Override
	public List<T> rawQuery(String sql, String[] selectionArgs) {
		return toList(dbHelper.getReadableDatabase().rawQuery(sql, selectionArgs));
	}

	/** 执行完整的 SELECT 语句，每行以列名为键 */
	@Override
	public List<Map<String, String>> queryMapList(String sql, String[] selectionArgs) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		Cursor cursor = dbHelper.getReadableDatabase().rawQuery(sql, selectionArgs);
		try {
			while (cursor.moveToNext()) {
				Map<String, String> map = new HashMap<String, String>();
				for (int i = 0; i < cursor.getColumnCount(); i++)
					map.put(cursor.getColumnName(i), cursor.getString(i));
				list.add(map);
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	@Override
	public int queryCount(String selection, String[] selectionArgs) {
		// count(1) without grouping returns a single row, so 0 only appears when the cursor is
		// empty.
		Cursor cursor = dbHelper.getReadableDatabase().query(tableName, new String[] { "count(1)" }, selection,
				selectionArgs, null, null, null);
		try {
			return cursor.moveToFirst() ? cursor.getInt(0) : 0;
		} finally {
			cursor.close();
		}
	}

	/** 执行完整的 SELECT 语句，有结果时返回 true */
	@Override
	public boolean isExist(String selection, String[] selectionArgs) {
		Cursor cursor = dbHelper.getReadableDatabase().rawQuery(selection, selectionArgs);
		try {
			// getCount makes the cursor run the whole statement to count its rows.
			return cursor.getCount() > 0;
		} finally {
			cursor.close();
		}
	}

	@Override
	public void execSql(String sql, Object[] bindArgs) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// execSQL with bind args rejects a null array, hence the separate call when no args are
		// given.
		if (bindArgs == null)
			db.execSQL(sql);
		else
			db.execSQL(sql, bindArgs);
	}

	private ContentValues toValues(T entity) {
		ContentValues values = new ContentValues();
		try {
			for (Field field : columns) {
				String name = field.getAnnotation(Column.class).name();
				Object value = field.get(entity);
				// Nulls are stored as SQL NULL, byte arrays as blobs, and every other value as its
				// toString text; for example, Integer 5 is stored as "5" and then converted by the
				// column's type affinity.
				if (value == null)
					values.putNull(name);
				else if (value instanceof byte[])
					values.put(name, (byte[]) value);
				else
					values.put(name, value.toString());
			}
		} catch (IllegalAccessException e) {
			// Fields were made accessible in the constructor, so this exception is wrapped as
			// unchecked.
			throw new IllegalStateException(e);
		}
		return values;
	}

	private List<T> toList(Cursor cursor) {
		List<T> list = new ArrayList<T>();
		try {
			while (cursor.moveToNext()) {
				// newInstance needs an accessible no-argument constructor; any failure here or in
				// set is rethrown as IllegalStateException, and the cursor is still closed in
				// finally.
				T entity = clazz.newInstance();
				for (Field field : columns) {
					int index = cursor.getColumnIndex(field.getAnnotation(Column.class).name());
					// A column absent from the result, for example under a narrowed projection, or
					// a NULL value leaves the field at its default.
					if (index < 0 || cursor.isNull(index))
						continue;
					Class<?> type = field.getType();
					// The field's declared type picks the cursor getter; every type not listed is
					// read as a string.
					if (type == int.class || type == Integer.class)
						field.set(entity, cursor.getInt(index));
					else if (type == long.class || type == Long.class)
						field.set(entity, cursor.getLong(index));
					else if (type == float.class || type == Float.class)
						field.set(entity, cursor.getFloat(index));
					else if (type == double.class || type == Double.class)
						field.set(entity, cursor.getDouble(index));
					else if (type == byte[].class)
						field.set(entity, cursor.getBlob(index));
					else
						field.set(entity, cursor.getString(index));
				}
				list.add(entity);
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		} finally {
			cursor.close();
		}
		return list;
	}
}
