package com.quarador.android.database.table;

import com.quarador.ormlite.field.DatabaseField;
import com.quarador.ormlite.g.a_2;

/**
 * 码表值
 */
@a_2(a = "LCodeValue")
public class LCodeValue {
	/**
	 * The string id is the primary key, distinct from leapCodeValueId.
	 */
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
	/**
	 * orderid is stored as text, so sorting on it compares strings.
	 */
	@DatabaseField
	private String orderid = null;
}
