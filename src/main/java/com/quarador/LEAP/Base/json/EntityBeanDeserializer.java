/*
 * Turns a JSON object into an EntityBean. A field whose name has a write method on EntityBean is
 * decoded with the deserializer for that setter's parameter type and passed to the setter. Any
 * other field is decoded untyped and stored as a named value on the bean. The introspection result
 * and setter names are built once in the static block and shared by all instances.
 */
package com.quarador.LEAP.Base.json;

import com.quarador.LEAP.Base.Objects.EntityBean;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import org.codehaus.jackson.map.DeserializationContext;
import org.codehaus.jackson.map.JsonDeserializer;
import org.codehaus.jackson.map.deser.StdScalarDeserializer;
import org.codehaus.jackson.map.type.TypeFactory;
import org.codehaus.jackson.type.JavaType;

public class EntityBeanDeserializer extends StdScalarDeserializer
{
	private static boolean initialized = false;
	/**
	 * Filled once from the introspected write methods; only fields with these names go through a
	 * setter.
	 */
	private static List<String> setterNames = null;
	/**
	 * A field named here has its value skipped with skipChildren, and nothing is stored for it.
	 */
	private static List<String> ignoredNames = null;
	private static BeanIntrospector.BeanInfo beanInfo = null;

	/**
	 * Decodes every field that is not a setter property; it is the entry the registry holds for
	 * Object when this instance is built.
	 */
	private final JsonDeserializer<Object> fallbackDeserializer;

	static
	{
		if (!initialized)
		{
			initialized = true;
			setterNames = new ArrayList<String>();
			ignoredNames = new ArrayList<String>();

			try
			{
				// If introspection throws, the exception is swallowed and setterNames stays empty,
				// so every field is stored as a plain value.
				beanInfo = BeanIntrospector.introspect(EntityBean.class);
				if (beanInfo != null)
				{
					if ((beanInfo.writeMethods != null))
					{
						for (Map.Entry<String, Method> information : beanInfo.writeMethods.entrySet())
						{
							setterNames.add(information.getKey());
						}
					}
				}
			}
			catch (com.quarador.LEAP.Base.beans.introspect.IntrospectionException e)
			{
			}
		}
	}

	@SuppressWarnings("unchecked")
	protected EntityBeanDeserializer()
	{
		super(EntityBean.class);

		this.fallbackDeserializer = (JsonDeserializer<Object>) JsonTypeRegistry.getDeserializers().get(TypeFactory.fromClass(Object.class));
	}

	public EntityBean deserializeBean(JsonParser jp, DeserializationContext ctxt) throws IOException
	{
		JsonToken t = jp.getCurrentToken();

		EntityBean value = new EntityBean();

		deserializeFields(jp, ctxt, value);

		return value;
	}

	protected final void deserializeFields(JsonParser jp, DeserializationContext ctxt, EntityBean value) throws IOException
	{
		JsonToken t = jp.getCurrentToken();

		// The parser may sit on START_OBJECT (step to the first field), on a FIELD_NAME (start
		// there), or on another token, which is stepped over once.
		if (t == JsonToken.START_OBJECT)
		{
			t = jp.nextToken();
		}
		else if (t != JsonToken.FIELD_NAME)
		{
			t = jp.nextToken();
		}

		// Each pass handles one field; the loop header moves from the value's last token to the
		// next FIELD_NAME and stops at END_OBJECT.
		for (; t == JsonToken.FIELD_NAME; t = jp.nextToken())
		{
			String propName = jp.getCurrentName();

			if ((ignoredNames != null) && ignoredNames.contains(propName))
			{
				jp.nextToken();
				jp.skipChildren();
			}
			else
			{
				// Moves onto the value so the chosen deserializer starts at its first token.
				t = jp.nextToken();

				Object rowValue = null;
				if (t != JsonToken.VALUE_NULL)
				{
					if (setterNames.contains(propName))
					{
						Method setter = beanInfo.setterMethods.get(propName);

						// The setter's first parameter type picks the deserializer from the
						// context's provider.
						Class<?> type = setter.getParameterTypes()[0];
						JavaType javaType = TypeFactory.fromClass(type);

						if (javaType != null)
						{
							JsonDeserializer<Object> deserializer = ctxt.getDeserializerProvider().findTypedValueDeserializer(ctxt.getConfig(), javaType);
							if (deserializer != null)
							{
								rowValue = deserializer.deserialize(jp, ctxt);
								// When no deserializer is found or it returns null, control falls
								// through and the field is stored as a null entry.
								if (rowValue != null)
								{
									try
									{
										setter.invoke(value, rowValue);
									}
									catch (Exception e)
									{
										// A failing setter is printed and skipped, and the field
										// is still not stored as an entry.
										e.printStackTrace();
									}

									// values applied through a setter are not stored as plain entries
									continue;
								}
							}
						}
					}
					else
					{
						rowValue = fallbackDeserializer.deserialize(jp, ctxt);
					}
				}

				// A JSON null is stored as a null entry, so the key still appears in the bean.
				value.setValue(propName, rowValue);
			}
		}
	}

	@Override
	public Object deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException
	{
		return deserializeBean(jp, ctxt);
	}
}
