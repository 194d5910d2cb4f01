package com.quarador.android.database.table;

import com.quarador.ormlite.field.DatabaseField;
import com.quarador.ormlite.g.a_2;

import java.util.Date;

@a_2(a="LoginLog")
public class LoginLog{
	/**
	 * String primary key; the log row has no generated id.
	 */
	@DatabaseField(id = true, unique = true)
	private String id = null;
	@DatabaseField
	private String userName = null;
	@DatabaseField
	private int loginState = 0;
	@DatabaseField
	private String description = null;
	@DatabaseField
	private String coordinate = null;
	@DatabaseField
	private String extendedString = null;
	/**
	 * extendedString and extendedInt are spare columns next to the fixed ones.
	 */
	@DatabaseField
	private int extendedInt = 0;
	@DatabaseField
	private Date creattime = null;
}
