/*
 * Handles GroupData rows keyed by Long and keeps GroupContentData in step: removing a group also
 * removes the content rows bearing its id, and clearing the table runs that removal for each group
 * inside one transaction.
 */
package com.caltavia.rmt.db.dao;

import android.util.Log;

import com.caltavia.rmt.db.DatabaseHelper;
import com.caltavia.rmt.db.data.GroupContentData;
import com.caltavia.rmt.db.data.GroupData;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.concurrent.Callable;

public class GroupDataDao extends BaseDaoImpl<GroupData, Long> {

    public GroupDataDao(DatabaseHelper helper) throws SQLException {
        super(helper.getConnectionSource(), GroupData.class);
    }

    public GroupDataDao(ConnectionSource connectionSource, Class<GroupData> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }
    
    /**
     * 根据groupId 删除表中数据
     * @param groupData 要删除的分组
     */
    public void deleteGroupByGroupId(GroupData groupData) throws SQLException {
        Log.e("groupData_ID", groupData.getId()+"");
        // The group row goes first; called outside a transaction, a failure in the content delete
        // below leaves those content rows without their group.
        deleteById(groupData.getId());
        //删除分组内容表中数据
        GroupContentDataDao groupContentDataDao = new GroupContentDataDao(connectionSource, GroupContentData.class);
        groupContentDataDao.deleteGroupContentByGroupId(groupData.getId());
    }
    
    public void clearTable() throws SQLException {
        TransactionManager.callInTransaction(connectionSource, new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                Iterator<GroupData> iterator = queryForAll().iterator();
                while (iterator.hasNext()) {
                    deleteGroupByGroupId(iterator.next());
                }
                return null;
            }
        });
    }
}
