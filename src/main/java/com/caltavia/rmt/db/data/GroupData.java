/*
 * An ORMLite row of group_table, handled by GroupDataDao, naming a group of plugs. It is
 * Serializable, so a whole instance can be written out with Java serialization, and equality and
 * hashing rest on id alone.
 */
package com.caltavia.rmt.db.data;

import com.caltavia.rmt.db.dao.GroupDataDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A group of plugs. The id is given by the code (1, or the last id + 1), not generated. Two
 * instances of the same group are equal.
 */
@DatabaseTable(daoClass = GroupDataDao.class, tableName = "group_table")
public class GroupData implements Serializable {

	/**
	 * Marked id rather than generatedId, so ORMLite stores whatever value is set here as the
	 * primary key, and a new group must get its id before it is created.
	 */
	@DatabaseField(id = true)
	private long id;

	@DatabaseField
	private String name;

	@DatabaseField
	private String dataOne;

	@DatabaseField
	private String dataTwo;

	@DatabaseField
	private String dataThree;

	public GroupData() {
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDataOne() {
		return dataOne;
	}

	public void setDataOne(String dataOne) {
		this.dataOne = dataOne;
	}

	public String getDataTwo() {
		return dataTwo;
	}

	public void setDataTwo(String dataTwo) {
		this.dataTwo = dataTwo;
	}

	public String getDataThree() {
		return dataThree;
	}

	public void setDataThree(String dataThree) {
		this.dataThree = dataThree;
	}

	@Override
	public boolean equals(Object o) {
		// name and the data fields are ignored, so a renamed copy still equals the stored group.
		return o instanceof GroupData && ((GroupData) o).id == id;
	}

	@Override
	public int hashCode() {
		// Folds the 64-bit id into 32 bits as Long.hashCode does (id 5 gives 5), which keeps it
		// consistent with equals.
		return (int) (id ^ (id >>> 32));
	}
}
