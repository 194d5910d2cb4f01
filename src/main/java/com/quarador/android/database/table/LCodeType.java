/*
 * ORMLite entity mapped to table LCodeType: a caller-assigned string id as primary key, plus a
 * name column.
 */
package com.quarador.android.database.table;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 码表类别
 */
@DatabaseTable(tableName = "LCodeType")
public class LCodeType {
	@DatabaseField(id = true, unique = true)
	private String id = null;
	@DatabaseField
	private String name = null;
}
