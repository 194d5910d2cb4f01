/*
 * ORMLite entity mapped to table LCodeValue, keyed by a caller-assigned string id. Every column is
 * text, including orderid, so sorting on it is lexical, putting "10" before "9".
 */
package com.quarador.android.database.table;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 码表值
 */
@DatabaseTable(tableName = "LCodeValue")
public class LCodeValue {
	@DatabaseField(id = true, unique = true)
	private String id = null;
	@DatabaseField
	private String leapCodeValueId = null;
	@DatabaseField
	private String codeTypeId = null;
	@DatabaseField
	private String codeId = null;
	@DatabaseField
	private String codeValue = null;
	@DatabaseField
	private String orderid = null;
}
