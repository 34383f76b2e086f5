/*
 * Supplies DBHelper with the database file name, schema version and the annotated entity classes
 * it manages, currently only Favorite.
 */
package com.velronor.tour.db;

import android.content.Context;

import com.velronor.tour.bean.Favorite;

public class DBBaseHelper extends DBHelper {

	private static final int DBVERSION = 2; // 数据库版本
	private static final String DBNAME = "travel.db";

	private static final Class<?>[] clazz = { Favorite.class };

	public DBBaseHelper(Context context) {
		super(context, DBNAME, null, DBVERSION, clazz);
	}

}
