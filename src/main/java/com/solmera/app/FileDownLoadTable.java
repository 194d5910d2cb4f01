/*
 * Maps one downloaded file to a row in an ORMLite table. Each row holds a string key, the source
 * URL, a local path, an MD5 value, display names and a timestamp. Rows are built with the
 * no-argument constructor and setters. Only the local path, MD5 and time can be read back through
 * getters here.
 */
package com.solmera.app;

import com.j256.ormlite.field.DatabaseField;

import java.util.Date;

@com.j256.ormlite.table.DatabaseTable(tableName = "com.quarador.ormlite.table.DatabaseTable.FileDownLoadTable")
public class FileDownLoadTable {

    /**
     * The primary key is set by the caller through setId; nothing here generates it.
     */
    @DatabaseField(id = true, unique = true)
    private String id;

    @DatabaseField
    private String name;

    /**
     * Declared unique, so a table created from these annotations holds at most one row per URL.
     */
    @DatabaseField(unique = true)
    private String url;

    @DatabaseField
    private String localpath;

    @DatabaseField
    private String md5;

    @DatabaseField
    private String showname;

    @DatabaseField
    private Date time;

    @DatabaseField
    private String namepath;

    @DatabaseField
    private String otherString;

    @DatabaseField
    private String otherString2;

    @DatabaseField
    private String otherString3;

    @DatabaseField
    private String otherString1;


    /**
     * ORMLite needs a no-argument constructor to create instances when it reads rows.
     */
    public FileDownLoadTable() {
    }

    public String getLocalpath() {
        return localpath;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    public Date getTime() {
        return time;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMd5() {
        return md5;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLocalpath(String localpath) {
        this.localpath = localpath;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setShowname(String showname) {
        this.showname = showname;
    }

    public void setNamepath(String namepath) {
        this.namepath = namepath;
    }
}
