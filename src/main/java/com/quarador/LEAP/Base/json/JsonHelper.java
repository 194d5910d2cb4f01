/*
 * Wraps one lazily created Jackson ObjectMapper whose serializer factory and deserializer provider
 * consult JsonTypeRegistry first and fall back to Jackson's defaults only on a miss. Callers use
 * toJson and fromJson, which turn any read or write failure into null.
 */
package com.quarador.LEAP.Base.json;

import java.io.IOException;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.JsonDeserializer;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.JsonSerializer;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.SerializationConfig;
import org.codehaus.jackson.map.deser.StdDeserializerProvider;
import org.codehaus.jackson.map.ser.BeanSerializerFactory;
import org.codehaus.jackson.type.JavaType;

/**
 * The LEAP JSON mapper: one Jackson mapper that takes the serializers and deserializers of
 * JsonTypeRegistry before Jackson's own, so EntityBean, dates and the java.sql types keep their
 * LEAP form.
 */
public class JsonHelper
{
	private static JsonHelper instance;

	private final ObjectMapper mapper = new ObjectMapper();

	private JsonHelper()
	{
		mapper.setSerializerFactory(new BeanSerializerFactory()
		{
			@SuppressWarnings("unchecked")
			@Override
			public JsonSerializer<Object> createSerializer(JavaType type, SerializationConfig config)
			{
				// Serializers are looked up by the exact raw class name, so a subclass of a
				// registered class gets Jackson's default unless it has its own entry.
				JsonSerializer<?> serializer = JsonTypeRegistry.getSerializers().get(type.getRawClass().getName());
				return serializer != null ? (JsonSerializer<Object>) serializer : super.createSerializer(type, config);
			}
		});
		mapper.setDeserializerProvider(new StdDeserializerProvider()
		{
			@Override
			protected JsonDeserializer<Object> _createDeserializer(DeserializationConfig config, JavaType type, JavaType referrer, String name) throws JsonMappingException
			{
				// Deserializers are looked up by the full JavaType, so generic parameters must
				// match as well.
				JsonDeserializer<Object> deserializer = JsonTypeRegistry.getDeserializers().get(type);
				return deserializer != null ? deserializer : super._createDeserializer(config, type, referrer, name);
			}
		});
	}

	public static synchronized JsonHelper getInstance()
	{
		// synchronized makes the lazy creation happen only once across threads.
		if (instance == null)
		{
			instance = new JsonHelper();
		}
		return instance;
	}

	/** The value as JSON, or null when it cannot be written. */
	public String toJson(Object value)
	{
		try
		{
			return mapper.writeValueAsString(value);
		}
		catch (IOException e)
		{
			return null;
		}
	}

	/** The JSON read as the given class, or null for missing or bad input. */
	public <T> T fromJson(String json, Class<T> cls)
	{
		if (json == null)
		{
			return null;
		}
		try
		{
			return mapper.readValue(json, cls);
		}
		catch (IOException e)
		{
			return null;
		}
	}
}
