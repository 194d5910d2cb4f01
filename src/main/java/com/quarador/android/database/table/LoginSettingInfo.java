/*
 * ORMLite entity for table LoginSettingInfo: a string-keyed row with serverUrl, updateUrl and
 * creattime, each null until assigned.
 */
package com.quarador.android.database.table;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "LoginSettingInfo")
public class LoginSettingInfo {
	@DatabaseField(id=true, unique=true)
	private String id = null;
	@DatabaseField
	private String serverUrl = null;
	@DatabaseField
	private String updateUrl = null;
	@DatabaseField
	private Date creattime = null;
}
