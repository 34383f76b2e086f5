/*
 * Favorite row, mapped by the project's own annotations to table t_favorite. The key field mid is
 * stored in a TEXT column named id, and type is stored in an INTEGER column.
 */
package com.velronor.tour.bean;

import com.velronor.tour.db.ColunmType;
import com.velronor.tour.db.annotation.Column;
import com.velronor.tour.db.annotation.Id;
import com.velronor.tour.db.annotation.Table;

@Table(name = "t_favorite")
public class Favorite {
	@Id
	@Column(name = "id", type = ColunmType.TEXT)
	public String mid;
	@Column(name = "type", type = ColunmType.INTEGER)
	public int type;
}
