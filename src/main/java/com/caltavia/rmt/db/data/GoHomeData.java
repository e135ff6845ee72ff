/*
 * An ORMLite row of go_home_table, handled by GoHomeDataDao, holding only a database key and the
 * id of its scene.
 */
package com.caltavia.rmt.db.data;

import com.caltavia.rmt.db.dao.GoHomeDataDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * "Back home" scene snapshot: rows of one scene share sceneId.
 */
@DatabaseTable(daoClass = GoHomeDataDao.class, tableName = "go_home_table")
public class GoHomeData {

	/**
	 * ORMLite sets this on create; until then it is 0.
	 */
	@DatabaseField(generatedId = true)
	private long id;

	@DatabaseField
	private long sceneId;

	public GoHomeData() {
	}
}
