/*
 * Holds one key name, as getEntityInfo builds one from each key of an EntityBean.
 */
package com.quarador.LEAP.Base.Objects;

/**
 * One named field of an EntityBean.
 */
public class EntityField
{
	private final String name;

	public EntityField(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}
}
