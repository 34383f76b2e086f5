/*
 * Favorite DAO: each instance creates its own DBBaseHelper from the context and hands it to
 * DBDaoImpl.
 */
package com.velronor.tour.db.dao;

import android.content.Context;

import com.velronor.tour.bean.Favorite;
import com.velronor.tour.db.DBBaseHelper;
import com.velronor.tour.db.DBDaoImpl;

public class FavoriteDao extends DBDaoImpl<Favorite> {

	public FavoriteDao(Context context) {
		super(new DBBaseHelper(context), Favorite.class);
	}

}
