package com.quarador.android.database;

import android.database.sqlite.SQLiteDatabase;

import com.quarador.ormlite.android.a.b_2;
import com.quarador.ormlite.f.c_2;

/**
 * Both lifecycle hooks are empty, so tables are made only through DbManager.initTable, never on
 * create or upgrade.
 */
public class SqliteHelper extends b_2{

    protected SqliteHelper(){
        // Passes null arguments and version 0 to the superclass.
        super(null,null,null,0);
    }

    @Override
    public void a(SQLiteDatabase iSQLiteDatabase, c_2 iConnectionSource) {

    }

    @Override
    public void a(SQLiteDatabase iSQLiteDatabase, c_2 iConnectionSource, int oldVersion, int newVersion) {

    }
}
