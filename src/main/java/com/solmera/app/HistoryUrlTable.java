/*
 * ORMLite entity for a stored URL string, keyed by a caller-set string id. The URL has no unique
 * constraint, so the same URL can appear under several ids.
 */
package com.solmera.app;

import com.j256.ormlite.field.DatabaseField;

@com.j256.ormlite.table.DatabaseTable(tableName = "com.quarador.ormlite.table.DatabaseTable.HistoryUrlTable")
public class HistoryUrlTable {

    @DatabaseField(id = true, unique = true)
    private String id;

    @DatabaseField()
    private String urlString;

    public HistoryUrlTable() {
    }

    public String getUrlString() {
        return urlString;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setUrlString(String urlString) {
        this.urlString = urlString;
    }
}
