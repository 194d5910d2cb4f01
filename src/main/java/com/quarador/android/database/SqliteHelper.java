/*
 * ORMLite open helper for the database file sqlite.db at schema version 1. Its onCreate and
 * onUpgrade do nothing, so every table is created and migrated through DbManager.initTableVersion
 * instead.
 */
package com.quarador.android.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;

public class SqliteHelper extends OrmLiteSqliteOpenHelper{

    /** The (Context) constructor is the one OpenHelperManager calls. */
    public SqliteHelper(Context context){
        super(context,"sqlite.db",null,1);
    }

    @Override
    public void onCreate(SQLiteDatabase iSQLiteDatabase, ConnectionSource iConnectionSource) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase iSQLiteDatabase, ConnectionSource iConnectionSource, int oldVersion, int newVersion) {

    }
}
