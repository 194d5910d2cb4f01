/*
 * ORMLite entity for table LoginLog, keyed by a caller-assigned string id. Each row holds
 * userName, an int loginState, description, coordinate text, extended values and a creattime date;
 * unset ints store 0.
 */
package com.quarador.android.database.table;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "LoginLog")
public class LoginLog{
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
	@DatabaseField
	private int extendedInt = 0;
	@DatabaseField
	private Date creattime = null;
}
