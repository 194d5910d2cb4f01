/*
 * ORMLite entity for table LDownloadFileProgressViewTable, one row per string id holding url,
 * filepath, progress and lastmodify. Unset progress and lastmodify are stored as -1, and datetime
 * is plain text.
 */
package com.quarador.android.database.table;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "LDownloadFileProgressViewTable")
public class LDownloadFileProgressViewTable{
	@DatabaseField(id = true, unique = true)
	private String id = null;
    @DatabaseField
    private int progress = -1;
    @DatabaseField
    private long lastmodify = -1;
	@DatabaseField
	private String url = null;
	@DatabaseField
	private String filepath = null;
	@DatabaseField
	private String datetime = null;
}
