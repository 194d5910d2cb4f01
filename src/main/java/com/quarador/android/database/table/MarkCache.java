/*
 * ORMLite entity for table MarkCache with setters only; ORMLite reads and fills the private fields
 * itself. Its id is not generated, so setId must supply a distinct value before inserting. type
 * stays -1 unless setType runs, and caches is stored as one string column.
 */
package com.quarador.android.database.table;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "MarkCache")
public class MarkCache {
    @DatabaseField(id = true, unique = true)
    private String id = null;
    @DatabaseField
    private int type = -1;
    @DatabaseField
    private String filterTag = null;
    @DatabaseField
    private String caches = null;
    @DatabaseField
    private Date creattime = null;

    public void setType(int type){
        this.type = type;
    }
    public void setId(String id){
        this.id = id;
    }
    public void setCreattime(Date date){
        this.creattime = date;
    }
    public void setFilterTag(String filterTag){
        this.filterTag = filterTag;
    }
    public void setCaches(String caches){
        this.caches = caches;
    }
}
