/*
 * Contract for the class DbManager loads reflectively to migrate an already existing entity table.
 */
package com.quarador.android.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public abstract class TableUpdater {
    public abstract <T> void updateTable(Context iContext,
            SQLiteDatabase iSQLiteDatabase,Class<T>iClass);
}
