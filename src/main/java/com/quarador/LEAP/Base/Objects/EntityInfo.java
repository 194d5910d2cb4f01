/*
 * Wraps the field array as given; getFields returns that same array, so changes to it show
 * through.
 */
package com.quarador.LEAP.Base.Objects;

/**
 * The fields an EntityBean holds.
 */
public class EntityInfo
{
	private final EntityField[] fields;

	public EntityInfo(EntityField[] fields)
	{
		this.fields = fields;
	}

	public EntityField[] getFields()
	{
		return fields;
	}
}
