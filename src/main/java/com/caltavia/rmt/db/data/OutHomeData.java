/*
 * An ORMLite row of out_home_table, handled by OutHomeDataDao, holding only a database key and the
 * id of its scene.
 */
package com.caltavia.rmt.db.data;

import com.caltavia.rmt.db.dao.OutHomeDataDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * "Leave home" scene snapshot: rows of one scene share sceneId.
 */
@DatabaseTable(daoClass = OutHomeDataDao.class, tableName = "out_home_table")
public class OutHomeData {

	/**
	 * ORMLite sets this on create; until then it is 0.
	 */
	@DatabaseField(generatedId = true)
	private long id;

	@DatabaseField
	private long sceneId;

	public OutHomeData() {
	}
}
