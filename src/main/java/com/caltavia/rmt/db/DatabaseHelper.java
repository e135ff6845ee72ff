/*
 * Builds the SQLite helper from which each DAO in this package takes its ORMLite connection
 * source. The same six entity tables are listed in onCreate to create them and in onUpgrade to
 * drop them, so a new entity must be added to both lists. An upgrade ends by calling onCreate,
 * which rebuilds the schema empty.
 */
package com.caltavia.rmt.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.caltavia.rmt.db.data.GoHomeData;
import com.caltavia.rmt.db.data.GroupContentData;
import com.caltavia.rmt.db.data.GroupData;
import com.caltavia.rmt.db.data.LastKey;
import com.caltavia.rmt.db.data.ManageDevice;
import com.caltavia.rmt.db.data.OutHomeData;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * Opens "caltavia.db" and creates the tables on first use. A version change replaces every table
 * rather than migrating it.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
    
    private static String DATABASE_NAME = "caltavia.db";
    /**
     * Raising this number makes SQLite call onUpgrade on installs that hold a lower version, which
     * throws away all stored rows.
     */
    private static int DATABASE_VERSION = 2;
    
    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * The if-not-exists form lets onUpgrade call this again after its drops without failing on a
     * table that is still there.
     */
    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.createTableIfNotExists(connectionSource, ManageDevice.class);                        //账号关联的设备表
            TableUtils.createTableIfNotExists(connectionSource, GoHomeData.class);                          //回到家中截屏表
            TableUtils.createTableIfNotExists(connectionSource, OutHomeData.class);                         //离家截屏表
            TableUtils.createTableIfNotExists(connectionSource, GroupContentData.class);                    //设备绑定表
            TableUtils.createTableIfNotExists(connectionSource, GroupData.class);                           //分组表
            TableUtils.createTableIfNotExists(connectionSource, LastKey.class);                             //上次离家场景中点亮的设备按钮Id表
        } catch (SQLException e) {
            // The exception is only printed, so the tables listed after the failing one stay
            // missing while opening goes on.
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            // Passing true ignores drop errors, so a table that was never created does not stop
            // the drops after it.
            TableUtils.dropTable(connectionSource, ManageDevice.class, true);                               //账号关联的设备表
            TableUtils.dropTable(connectionSource, GoHomeData.class, true);                                 //回到家中截屏表
            TableUtils.dropTable(connectionSource, OutHomeData.class, true);                                //离家截屏表
            TableUtils.dropTable(connectionSource, GroupContentData.class, true);                           //设备绑定表
            TableUtils.dropTable(connectionSource, GroupData.class, true);                                  //分组表 
            TableUtils.dropTable(connectionSource, LastKey.class, true);                                    //上次离家场景中点亮的设备按钮Id表
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Sits outside the try, so the tables are recreated even if a drop threw.
        onCreate(database, connectionSource);
    }
}
