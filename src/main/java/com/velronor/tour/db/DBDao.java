/*
 * Declares the generic data-access contract for one entity type T: insert, delete, update, single
 * and list queries, counts and existence checks, plus raw SQL. Selection strings pair with
 * selectionArgs arrays in the SQLite placeholder style.
 */
package com.velronor.tour.db;

import android.database.sqlite.SQLiteOpenHelper;

import java.util.List;
import java.util.Map;

public interface DBDao<T> {

	public long insert(T entity);

	public void delete(int id);

	public void delete(String whereClause, String[] whereArgs);

	public void delete(Integer... id);

	public void deleteAll();

	public void update(T entity);

	public T queryOne(int id);

	public List<T> queryList();

	public List<Map<String, String>> queryMapList(String selection,
			String[] selectionArgs);

	public int queryCount(String selection, String[] selectionArgs);

	/**
	 * Parameters follow the argument order of SQLiteDatabase.query, so values can be forwarded
	 * unchanged.
	 */
	public List<T> queryList(String[] columns, String selection,
			String[] selectionArgs, String groupBy, String having,
			String orderBy, String limit);

	public List<T> rawQuery(String sql, String[] selectionArgs);

	public boolean isExist(String selection, String[] selectionArgs);

	public void execSql(String sql, Object[] bindArgs);

	/**
	 * 插入一个集合
	 * 
	 * @param entitys
	 */
	public long insertList(List<T> entitys);

	/**
	 * 插入一条数据并返回数据的id
	 * 
	 * @param entity
	 * @param isUpdate
	 */
	public long insert(T entity, boolean isUpdate);

	/**
	 * 插入多条数据，要忽略当前已经存在的数据，当数据不存在时才插入
	 * 
	 * @param entitys
	 * @param isIgnore
	 */
	public long insertList(List<T> entitys, boolean isIgnore);

	/**
	 * Exposes the helper for callers that need the database directly.
	 */
	public SQLiteOpenHelper getDbHelper();

}
