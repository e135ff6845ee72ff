/*
 * Handles GroupContentData rows, which carry both a groupId and a deviceMac column, through
 * ORMLite's BaseDaoImpl keyed by Long. Every method builds a where clause on one of those two
 * columns, then prepares and runs it as a delete, a list query, a single-row lookup or a count.
 * GroupDataDao builds one of these on its own connection source to remove a group's rows.
 */
package com.caltavia.rmt.db.dao;

import com.caltavia.rmt.db.DatabaseHelper;
import com.caltavia.rmt.db.data.GroupContentData;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class GroupContentDataDao extends BaseDaoImpl<GroupContentData, Long> {

    public GroupContentDataDao(DatabaseHelper helper) throws SQLException {
        super(helper.getConnectionSource(), GroupContentData.class);
    }

    public GroupContentDataDao(ConnectionSource connectionSource, Class<GroupContentData> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * 根据groupid 删除表中数据
     * @param groupId 传入表的主键
     */
    public void deleteGroupContentByGroupId(long groupId) throws SQLException {
        // Matches on the groupId column, not on the row's own id, so all rows of that group go in
        // one statement.
        DeleteBuilder<GroupContentData, Long> builder = deleteBuilder();
        Where<GroupContentData, Long> where = builder.where();
        where.eq("groupId", groupId);
        PreparedDelete<GroupContentData> prepare = builder.prepare();
        delete(prepare);
    }
    
    /**
     * 根据deviceMac 删除表中数据
     * @param deviceMac 传入devicemac
     */
    public void deleteGroupContentByDeviceMac(String deviceMac) throws SQLException {
        // Removes the device from every group it appears in, since all rows with that deviceMac
        // match.
        DeleteBuilder<GroupContentData, Long> builder = deleteBuilder();
        Where<GroupContentData, Long> where = builder.where();
        where.eq("deviceMac", deviceMac);
        PreparedDelete<GroupContentData> prepare = builder.prepare();
        delete(prepare);
    }
    
    /**
     * 根据deviceMac 查询表中数据
     * @param deviceMac 传入devicemac
     */
    public GroupContentData queryGroupContentByDeviceMac(String deviceMac) throws SQLException {
        QueryBuilder<GroupContentData, Long> builder = queryBuilder();
        Where<GroupContentData, Long> where = builder.where();
        where.eq("deviceMac", deviceMac);
        PreparedQuery<GroupContentData> prepare = builder.prepare();
        List<GroupContentData> groupContentData = query(prepare);
        // With several matching rows, only the first one the query returns is given back, in no
        // set order; no match gives null.
        if (!groupContentData.isEmpty()) {
            return groupContentData.get(0);
        }
        return null;
    }
    
    /**
     * 根据groupId 查询表中数据
     * @param groupId 传入groupId
     */
    public List<GroupContentData> queryGroupContentByGroupId(long groupId) throws SQLException {
        QueryBuilder<GroupContentData, Long> builder = queryBuilder();
        Where<GroupContentData, Long> where = builder.where();
        where.eq("groupId", groupId);
        PreparedQuery<GroupContentData> prepare = builder.prepare();
        // Empty list, not null, when the group has no rows.
        return query(prepare);
    }
    
    /**
     * 根据deviceMac 查询表个数
     * @param deviceMac 传入devicemac
     */
    public int queryGroupContentSizeByDeviceMac(String deviceMac) throws SQLException {
        QueryBuilder<GroupContentData, Long> builder = queryBuilder();
        Where<GroupContentData, Long> where = builder.where();
        where.eq("deviceMac", deviceMac);
        PreparedQuery<GroupContentData> prepare = builder.prepare();
        // The count comes from loading all matching rows and taking the list size; zero when the
        // device is in no group.
        List<GroupContentData> groupContentData = query(prepare);
        return groupContentData.size();
    }
}
