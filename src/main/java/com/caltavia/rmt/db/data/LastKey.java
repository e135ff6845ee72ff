/*
 * ORMLite entity for table last_key_table that stores one button index per subIrId, read and
 * written through LastKeyDao.
 */
package com.caltavia.rmt.db.data;

import com.caltavia.rmt.db.dao.LastKeyDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(daoClass = LastKeyDao.class, tableName = "last_key_table")
public class LastKey {
    /**
     * subIrId is the primary key, so the table holds at most one row per subIrId.
     */
    @DatabaseField(id = true)
    private long subIrId;

    @DatabaseField
    private int buttonIndex;

    public int getButtonIndex() {
        return buttonIndex;
    }

    public void setButtonIndex(int lastKeyIndex) {
        this.buttonIndex = lastKeyIndex;
    }

    public long getSubIrId() {
        return subIrId;
    }

    public void setSubIrId(long subIrId) {
        this.subIrId = subIrId;
    }
}
