package com.quarador.android.splat.download.b.b;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.quarador.android.splat.download.view.DownloadInfo;
import com.quarador.ormlite.a.f;
import com.quarador.ormlite.android.a.b_2;
import com.quarador.ormlite.f.c_2;
import com.quarador.ormlite.g.e;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Set;

public class DatabaseHelper extends b_2 {

    private HashMap<String, f> daoCache;
    private static volatile DatabaseHelper instance;

    private DatabaseHelper(Context context) {
        // Raising the version runs the upgrade method, which drops and recreates the table and
        // loses stored rows.
        super(context, "course.db", null, 1);//1是数据库的版本号
        daoCache = new HashMap<>();
    }

    /**
     * Double-checked locking; instance is volatile so the published object is fully built.
     */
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

    @Override
    public synchronized f a(Class clz) {
        // 从缓存里面取
        f dao = null;

        String clzName = clz.getSimpleName();
        if (daoCache.containsKey(clzName)) {
            dao = daoCache.get(clzName);
        }

        if (dao == null) {
            try {
                dao = super.a(clz);
                daoCache.put(clzName, dao);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        return dao;
    }

    @Override
    public void a(SQLiteDatabase sqLiteDatabase, c_2 connectionSource) {
        try {
            e.a(connectionSource, DownloadInfo.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void a(SQLiteDatabase sqLiteDatabase, c_2 connectionSource, int i, int i1) {
        try {
            e.a(connectionSource, DownloadInfo.class, true);
            // 重新创建表
            a(sqLiteDatabase, connectionSource);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void close() {
        Set<String> keys = daoCache.keySet();
        for (String key : keys) {
            f dao = daoCache.get(key);
        }
        super.close();
    }
}
