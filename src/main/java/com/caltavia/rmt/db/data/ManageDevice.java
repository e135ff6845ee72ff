/*
 * An ORMLite row of manage_device_table, handled by ManageDeviceDao, describing one plug: its
 * identity, name, location, coordinates, key and firmware, plus three lists of timer tasks built
 * from blnetworkdataparse types. Only fields marked DatabaseField reach the table. switchState,
 * currentPower and the year energy list have no such mark, so a device loaded from the table
 * starts with state 0, power 0 and no energy list. The three timer lists are written as
 * Java-serialized blobs, so whatever is put in them must be serializable for the row to save.
 */
package com.caltavia.rmt.db.data;

import cn.com.broadlink.blnetworkdataparse.AntiTheftTimeInfo;
import cn.com.broadlink.blnetworkdataparse.BLSP2PeriodicTaskInfo;
import cn.com.broadlink.blnetworkdataparse.BLSP2TimerTaskInfo;

import com.caltavia.rmt.db.dao.ManageDeviceDao;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;

/**
 * A plug known to the app, keyed by its MAC. switchState, currentPower and the year energy list
 * are only kept in memory; the timer lists are stored serialized and are never null.
 */
@DatabaseTable(daoClass = ManageDeviceDao.class, tableName = "manage_device_table")
public class ManageDevice {

	/**
	 * The MAC is the primary key and is not generated, so it must be set before the device is
	 * saved, and no two rows can share one.
	 */
	@DatabaseField(id = true)
	private String deviceMac;

	@DatabaseField
	private short deviceType;

	@DatabaseField
	private String deviceName;

	/**
	 * A blank location is stored as a single space.
	 */
	@DatabaseField
	private String location;

	@DatabaseField
	private int devicePassword;

	@DatabaseField
	private int deviceLock;

	@DatabaseField
	private int terminalId;

	@DatabaseField
	private int subDevice;

	@DatabaseField
	private double latitude;

	@DatabaseField
	private double longitude;

	/**
	 * Stored as a raw blob, byte for byte.
	 */
	@DatabaseField(dataType = DataType.BYTE_ARRAY)
	private byte[] publicKey;

	/**
	 * True until the plug has been set up once.
	 */
	@DatabaseField
	private boolean news = true;

	@DatabaseField
	private String deviceFirmware;

	@DatabaseField
	private String dataOne;

	@DatabaseField
	private String dataTwo;

	@DatabaseField
	private String dataThree;

	/**
	 * Starts empty, so a new device already has a list to add tasks to.
	 */
	@DatabaseField(dataType = DataType.SERIALIZABLE)
	private ArrayList<BLSP2PeriodicTaskInfo> sp2PeriodicTaskList = new ArrayList<BLSP2PeriodicTaskInfo>();

	@DatabaseField(dataType = DataType.SERIALIZABLE)
	private ArrayList<BLSP2TimerTaskInfo> sp2TimerTaskInfoList = new ArrayList<BLSP2TimerTaskInfo>();

	@DatabaseField(dataType = DataType.SERIALIZABLE)
	private ArrayList<AntiTheftTimeInfo> sp2AntiTheftTimeList = new ArrayList<AntiTheftTimeInfo>();

	/**
	 * 0 off, 1 on, 3 offline.
	 */
	private int switchState;

	private float currentPower;

	private List<EnergyInfo> mYearEnergyInfoList;

	/**
	 * ORMLite uses this no-argument constructor to build a device from a row.
	 */
	public ManageDevice() {
	}

	public String getDeviceMac() {
		return deviceMac;
	}

	public void setDeviceMac(String deviceMac) {
		this.deviceMac = deviceMac;
	}

	public short getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(short deviceType) {
		this.deviceType = deviceType;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public int getDevicePassword() {
		return devicePassword;
	}

	public void setDevicePassword(int devicePassword) {
		this.devicePassword = devicePassword;
	}

	public int getDeviceLock() {
		return deviceLock;
	}

	public void setDeviceLock(int deviceLock) {
		this.deviceLock = deviceLock;
	}

	public int getTerminalId() {
		return terminalId;
	}

	public void setTerminalId(int terminalId) {
		this.terminalId = terminalId;
	}

	public int getSubDevice() {
		return subDevice;
	}

	public void setSubDevice(int subDevice) {
		this.subDevice = subDevice;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public byte[] getPublicKey() {
		// Returns the stored array itself, so changing its bytes changes this device's key without
		// any setter call.
		return publicKey;
	}

	public void setPublicKey(byte[] publicKey) {
		this.publicKey = publicKey;
	}

	public boolean isNews() {
		return news;
	}

	public void setNews(boolean news) {
		this.news = news;
	}

	public String getDeviceFirmware() {
		return deviceFirmware;
	}

	public void setDeviceFirmware(String deviceFirmware) {
		this.deviceFirmware = deviceFirmware;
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

	/**
	 * Returns the live list; tasks added to it reach the table only when the device is written
	 * again through the DAO.
	 */
	public ArrayList<BLSP2PeriodicTaskInfo> getSp2PeriodicTaskList() {
		return sp2PeriodicTaskList;
	}

	/**
	 * Keeps the list passed in; null leaves an empty list.
	 */
	public void setSp2PeriodicTaskList(ArrayList<BLSP2PeriodicTaskInfo> sp2PeriodicTaskList) {
		this.sp2PeriodicTaskList = sp2PeriodicTaskList != null ? sp2PeriodicTaskList : new ArrayList<BLSP2PeriodicTaskInfo>();
	}

	public ArrayList<BLSP2TimerTaskInfo> getSp2TimerTaskInfoList() {
		return sp2TimerTaskInfoList;
	}

	/**
	 * Same rule as the periodic list: null becomes a fresh empty list.
	 */
	public void setSp2TimerTaskInfoList(ArrayList<BLSP2TimerTaskInfo> sp2TimerTaskInfoList) {
		this.sp2TimerTaskInfoList = sp2TimerTaskInfoList != null ? sp2TimerTaskInfoList : new ArrayList<BLSP2TimerTaskInfo>();
	}

	public ArrayList<AntiTheftTimeInfo> getSp2AntiTheftTimeList() {
		return sp2AntiTheftTimeList;
	}

	public void setSp2AntiTheftTimeList(ArrayList<AntiTheftTimeInfo> sp2AntiTheftTimeList) {
		// Same null rule: an empty list replaces null.
		this.sp2AntiTheftTimeList = sp2AntiTheftTimeList != null ? sp2AntiTheftTimeList : new ArrayList<AntiTheftTimeInfo>();
	}

	public int getSwitchState() {
		// Not stored, so after a load this is 0 (off) until something sets it.
		return switchState;
	}

	public void setSwitchState(int switchState) {
		this.switchState = switchState;
	}

	public float getCurrentPower() {
		return currentPower;
	}

	public void setCurrentPower(float currentPower) {
		this.currentPower = currentPower;
	}

	public List<EnergyInfo> getmYearEnergyInfoList() {
		// Unlike the timer lists, this may be null, since nothing here gives it a starting value.
		return mYearEnergyInfoList;
	}

	public void setmYearEnergyInfoList(List<EnergyInfo> mYearEnergyInfoList) {
		this.mYearEnergyInfoList = mYearEnergyInfoList;
	}
}
