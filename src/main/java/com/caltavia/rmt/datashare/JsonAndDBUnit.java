/*
 * Exports the device, group and group-membership tables to JSON files, and imports them back into
 * the database. Export reads each table through its DAO and writes one JSON array per table under
 * Settings.SHARED_PATH, plus a small screen-size file. Import reads the same file names from the
 * SharedData folder under Settings.CACHE_PATH and replaces the rows. resetDB runs the three
 * imports in order and then copies the folder in the background; resetApplactionData then rebuilds
 * the in-memory device list and the network unit from the refreshed table. A constructor must run
 * before any instance method, because every DAO is built on the static helper it acquires.
 */
package com.caltavia.rmt.datashare;

import android.content.Context;
import android.util.Log;

import cn.com.broadlink.blnetworkunit.ScanDevice;

import com.caltavia.rmt.CaltaviaApplication;
import com.caltavia.rmt.common.FileUtils;
import com.caltavia.rmt.common.Settings;
import com.caltavia.rmt.db.DatabaseHelper;
import com.caltavia.rmt.db.dao.GroupContentDataDao;
import com.caltavia.rmt.db.dao.GroupDataDao;
import com.caltavia.rmt.db.dao.ManageDeviceDao;
import com.caltavia.rmt.db.data.GroupContentData;
import com.caltavia.rmt.db.data.GroupData;
import com.caltavia.rmt.db.data.ManageDevice;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonAndDBUnit {
	/**
	 * Static, so every instance shares one helper. It is acquired by the first constructor and
	 * released only by closeDataBaseHelper.
	 */
	private static DatabaseHelper mDatabaseHelper;
	private Context mContext;
	/**
	 * Folder segment that import methods append to Settings.CACHE_PATH, giving e.g. CACHE_PATH +
	 * "/SharedData/jsonDevice".
	 */
	private static final String SHARE_FILE_NAME=File.separator+"SharedData"+File.separator;
	public JsonAndDBUnit(Context context) {
		mContext = context;
		// After closeDataBaseHelper sets the helper back to null, the next constructor acquires a
		// new one.
		if (mDatabaseHelper == null) {
			mDatabaseHelper = OpenHelperManager.getHelper(mContext,
					DatabaseHelper.class);
		}

	}

	/**
	 * 数据库要关闭时调用这个方法
	 */
	public static void closeDataBaseHelper() {
		// The helper is released only once, and a later constructor can acquire it again.
		if (mDatabaseHelper != null) {
			OpenHelperManager.releaseHelper();
			mDatabaseHelper = null;
		}
	}

	
	/**
	 * The three table exports each catch their own exceptions, so one failing table does not stop
	 * the others. creatPhoneDPI has no catch, so an exception there skips all three.
	 */
	public void creatAllJsonFile() {
		creatPhoneDPI();
		createDeviceJsonFile();
		createGroupJson();
		createGroupContentJson();
	}
	
	
	/**
	 * 用于记录导出本地文件后 运行的android设备的屏幕分辨率
	 */
	public void creatPhoneDPI(){
		
		// The file holds a one-element array such as [{"window_h":H,"window_w":W}], using the
		// current values in Settings.
		JsonArray phoneDpiJsonArray= new JsonArray();
		JsonObject  phoneDPIJsonObject= new JsonObject();
		
		phoneDPIJsonObject.addProperty(JsonFileUnit.WINDOW_HEIGHT, Settings.P_HEIGHT);
		phoneDPIJsonObject.addProperty(JsonFileUnit.WINDOW_WIDTH, Settings.P_WIDTH);
		phoneDpiJsonArray.add(phoneDPIJsonObject);
		
		String phoneDpi=phoneDpiJsonArray.toString();
		FileUtils.saveStringToFile(phoneDpi, Settings.SHARED_PATH+File.separator+"phone_dpi");
		
	}
	/**
	 * 创建设备信息的json文件
	 */
	public void createDeviceJsonFile() {
		try {
			ManageDeviceDao manageDeviceDao = new ManageDeviceDao(
					mDatabaseHelper);
			// Reads every device row; an empty table writes "[]".
			ArrayList<ManageDevice> allDeviceList = new ArrayList<ManageDevice>();
			allDeviceList.addAll(manageDeviceDao.queryForAll());
			JSONArray jsonDeviceArray = new JSONArray();
			for (int i = 0; i < allDeviceList.size(); i++) {
				ManageDevice manageDevice = allDeviceList.get(i);
				JSONObject jsonDevice = new JSONObject();
				jsonDevice.put(JsonFileUnit.MAC, manageDevice.getDeviceMac());// 设备mac
				jsonDevice.put(JsonFileUnit.TYPE, manageDevice.getDeviceType());// 设备类型
				jsonDevice.put(JsonFileUnit.NAME, manageDevice.getDeviceName() + "/" + manageDevice.getLocation());
				jsonDevice.put(JsonFileUnit.PASSWORD, manageDevice.getDevicePassword());// 设备密码
				jsonDevice.put(JsonFileUnit.LOCK, manageDevice.getDeviceLock());// 设备加锁状态
				// The boolean is stored as 1 or 0, and import maps exactly 1 back to true.
				jsonDevice.put(JsonFileUnit.NEW, (manageDevice.isNews() ? 1 : 0));// 添加新的设备后是否出于暂未分配的状态
				jsonDevice.put(JsonFileUnit.LONGITUDE, manageDevice.getLongitude());// GPS经度
				jsonDevice.put(JsonFileUnit.LATITUDE, manageDevice.getLatitude());// GPS纬度
				jsonDevice.put(JsonFileUnit.SUB_DEVICE, manageDevice.getSubDevice());// 子设备个数
				jsonDevice.put(JsonFileUnit.TERMINAL_ID, manageDevice.getTerminalId());// 设备终端ID
				// Null becomes "" because org.json drops a key put with null, and import's
				// getString would then throw for the missing key.
				jsonDevice.put(JsonFileUnit.DATAONE, manageDevice.getDataOne() == null ? "" : manageDevice.getDataOne());// 预留数据段1
				jsonDevice.put(JsonFileUnit.DATATWO, manageDevice.getDataTwo() == null ? "" : manageDevice.getDataTwo());// 预留数据段2
				jsonDevice.put(JsonFileUnit.DATATHREE, manageDevice.getDataThree() == null ? "" : manageDevice.getDataThree());// 预留数据段3
				jsonDevice.put(JsonFileUnit.VERSIONS, manageDevice.getDeviceFirmware() == null ? ""
						: manageDevice.getDeviceFirmware());// 设备固件版本信息
				JSONArray jsonArray = new JSONArray();
				// Each key byte becomes a signed JSON number from -128 to 127, which
				// Byte.parseByte reads back on import.
				for (byte bPublick : manageDevice.getPublicKey()) {
					jsonArray.put(bPublick);
				}
				jsonDevice.put(JsonFileUnit.PUBLIC_KEY, jsonArray);
				jsonDeviceArray.put(jsonDevice);
			}
			String json = jsonDeviceArray.toString();
			if (CaltaviaApplication.INFO) {
				// the device json holds passwords and keys, so only the count is logged
				Log.i("json", "devices: " + jsonDeviceArray.length());
			}
			// Export writes under SHARED_PATH, while the parse methods read from CACHE_PATH plus
			// SharedData.
			FileUtils.saveStringToFile(json, Settings.SHARED_PATH
					+ File.separator + "jsonDevice");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 创建分组的json文件
	 */
	public void createGroupJson() {
		try {
			GroupDataDao groupDateDao = new GroupDataDao(mDatabaseHelper);
			List<GroupData> allGroupDataList = new ArrayList<GroupData>();
			allGroupDataList.addAll(groupDateDao.queryForAll());
			JSONArray jsonGroupArray = new JSONArray();
			for (int i = 0; i < allGroupDataList.size(); i++) {
				GroupData groupData = allGroupDataList.get(i);
				JSONObject jsonGroup = new JSONObject();
				// The database id is written so that import can restore it and the groupId values
				// in jsonGroupContent still match.
				jsonGroup.put(JsonFileUnit.ID, groupData.getId());// 分组id
				jsonGroup.put(JsonFileUnit.NAME, groupData.getName());// 分组名称
				jsonGroup.put(JsonFileUnit.DATAONE, groupData.getDataOne() == null ? "" : groupData
						.getDataOne());// 预留数据段1
				jsonGroup.put(JsonFileUnit.DATATWO, groupData.getDataTwo() == null ? "" : groupData
						.getDataTwo());// 预留数据段2
				jsonGroup.put(JsonFileUnit.DATATHREE, groupData.getDataThree() == null ? ""
						: groupData.getDataThree());// 预留数据段3
				jsonGroupArray.put(jsonGroup);
			}
			String json = jsonGroupArray.toString();
			if (CaltaviaApplication.INFO) {
				Log.i("json", json + "");
			}
			FileUtils.saveStringToFile(json, Settings.SHARED_PATH
					+ File.separator + "jsonGroup");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 创建分组中设备信息的的json文件
	 */
	public void createGroupContentJson() {
		try {
			GroupContentDataDao groupContentDataDao = new GroupContentDataDao(mDatabaseHelper);
			ArrayList<GroupContentData> allGroupContentData = new ArrayList<GroupContentData>();
			allGroupContentData.addAll(groupContentDataDao.queryForAll());
			JSONArray jsonGroupContentArray = new JSONArray();
			for (int i = 0; i < allGroupContentData.size(); i++) {
				JSONObject jsonGroupContentDate = new JSONObject();
				jsonGroupContentDate.put(JsonFileUnit.GROUP_ID, allGroupContentData.get(i).getGroupId());// 分组id
				jsonGroupContentDate.put(JsonFileUnit.DEVICE_MAC, allGroupContentData.get(i).getDeviceMac());// 设备mac
				jsonGroupContentDate.put(JsonFileUnit.DATAONE, allGroupContentData.get(i).getDataOne() == null ? ""
						: allGroupContentData.get(i).getDataOne());// 预留数据段1
				jsonGroupContentDate.put(JsonFileUnit.DATATWO, allGroupContentData.get(i).getDataTwo() == null ? ""
						: allGroupContentData.get(i).getDataTwo());// 预留数据段2
				jsonGroupContentDate.put(JsonFileUnit.DATATHREE, allGroupContentData.get(i).getDataThree() == null ? ""
						: allGroupContentData.get(i).getDataThree());// 预留数据段3
				jsonGroupContentArray.put(jsonGroupContentDate);
			}
			String json = jsonGroupContentArray.toString();
			if (CaltaviaApplication.INFO) {
				Log.i("json", json + "");
			}
			FileUtils.saveStringToFile(json, Settings.SHARED_PATH
					+ File.separator + "jsonGroupContent");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void parseDeviceJsonToDB() {
		// A null string, meaning the file was not read, skips the import and leaves the table
		// untouched.
		String jsonString = FileUtils.getStringByFile(Settings.CACHE_PATH+SHARE_FILE_NAME
				+ "jsonDevice");
		// One transaction for the clear and the inserts: if parsing throws partway, the table
		// keeps the devices it held before.
		mDatabaseHelper.getWritableDatabase().beginTransaction();
		try {

			if (jsonString != null) {
				ManageDeviceDao manageDeviceDao = new ManageDeviceDao(
						mDatabaseHelper);
				// The table is emptied before the file is parsed. With no file, nothing is
				// cleared.
				manageDeviceDao.clearTable();
				// The text must be a JSON array of objects. Anything else throws, and the cleared
				// table is rolled back.
				JSONArray deviceJsonArray = new JSONArray(jsonString);
				for (int i = 0; i < deviceJsonArray.length(); i++) {
					JSONObject jsonDevice = deviceJsonArray.getJSONObject(i);
					ManageDevice manageDevice = new ManageDevice();
					manageDevice.setDeviceMac(jsonDevice
							.getString(JsonFileUnit.MAC));
					// getString turns a numeric type into text, e.g. 10000 becomes "10000", which
					// is then parsed to a short.
					manageDevice.setDeviceType(Short.parseShort(jsonDevice
							.getString(JsonFileUnit.TYPE)));
					// Relies on the export format name + "/" + location, e.g. "Lamp/Kitchen" gives
					// name "Lamp" and location "Kitchen", and "/" an empty name and location.
					manageDevice.setDeviceName(jsonDevice.getString(JsonFileUnit.NAME).split("/", -1)[0]);
					// keep a trailing empty location instead of dropping it
					manageDevice.setLocation(jsonDevice.getString(JsonFileUnit.NAME).split("/", -1)[1]);
					manageDevice.setDevicePassword(jsonDevice
							.getInt(JsonFileUnit.PASSWORD));
					manageDevice.setDeviceLock(jsonDevice
							.getInt(JsonFileUnit.LOCK));
					manageDevice.setNews(jsonDevice.getInt(JsonFileUnit.NEW) == 1 ? true
							: false);
					manageDevice.setLatitude(jsonDevice
							.getDouble(JsonFileUnit.LATITUDE));
					manageDevice.setLongitude(jsonDevice
							.getDouble(JsonFileUnit.LONGITUDE));
					manageDevice.setSubDevice(jsonDevice
							.getInt(JsonFileUnit.SUB_DEVICE));
					manageDevice.setTerminalId(jsonDevice
							.getInt(JsonFileUnit.TERMINAL_ID));
					manageDevice.setDataOne(jsonDevice
							.getString(JsonFileUnit.DATAONE));
					manageDevice.setDataTwo(jsonDevice
							.getString(JsonFileUnit.DATATWO));
					manageDevice.setDataThree(jsonDevice
							.getString(JsonFileUnit.DATATHREE));
					manageDevice.setDeviceFirmware(jsonDevice
							.getString(JsonFileUnit.VERSIONS));
					JSONArray jsonArray = jsonDevice
							.getJSONArray(JsonFileUnit.PUBLIC_KEY);
					// The key length follows the array, so an empty array gives an empty key.
					byte[] publickKeys = new byte[jsonArray.length()];
					for (int n = 0; n < jsonArray.length(); n++) {
						publickKeys[n] = Byte.parseByte(jsonArray.get(n)
								.toString());
					}
					manageDevice.setPublicKey(publickKeys);
					// Each row is written as it is parsed, inside the transaction opened above.
					manageDeviceDao.createOrUpdate(manageDevice);// 插入或者更新
				}
			}
			// Reached only when every row parsed and inserted. Otherwise endTransaction discards
			// the clear and the inserts.
			mDatabaseHelper.getWritableDatabase().setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs on success and on failure, so the transaction is always closed.
			mDatabaseHelper.getWritableDatabase().endTransaction();
		}
	}

	public void parseGroupJsonToDB() {
		String jsonString = FileUtils.getStringByFile(Settings.CACHE_PATH +SHARE_FILE_NAME
				+ "jsonGroup");

		try {
			if (jsonString != null) {
				GroupDataDao groupDataDao = new GroupDataDao(mDatabaseHelper);
				// Unlike the device import, no transaction is opened here. A failure after this
				// line leaves the groups inserted up to that point.
				groupDataDao.clearTable();
				JSONArray groupJsonArray = new JSONArray(jsonString);
				for (int i = 0; i < groupJsonArray.length(); i++) {
					JSONObject jsonGroup = groupJsonArray.getJSONObject(i);
					GroupData group = new GroupData();
					// Keeping the exported id lets createOrUpdate recreate each group with its old
					// key.
					group.setId(jsonGroup.getLong(JsonFileUnit.ID));
					group.setName(jsonGroup.getString(JsonFileUnit.NAME));
					group.setDataOne(jsonGroup.getString(JsonFileUnit.DATAONE));
					group.setDataTwo(jsonGroup.getString(JsonFileUnit.DATATWO));
					group.setDataThree(jsonGroup
							.getString(JsonFileUnit.DATATHREE));
					groupDataDao.createOrUpdate(group);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void parseGroupContentJsonToDB() {
		String jsonString = FileUtils.getStringByFile(Settings.CACHE_PATH +SHARE_FILE_NAME
				+ "jsonGroupContent");
		try {
			if (jsonString != null) {
				GroupContentDataDao groupContentDataDao = new GroupContentDataDao(
						mDatabaseHelper);
				// This table is not cleared here: parseGroupJsonToDB, run just before, removed the
				// rows of every group it cleared. The rows carry no id, so each one is inserted.
				JSONArray groupContentJsonArray = new JSONArray(jsonString);
				for (int i = 0; i < groupContentJsonArray.length(); i++) {
					JSONObject jsonGroupContent = groupContentJsonArray.getJSONObject(i);
					GroupContentData groupContent = new GroupContentData();
					groupContent
							.setGroupId(jsonGroupContent.getLong(JsonFileUnit.GROUP_ID));
					groupContent.setDeviceMac(jsonGroupContent
							.getString(JsonFileUnit.DEVICE_MAC));
					groupContent
							.setDataOne(jsonGroupContent
									.getString(JsonFileUnit.DATAONE));
					groupContent
							.setDataTwo(jsonGroupContent
									.getString(JsonFileUnit.DATATWO));
					groupContent.setDataThree(jsonGroupContent
							.getString(JsonFileUnit.DATATHREE));
					// An exception on any row ends the loop, and the rows already inserted stay.
					groupContentDataDao.createOrUpdate(groupContent);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 把所有的json数据都解析出来放入数据库中
	 */
	public void resetDB() {
		// Groups are imported before their membership rows, so the groupId values refer to groups
		// that now exist.
		parseDeviceJsonToDB();
		parseGroupJsonToDB();
		parseGroupContentJsonToDB();
		// The copy runs on its own thread, so resetDB returns before it finishes, and IO errors
		// are only printed.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					FileUtils.copyDirectiory(Settings.CACHE_PATH+File.separator+"SharedData",
							Settings.BASE_PATH+File.separator+"SharedData");
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
		}).start();

	}

	public void resetApplactionData() {
		// Old devices are removed by MAC before the list is cleared, while their MACs are still
		// known.
		for (int i = 0; i < CaltaviaApplication.allDeviceList.size(); i++) {
			CaltaviaApplication.mBlNetworkUnit.removeDevice(CaltaviaApplication.allDeviceList
					.get(i).getDeviceMac());
		}
		try {
			ManageDeviceDao manageDeviceDao = new ManageDeviceDao(
					mDatabaseHelper);
			// If queryForAll throws, the list stays empty after the devices have been removed from
			// the network unit.
			CaltaviaApplication.allDeviceList.clear();
			CaltaviaApplication.allDeviceList.addAll(manageDeviceDao.queryForAll());
			for (ManageDevice manageD : CaltaviaApplication.allDeviceList) {
				ScanDevice scanDevice = new ScanDevice();
				// Rebuilds the combined "name/location" text that export writes and that
				// parseDeviceJsonToDB splits.
				scanDevice.deviceName = manageD.getDeviceName() + "/"
						+ manageD.getLocation();
				scanDevice.deviceType = manageD.getDeviceType();
				scanDevice.id = manageD.getTerminalId();
				scanDevice.lock = manageD.getDeviceLock();
				scanDevice.mac = manageD.getDeviceMac();
				scanDevice.password = manageD.getDevicePassword();
				scanDevice.publicKey = manageD.getPublicKey();
				scanDevice.subDevice = (short) manageD.getSubDevice();
				CaltaviaApplication.mBlNetworkUnit.addDevice(scanDevice);
			}

		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

}
