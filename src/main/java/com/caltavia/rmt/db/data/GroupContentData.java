/*
 * An ORMLite row of group_content_table, handled by GroupContentDataDao, that ties one group to
 * one plug, so a plug in several groups takes one row per group. Getters and setters cover the
 * group, the plug and the three data strings, but not id.
 */
package com.caltavia.rmt.db.data;

import com.caltavia.rmt.db.dao.GroupContentDataDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Binds one plug (deviceMac) to one group (groupId). The id is generated on insert.
 */
@DatabaseTable(daoClass = GroupContentDataDao.class, tableName = "group_content_table")
public class GroupContentData {

	/**
	 * ORMLite assigns this on create, so an object built with the no-argument constructor holds 0
	 * until it is inserted.
	 */
	@DatabaseField(generatedId = true)
	private long id;

	/**
	 * Holds a GroupData id, which the code picks itself rather than the database.
	 */
	@DatabaseField
	private long groupId;

	@DatabaseField
	private String deviceMac;

	@DatabaseField
	private String dataOne;

	@DatabaseField
	private String dataTwo;

	@DatabaseField
	private String dataThree;

	public GroupContentData() {
	}

	public long getGroupId() {
		return groupId;
	}

	public void setGroupId(long groupId) {
		this.groupId = groupId;
	}

	public String getDeviceMac() {
		return deviceMac;
	}

	public void setDeviceMac(String deviceMac) {
		this.deviceMac = deviceMac;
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
}
