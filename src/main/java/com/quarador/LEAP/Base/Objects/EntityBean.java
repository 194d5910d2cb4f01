/*
 * Keeps string-keyed values in insertion order and reads them back through getters that coerce
 * whatever form a value arrived in, falling back to a default. getBean and getBeans turn nested
 * maps into beans. getEntityInfo and the two serialize flags describe the bean to the serializer:
 * its current keys as fields, with no null entries and no bean-name property.
 */
package com.quarador.LEAP.Base.Objects;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A bean of named values, read and written as a JSON object. Values come from Java code, from the
 * LEAP Jackson mapper (nested objects as maps, arrays as lists) and from Gson (numbers as Double),
 * so the typed getters convert what they find.
 */
public class EntityBean extends LinkedHashMap<String, Object>
{
	public EntityBean()
	{
	}

	public void set(String name, Object value)
	{
		put(name, value);
	}

	public Object getValue(String name)
	{
		return get(name);
	}

	public void setValue(String name, Object value)
	{
		put(name, value);
	}

	public Object opt(String name, Object def)
	{
		Object value = get(name);
		// A key mapped to null counts as missing, so both cases give def.
		return value == null ? def : value;
	}

	public String getString(String name)
	{
		Object value = get(name);
		// String.valueOf keeps the value's own text form, so a Gson number 3 comes back as "3.0".
		return value == null ? null : String.valueOf(value);
	}

	public String optString(String name, String def)
	{
		String value = getString(name);
		return value == null ? def : value;
	}

	public int getInt(String name)
	{
		return getInt(name, 0);
	}

	public int getInt(String name, int def)
	{
		Object value = get(name);
		if (value instanceof Number)
		{
			// intValue truncates toward zero: 2.9 gives 2 and -2.9 gives -2.
			return ((Number) value).intValue();
		}
		if (value instanceof Boolean)
		{
			return ((Boolean) value) ? 1 : 0;
		}
		if (value != null)
		{
			try
			{
				// Text is parsed as a double and then cast, so " 42.7 " gives 42; text that is not
				// a number falls through to def.
				return (int) Double.parseDouble(value.toString().trim());
			}
			catch (NumberFormatException e)
			{
			}
		}
		return def;
	}

	public boolean getBoolean(String name)
	{
		return a(name, false);
	}

	public boolean a(String name, boolean def)
	{
		Object value = get(name);
		if (value instanceof Boolean)
		{
			return (Boolean) value;
		}
		if (value instanceof Number)
		{
			// Any non-zero number is true: 0.5 gives true and 0.0 gives false.
			return ((Number) value).doubleValue() != 0;
		}
		if (value != null)
		{
			String text = value.toString().trim();
			if ("true".equalsIgnoreCase(text) || "1".equals(text))
			{
				return true;
			}
			if ("false".equalsIgnoreCase(text) || "0".equals(text))
			{
				return false;
			}
		}
		// Also reached for other text, such as "yes", and for a missing key.
		return def;
	}

	/** The bean's current keys as fields, in entry order. */
	public EntityInfo getEntityInfo()
	{
		// A snapshot: keys put after this call are not in the returned info.
		EntityField[] fields = new EntityField[size()];
		int i = 0;
		for (String key : keySet())
		{
			fields[i++] = new EntityField(key);
		}
		return new EntityInfo(fields);
	}

	/** Null entries are left out of the JSON. */
	public boolean isSerializeNulls()
	{
		return false;
	}

	/** No "beanname" property is written. */
	public boolean isSerializeBeanName()
	{
		return false;
	}

	public EntityBean getBean(String name)
	{
		return toBean(get(name));
	}

	public EntityBean[] getBeans(String name)
	{
		Object value = get(name);
		Object[] items;
		if (value instanceof Collection)
		{
			items = ((Collection<?>) value).toArray();
		}
		else if (value instanceof Object[])
		{
			items = (Object[]) value;
		}
		else
		{
			// Any other value, including a missing key, gives null rather than an empty array.
			return null;
		}
		EntityBean[] beans = new EntityBean[items.length];
		for (int i = 0; i < items.length; i++)
		{
			// Elements that are neither maps nor beans become null slots, so the result is as long
			// as the source.
			beans[i] = toBean(items[i]);
		}
		return beans;
	}

	@SuppressWarnings("unchecked")
	private static EntityBean toBean(Object value)
	{
		if (value instanceof EntityBean || value == null)
		{
			// An existing bean is returned as the same instance, so changes made through it write
			// back; null passes through.
			return (EntityBean) value;
		}
		if (value instanceof Map)
		{
			// A plain map is copied shallowly into a new bean with its keys run through
			// String.valueOf, so writes to the result do not reach this bean.
			EntityBean bean = new EntityBean();
			for (Map.Entry<Object, Object> entry : ((Map<Object, Object>) value).entrySet())
			{
				bean.put(String.valueOf(entry.getKey()), entry.getValue());
			}
			return bean;
		}
		return null;
	}
}
