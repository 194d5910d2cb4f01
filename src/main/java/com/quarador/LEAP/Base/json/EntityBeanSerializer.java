/*
 * Writes an EntityBean as a JSON object in three parts: a javaClass field naming EntityBean, then
 * one field for each getter declared on EntityBean itself, then the bean's own map entries. The
 * getter names and introspection result are gathered once in the static block and shared by the
 * single INSTANCE, which JsonTypeRegistry maps to EntityBean. Map entries go through the base
 * class's value serializer when one is set. Otherwise serializeEntries writes them, skipping
 * ignored keys and, unless the bean asks for them, null values.
 */
package com.quarador.LEAP.Base.json;

import java.io.IOException;
import com.quarador.LEAP.Base.Objects.EntityBean;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.map.JsonSerializer;
import org.codehaus.jackson.map.SerializerProvider;
import org.codehaus.jackson.map.TypeSerializer;
import org.codehaus.jackson.map.ser.MapSerializer;
import org.codehaus.jackson.map.type.TypeFactory;

/**
 * EntityBean序列化器
 */
public class EntityBeanSerializer extends MapSerializer
{
	public final static EntityBeanSerializer INSTANCE = new EntityBeanSerializer();

	private static BeanIntrospector.BeanInfo beanInfo = null;
	/**
	 * Only getters whose declaring class is EntityBean; inherited getters are left out.
	 */
	private static List<String> getterNames = new ArrayList<String>();

	static
	{
		try
		{
			// If introspection throws, getterNames stays empty and only javaClass and the map
			// entries are written.
			beanInfo = BeanIntrospector.introspect(EntityBean.class);
			if (beanInfo != null)
			{
				if ((beanInfo.readMethods != null))
				{
					for (Map.Entry<String, Method> information : beanInfo.readMethods.entrySet())
					{
						if (information.getValue().getDeclaringClass() == EntityBean.class)
						{
							getterNames.add(information.getKey());
						}
					}
				}
			}
		}
		catch (com.quarador.LEAP.Base.beans.introspect.IntrospectionException e)
		{
		}
	}

	protected void serializeEntries(EntityBean value, JsonGenerator jgen, SerializerProvider provider) throws IOException
	{
		// With a value type serializer set, the typed path writes every entry instead.
		if (_valueTypeSerializer != null)
		{
			serializeTypedFields(value, jgen, provider);

			return;
		}

		JsonSerializer<Object> keySerializer = provider.getKeySerializer();
		HashSet<String> ignored = _ignoredEntries;
		// Caches the serializer for the last value class seen; three String values in a row cost
		// one findValueSerializer call.
		Class<?> lastClass = null;
		JsonSerializer<Object> valueSer = null;

		for (Map.Entry<String, Object> entry : value.entrySet())
		{
			// First, serialize key
			Object key = entry.getKey();
			Object valueElem = entry.getValue();

			// A null value is dropped with its key unless isSerializeNulls is set; then the key is
			// written followed by the null value serializer.
			if ((valueElem == null) && (value.isSerializeNulls() == false))
			{
				continue;
			}

			if (key == null)
			{
				provider.getNullKeySerializer().serialize(null, jgen, provider);
			}
			else
			{
				if (ignored != null && ignored.contains(key))
				{
					continue;
				}

				keySerializer.serialize(key, jgen, provider);
			}

			// And then value
			if (valueElem == null)
			{
				if (value.isSerializeNulls() == true)
				{
					provider.getNullValueSerializer().serialize(null, jgen, provider);
				}

				continue;
			}

			Class<?> valueClass = valueElem.getClass();
			if (valueClass != lastClass)
			{
				lastClass = valueClass;
				valueSer = provider.findValueSerializer(valueClass);
			}

			try
			{
				valueSer.serialize(valueElem, jgen, provider);
			}
			catch (Exception e)
			{
				// Passes the bean and the key as text so the rethrown error names the entry that
				// failed.
				wrapAndThrow(e, value, "" + key);
			}
		}
	}

	@Override
	public void serialize(Map<?, ?> value, JsonGenerator jgen, SerializerProvider provider) throws IOException
	{
		jgen.writeStartObject();
		jgen.writeFieldName("javaClass");
		jgen.writeString("com.quarador.LEAP.Base.Objects.EntityBean");

		EntityBean entity = (EntityBean) value;

		// For an empty bean only the javaClass field is written, since the entry step below is
		// skipped as well.
		if ((entity != null) && (entity.isEmpty() == false))
		{
			for (String set : getterNames)
			{
				// The beanname property is written only when isSerializeBeanName is set.
				if (set.equals("beanname"))
				{
					if (entity.isSerializeBeanName() == false)
					{
						continue;
					}
				}

				Method getter = beanInfo.getterMethods.get(set);

				Object obj = null;
				try
				{
					// A failing getter is printed, and its property is left out because obj stays
					// null.
					obj = getter.invoke(entity);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

				// Null getter results are left out whatever isSerializeNulls says.
				if (obj != null)
				{
					JsonSerializer<Object> serializer = provider.findTypedValueSerializer(TypeFactory.fromClass(obj.getClass()), true);
					if (serializer != null)
					{
						jgen.writeFieldName(set);
						serializer.serialize(obj, jgen, provider);
					}
				}
			}
		}

		if (!value.isEmpty())
		{
			if (_valueSerializer != null)
			{
				serializeFieldsUsing(value, jgen, provider, _valueSerializer);
			}
			else
			{
				serializeEntries(entity, jgen, provider);
			}
		}

		jgen.writeEndObject();
	}

	@Override
	public void serializeWithType(Map<?, ?> value, JsonGenerator jgen, SerializerProvider provider, TypeSerializer typeSer) throws IOException
	{
		// The typed form brackets the entries with the type serializer's prefix and suffix and
		// writes neither javaClass nor getter fields.
		typeSer.writeTypePrefixForObject(value, jgen);

		if (!value.isEmpty())
		{
			if (_valueSerializer != null)
			{
				serializeFieldsUsing(value, jgen, provider, _valueSerializer);
			}
			else
			{
				serializeFields(value, jgen, provider);
			}
		}

		typeSer.writeTypeSuffixForObject(value, jgen);
	}
}
