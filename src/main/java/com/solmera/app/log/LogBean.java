/*
 * Maps one row of the "LogBean" table for ORMLite: each annotated field is a column, and id is the
 * primary key, so ids must be unique. Only setters exist, so this class fills beans to be stored
 * and reads nothing back.
 */
package com.solmera.app.log;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One log line a Weex page wrote in debug mode.
 */
@DatabaseTable(tableName = "LogBean")
public class LogBean {

    @DatabaseField(id = true)
    private String id;

    @DatabaseField
    private String flag;

    @DatabaseField
    private String logType;

    @DatabaseField
    private String otherString;

    @DatabaseField
    private String time;

    @DatabaseField
    private String content;

    public void setId(String id) {
        this.id = id;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public void setLogType(String logType) {
        this.logType = logType;
    }

    public void setOtherString(String otherString) {
        this.otherString = otherString;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
