/*
 * ORMLite entity whose table name is the fully qualified class name,
 * com.quarador.android.database.table.configTable. A row is enabled by default and type starts at
 * -1. other, intother, floatother and doubleother are generic columns of four types.
 */
package com.quarador.android.database.table;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**配置文件表*/
@DatabaseTable(tableName = "com.quarador.android.database.table.configTable")
public class configTable {
	@DatabaseField(id = true, unique = true)
	private String id = null;
	@DatabaseField
	private int type = -1;
	@DatabaseField
	private String descriptor = null;
	@DatabaseField
	private String config = null;
	@DatabaseField
	private boolean enabled = true;
	@DatabaseField
	private Date creattime = null;
	@DatabaseField
	private String other = null;
	@DatabaseField
	private int intother = 0;
	@DatabaseField
	private float floatother = 0.0f;
	@DatabaseField
	private double doubleother = 0;
}
