/*
 * ORMLite entity stored under the table name LonginUserInfo, which differs from the class name.
 * lockPassword and autoLogin are int columns defaulting to 0, beside id, userName, passWord and
 * creattime.
 */
package com.quarador.android.database.table;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**登录用户信息*/
@DatabaseTable(tableName = "LonginUserInfo")
public class LoginUserInfo{
	@DatabaseField(id=true, unique=true)
	private String id = null;
	@DatabaseField
	private String userName = null;
	@DatabaseField
	private String passWord = null;
	@DatabaseField
	private int lockPassword = 0;
	@DatabaseField
	private int autoLogin = 0;
	@DatabaseField
	private Date creattime = null;
}
