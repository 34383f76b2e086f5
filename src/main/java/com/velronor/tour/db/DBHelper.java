/*
 * SQLiteOpenHelper that builds its schema from the given entity classes. onCreate issues one
 * CREATE TABLE per class. onUpgrade drops every listed table and recreates it, losing stored rows.
 * Column definitions come from the @Column name, type and length, and @Id marks the primary key.
 */
package com.velronor.tour.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

import com.velronor.tour.db.annotation.Column;
import com.velronor.tour.db.annotation.Id;
import com.velronor.tour.db.annotation.Table;

import java.lang.reflect.Field;

/**
 * 数据库帮助类：按实体类的 @Table、@Column、@Id 注解建表，升级时删表重建
 */
public class DBHelper extends SQLiteOpenHelper {

	private final Class<?>[] clazz;

	public DBHelper(Context context, String name, CursorFactory factory, int version, Class<?>[] clazz) {
		super(context, name, factory, version);
		this.clazz = clazz;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (Class<?> c : clazz) {
			db.execSQL(createTableSql(c));
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		for (Class<?> c : clazz) {
			// IF EXISTS lets the drop succeed for tables that did not exist in the old version.
			db.execSQL("DROP TABLE IF EXISTS " + getTableName(c));
		}
		onCreate(db);
	}

	public static String getTableName(Class<?> c) {
		// The class must carry @Table; getAnnotation returns null otherwise, and this line then
		// throws.
		return c.getAnnotation(Table.class).name();
	}

	private static String createTableSql(Class<?> c) {
		StringBuilder sb = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(getTableName(c)).append(" (");
		// first suppresses the comma before the first annotated column; unannotated fields are
		// skipped without affecting it.
		boolean first = true;
		for (Field field : c.getDeclaredFields()) {
			Column column = field.getAnnotation(Column.class);
			if (column == null)
				continue;
			if (!first)
				sb.append(", ");
			first = false;
			// Each column is written as its name, its type name, an optional "(length)" when
			// length is above 0, and an optional PRIMARY KEY.
			sb.append(column.name()).append(' ').append(column.type().getTypeName());
			if (column.length() > 0)
				sb.append('(').append(column.length()).append(')');
			if (field.isAnnotationPresent(Id.class))
				sb.append(" PRIMARY KEY");
		}
		return sb.append(')').toString();
	}
}
