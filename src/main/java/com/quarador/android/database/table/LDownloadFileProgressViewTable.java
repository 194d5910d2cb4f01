package com.quarador.android.database.table;

import com.quarador.ormlite.field.DatabaseField;
import com.quarador.ormlite.g.a_2;

@a_2(a="LDownloadFileProgressViewTable")
public class LDownloadFileProgressViewTable{
	/**
	 * String primary key; progress and lastmodify start at -1 before any value is set.
	 */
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
