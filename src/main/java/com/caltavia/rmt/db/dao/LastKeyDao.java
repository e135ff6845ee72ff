/*
 * Gives LastKey rows, keyed by Long, the plain ORMLite BaseDaoImpl operations with nothing added,
 * built either from the shared helper or from a given connection source.
 */
package com.caltavia.rmt.db.dao;

import com.caltavia.rmt.db.DatabaseHelper;
import com.caltavia.rmt.db.data.LastKey;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

public class LastKeyDao extends BaseDaoImpl<LastKey, Long> {

    public LastKeyDao(DatabaseHelper helper) throws SQLException {
        super(helper.getConnectionSource(), LastKey.class);
    }
    
    public LastKeyDao(ConnectionSource connectionSource, Class<LastKey> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

}
