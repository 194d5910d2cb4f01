package com.quarador.android.database.table;

import com.quarador.ormlite.field.DatabaseField;
import com.quarador.ormlite.g.a_2;

/**
 * 码表类别
 */
@a_2(a = "LCodeType")
public class LCodeType {
	/**
	 * The string id is both the primary key and unique.
	 */
	@DatabaseField(id = true, unique = true)
	private String id = null;
	@DatabaseField
	private String name = null;
}
