package com.quarador.android.database.table;

import com.quarador.ormlite.field.DatabaseField;
import com.quarador.ormlite.g.a_2;

import java.util.Date;

@a_2(a="LoginSettingInfo")
public class LoginSettingInfo {
	/**
	 * Holds the server and update URLs under a string primary key.
	 */
	@DatabaseField(id=true, unique=true)
	private String id = null;
	@DatabaseField
	private String serverUrl = null;
	@DatabaseField
	private String updateUrl = null;
	@DatabaseField
	private Date creattime = null;
}
