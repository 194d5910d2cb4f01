/*
 * Runs DbManager through one table's life cycle on the test application. A first init records the
 * table's version in the sys table; a second init creates nothing. The version row is then updated
 * through queryByField and update, and deleted. Each step is checked by reading the version back.
 */
package com.quarador.android.database;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import com.quarador.android.database.table.LoginLog;
import com.quarador.android.database.table.sysUserTableInfo;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DbManagerTest {

    @Test
    public void insertQueryUpdateDelete() {
        Context context = RuntimeEnvironment.getApplication();
        // a new table is created and its version row inserted into the "sys" table
        assertEquals(1, DbManager.initTableVersion(context, LoginLog.class, 3));
        assertEquals(3, DbManager.getTableVersion(context, LoginLog.class));
        // a second init finds the table and creates nothing
        assertEquals(-1, DbManager.initTable(context, LoginLog.class));

        // The sys table keys each version row by the table class's full name.
        List<sysUserTableInfo> rows = DbManager.queryByField(context, sysUserTableInfo.class, "tableName", LoginLog.class.getName());
        sysUserTableInfo row = rows.get(0);
        row.setTableVersion(4);
        // update returns the number of rows changed, here exactly one.
        assertEquals(1, DbManager.update(context, sysUserTableInfo.class, row));
        assertEquals(4, DbManager.getTableVersion(context, LoginLog.class));

        assertEquals(1, DbManager.delete(context, sysUserTableInfo.class, row));
        // Without a version row, getTableVersion reads -1.
        assertEquals(-1, DbManager.getTableVersion(context, LoginLog.class));
    }
}
