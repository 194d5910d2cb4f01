/*
 * Opens the SQLite file course.db at version 1 through ORMLite and creates the DownloadInfo table
 * on first creation. On any version change it drops and recreates that table. It hands out DAOs
 * cached by entity class, and one shared helper is created lazily and reused by every caller.
 */
package com.quarador.android.splat.download.b.b;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.quarador.android.splat.download.view.DownloadInfo;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Set;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    private HashMap<String, Dao> daoCache;
    /**
     * volatile lets the double-checked creation in getInstance publish a fully built helper to
     * other threads.
     */
    private static volatile DatabaseHelper instance;

    private DatabaseHelper(Context context) {
        super(context, "course.db", null, 1);//1是数据库的版本号
        daoCache = new HashMap<>();
    }

    public static DatabaseHelper getInstance(Context context) {

        if (instance == null) {
            synchronized (DatabaseHelper.class) {
                if (instance == null) {
                    instance = new DatabaseHelper(context);
                }
            }
        }

        return instance;
    }

    /**
     * The cache key is the class's simple name, so two entity classes with the same simple name in
     * different packages would share one entry. A failed lookup returns null and is not cached, so
     * the next call retries.
     */
    @Override
    public synchronized Dao getDao(Class clz) {
        // 从缓存里面取
        Dao dao = null;

        String clzName = clz.getSimpleName();
        if (daoCache.containsKey(clzName)) {
            dao = daoCache.get(clzName);
        }

        if (dao == null) {
            try {
                dao = super.getDao(clz);
                daoCache.put(clzName, dao);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        return dao;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, DownloadInfo.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Every upgrade drops the table, ignoring errors, and recreates it, so all stored download
     * rows are lost.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int i, int i1) {
        try {
            TableUtils.dropTable(connectionSource, DownloadInfo.class, true);
            // 重新创建表
            onCreate(sqLiteDatabase, connectionSource);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void close() {
        Set<String> keys = daoCache.keySet();
        for (String key : keys) {
            Dao dao = daoCache.get(key);
        }
        super.close();
    }
}
