/*
 * Handles GoHomeData rows, keyed by Long, on top of ORMLite's BaseDaoImpl, adding deletion and an
 * existence test by sceneId and a transactional clear of the whole table.
 */
package com.caltavia.rmt.db.dao;

import com.caltavia.rmt.db.DatabaseHelper;
import com.caltavia.rmt.db.data.GoHomeData;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

public class GoHomeDataDao extends BaseDaoImpl<GoHomeData, Long> {

    public GoHomeDataDao(DatabaseHelper helper) throws SQLException {
        super(helper.getConnectionSource(), GoHomeData.class);
    }
    
    /**
     * Lets another DAO build this one on a connection source it already holds instead of going
     * through the helper.
     */
    public GoHomeDataDao(ConnectionSource connectionSource, Class<GoHomeData> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * Issues a single DELETE on rows whose sceneId equals the argument; when no row matches,
     * nothing is deleted and nothing is thrown.
     */
    public void deleteBySceneId(long sceneId) throws SQLException{
        DeleteBuilder<GoHomeData, Long> deleteBuilder = deleteBuilder();
        Where<GoHomeData, Long> where = deleteBuilder.where();
        where.eq("sceneId", sceneId);
        PreparedDelete<GoHomeData> prepare = deleteBuilder.prepare();
        delete(prepare);
    }
    
    //判断表中是否存在场景
    public boolean sceneExist(long sceneId) throws SQLException{
        // Fetches every matching row just to test for emptiness; true when at least one row
        // carries the sceneId.
        QueryBuilder<GoHomeData, Long> queryBuilder = queryBuilder();
        Where<GoHomeData, Long> where = queryBuilder.where();
        where.eq("sceneId", sceneId);
        PreparedQuery<GoHomeData> prepare = queryBuilder.prepare();
        List<GoHomeData> dataList = new ArrayList<GoHomeData>();
        dataList.addAll(query(prepare));
        return !dataList.isEmpty();
    }
    
    public void clearTable() throws SQLException {
        // Runs in one transaction, so if any delete throws, the rows already deleted are rolled
        // back and the table stays whole.
        TransactionManager.callInTransaction(connectionSource, new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                Iterator<GoHomeData> iterator = queryForAll().iterator();
                while (iterator.hasNext()) {
                    delete(iterator.next());
                }
                return null;
            }
        });
    }
}
