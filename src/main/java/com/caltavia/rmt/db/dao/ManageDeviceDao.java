/*
 * Handles ManageDevice rows through ORMLite's BaseDaoImpl with a String key, which deleteDevice
 * fills with the device's MAC. Lookups filter on the deviceMac or deviceType column; deleting a
 * device also removes its stored icon file, and clearTable applies that deletion to every row
 * inside one transaction.
 */
package com.caltavia.rmt.db.dao;

import com.caltavia.rmt.common.FileUtils;
import com.caltavia.rmt.common.Settings;
import com.caltavia.rmt.db.DatabaseHelper;
import com.caltavia.rmt.db.data.ManageDevice;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.io.File;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

public class ManageDeviceDao extends BaseDaoImpl<ManageDevice, String> {
    
    public ManageDeviceDao(DatabaseHelper helper) throws SQLException {
        super(helper.getConnectionSource(), ManageDevice.class);
    }

    public ManageDeviceDao(ConnectionSource connectionSource, Class<ManageDevice> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }
    
    /**
     * 根据Mac地址找设备
     * @param deviceMac
     */
    public ManageDevice getDeviceByMac(String deviceMac) throws SQLException {
        QueryBuilder<ManageDevice, String> constructQueryBuilder = queryBuilder();
        constructQueryBuilder.where().eq("deviceMac", deviceMac);
        PreparedQuery<ManageDevice> prepare = constructQueryBuilder.prepare();
        List<ManageDevice> dataList = query(prepare);
        // Returns the first matching row, or null when no device has that MAC.
        if (!dataList.isEmpty()) {
            return dataList.get(0);
        }
        return null;
    }
    
    /**
     * 获取指定设备类型的device列表
     * @param deviceType
     * @throws SQLException
     */
    public List<ManageDevice> getDeviceList(int deviceType) throws SQLException {
        QueryBuilder<ManageDevice, String> constructQueryBuilder = queryBuilder();
        Where<ManageDevice, String> where = constructQueryBuilder.where();
        where.eq("deviceType", deviceType);
        PreparedQuery<ManageDevice> prepare = constructQueryBuilder.prepare();
        // Empty list when no device has that type.
        return query(prepare);
    }
    
    public void deleteDevice(final ManageDevice manageDevice) throws SQLException{
        deleteById(manageDevice.getDeviceMac());
        // For deviceMac "AA" the path is DEVICE_ICON_PATH, a separator, then "AA.png"; the file
        // goes after the row, and a rollback in clearTable restores rows but not files already
        // deleted.
        File file = new File(Settings.DEVICE_ICON_PATH + File.separator + manageDevice.getDeviceMac() + ".png");
        FileUtils.deleteFile(file);
    }
    
    public void clearTable() throws SQLException {
        // Each row goes through deleteDevice, so icon files are removed along with the rows.
        TransactionManager.callInTransaction(connectionSource, new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                Iterator<ManageDevice> iterator = queryForAll().iterator();
                while (iterator.hasNext()) {
                    deleteDevice(iterator.next());
                }
                return null;
            }
        });
    }
}
