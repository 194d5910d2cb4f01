/*
 * ORMLite entity for table LStyleTable, keyed by a caller-assigned string id. fontColor is kept as
 * a plain int and typeFacePath as a string path. extendedString, extendedInt and extendedFloat are
 * generic columns with no fixed meaning in this code, and creattime is a java.util.Date.
 */
package com.quarador.android.database.table;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * 字体风格配置文件
 *
 */
@DatabaseTable(tableName = "LStyleTable")
public class LStyleTable {
	@DatabaseField(id=true, unique=true)
	private String id = null;
	@DatabaseField
	private String userName = null;
	@DatabaseField
	private float fontSizeIncrement = 0f;
	@DatabaseField
	private float fontSize = 0.0f;
	@DatabaseField
	private int fontColor = 0;
	@DatabaseField
	private int styleType = 0;
	@DatabaseField
	private String typeFacePath = null;
	@DatabaseField
	private String extendedString = null;
	@DatabaseField
	private int extendedInt = 0;
	@DatabaseField
	private float extendedFloat = 0.0f;
	@DatabaseField
	private Date creattime = null;
}
