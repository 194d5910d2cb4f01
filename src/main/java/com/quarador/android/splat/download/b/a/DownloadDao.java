/*
 * Wraps the ORMLite DAO for DownloadInfo rows as a process-wide singleton. Each SQLException
 * becomes a printed stack trace, so callers see null, false or a silent no-op instead of an
 * exception.
 */
package com.quarador.android.splat.download.b.a;

import android.content.Context;

import com.quarador.android.splat.download.b.b.DatabaseHelper;
import com.quarador.android.splat.download.view.DownloadInfo;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

public class DownloadDao {

    /**
     * Read only when DaoHolder is first loaded, so the instance is built with the context from the
     * first getInstance call. Later contexts are stored but never rebuild it.
     */
    private static Context context;
    private final DatabaseHelper database;
    private final Dao dao;

    private static class DaoHolder {
        private static DownloadDao instance = new DownloadDao(context);
    }

    public static DownloadDao getInstance(Context context) {
        DownloadDao.context = context;
        return DaoHolder.instance;
    }

    public DownloadDao(Context context) {
        database = DatabaseHelper.getInstance(context);
        dao = database.getDao(DownloadInfo.class);
    }

    /**
     * Returns null, not an empty list, when the query fails.
     */
    public List<DownloadInfo> queryAll() {
        List<DownloadInfo> list = null;
        try {
            list = dao.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    public void save(DownloadInfo downloadInfo) {
        try {
            dao.create(downloadInfo);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * True whenever delete threw no exception, so a row that did not exist still yields true.
     */
    public boolean remove(DownloadInfo downloadInfo) {
        try {
            dao.delete(downloadInfo);
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    public void update(DownloadInfo downloadInfo) {
        try {
            dao.update(downloadInfo);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
