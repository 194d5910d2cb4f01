/*
 * Row type for table sys, where DbManager keeps one version per entity class under its fully
 * qualified name. The int id is generated by the database, so new rows leave it unset.
 */
package com.quarador.android.database.table;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**各数据表的版本记录*/
@DatabaseTable(tableName = "sys")
public class sysUserTableInfo {
    @DatabaseField(generatedId = true,unique = true)
    int id;
    @DatabaseField
    String tableName;
    @DatabaseField
    int tableVersion;
    public  int getTableVersion(){
        return tableVersion;
    }
    public void setTableVersion(int tableversion){
        tableVersion = tableversion;
    }
    public void setTableName(String name){
        tableName = name;
    }
}
