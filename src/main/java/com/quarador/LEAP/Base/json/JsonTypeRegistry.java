/*
 * Builds two lookup tables: deserializers keyed by Jackson JavaType and serializers keyed by class
 * name. Each holds Jackson's standard handlers plus this package's ones for EntityBean, org.json
 * values and the java.sql date types. getDeserializers and getSerializers return the live maps, so
 * a change made through one caller is seen by every later caller. The static block triggers
 * filling, and isInitialized keeps it to one run.
 */
package com.quarador.LEAP.Base.json;

import com.quarador.LEAP.Base.Objects.EntityBean;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.map.JsonDeserializer;
import org.codehaus.jackson.map.JsonSerializer;
import org.codehaus.jackson.map.deser.DateDeserializer;
import org.codehaus.jackson.map.deser.FromStringDeserializer;
import org.codehaus.jackson.map.deser.StdDeserializer;
import org.codehaus.jackson.map.deser.StdDeserializer.BigDecimalDeserializer;
import org.codehaus.jackson.map.deser.UntypedObjectDeserializer;
import org.codehaus.jackson.map.ser.ArraySerializers;
import org.codehaus.jackson.map.ser.ContainerSerializers;
import org.codehaus.jackson.map.ser.JdkSerializers;
import org.codehaus.jackson.map.ser.MapSerializer;
import org.codehaus.jackson.map.ser.StdSerializers;
import org.codehaus.jackson.map.ser.ToStringSerializer;
import org.codehaus.jackson.map.type.TypeFactory;
import org.codehaus.jackson.type.JavaType;
import org.codehaus.jackson.util.TokenBuffer;

/**
 * Json序列化类型注册器
 */
public class JsonTypeRegistry
{
	/**
	 * Set before any registration, so a nested call made while filling returns at once with the
	 * partly filled maps.
	 */
	private static boolean isInitialized = false;

	/**
	 * Keyed by each deserializer's value class, so Boolean.class and Boolean.TYPE are separate
	 * entries, and a second registration for one class replaces the first.
	 */
	private final static HashMap<JavaType, JsonDeserializer<Object>> deserializers = new HashMap<JavaType, JsonDeserializer<Object>>();
	/**
	 * Keyed by Class.getName(), e.g. "int" for int.class and "java.lang.Integer" for
	 * Integer.class, so primitives and wrappers need separate entries.
	 */
	private final static HashMap<String, JsonSerializer<?>> serializers = new HashMap<String, JsonSerializer<?>>();

	static
	{
		ensureInitialized();
	}

	/**
	 * Returns the shared map itself, so changes made through it reach every user.
	 */
	public static HashMap<JavaType, JsonDeserializer<Object>> getDeserializers()
	{
		ensureInitialized();

		return deserializers;
	}

	private static void register(StdDeserializer<?> ser)
	{
		// Keys the deserializer under the class its getValueClass reports.
		register(ser, ser.getValueClass());
	}

	@SuppressWarnings("unchecked")
	private static void register(StdDeserializer<?> ser, Class<?> cls)
	{
		// The cast lets deserializers of any value type share one map typed for Object.
		deserializers.put(TypeFactory.type(cls), (JsonDeserializer<Object>) ser);
	}

	public static HashMap<String, JsonSerializer<?>> getSerializers()
	{
		ensureInitialized();

		return serializers;
	}

	private static void ensureInitialized()
	{
		if (isInitialized)
		{
			return;
		}

		isInitialized = true;

		registerDeserializers();
		registerSerializers();
	}

	private static void registerSerializers()
	{
		// Primitives/wrappers for primitives (which default to "natural" JSON representation)
		serializers.put(String.class.getName(), new StdSerializers.StringSerializer());

		// One shared ToStringSerializer writes each of these as its toString() text.
		ToStringSerializer toStringSer = ToStringSerializer.instance;
		serializers.put(StringBuffer.class.getName(), toStringSer);
		serializers.put(StringBuilder.class.getName(), toStringSer);
		serializers.put(Character.class.getName(), toStringSer);
		serializers.put(char.class.getName(), toStringSer);

		// The flag tells BooleanSerializer whether it serves the primitive type: true for boolean,
		// false for Boolean.
		serializers.put(boolean.class.getName(), new StdSerializers.BooleanSerializer(true));
		serializers.put(Boolean.class.getName(), new StdSerializers.BooleanSerializer(false));

		StdSerializers.IntegerSerializer intSer = new StdSerializers.IntegerSerializer();
		serializers.put(Integer.class.getName(), intSer);
		serializers.put(int.class.getName(), intSer);

		serializers.put(Long.class.getName(), new StdSerializers.LongSerializer());
		serializers.put(long.class.getName(), new StdSerializers.LongSerializer());

		// Byte and short values are written as JSON integers.
		serializers.put(Byte.class.getName(), new StdSerializers.IntLikeSerializer());
		serializers.put(byte.class.getName(), new StdSerializers.IntLikeSerializer());
		serializers.put(Short.class.getName(), new StdSerializers.IntLikeSerializer());
		serializers.put(short.class.getName(), new StdSerializers.IntLikeSerializer());

		serializers.put(Float.class.getName(), new StdSerializers.FloatSerializer());
		serializers.put(float.class.getName(), new StdSerializers.FloatSerializer());
		serializers.put(Double.class.getName(), new StdSerializers.DoubleSerializer());
		serializers.put(double.class.getName(), new StdSerializers.DoubleSerializer());

		StdSerializers.NumberSerializer numberSer = new StdSerializers.NumberSerializer();
		serializers.put(BigInteger.class.getName(), numberSer);
		serializers.put(BigDecimal.class.getName(), numberSer);

		// org.json values are written as raw JSON from their toString(), not as beans.
		serializers.put(org.json.JSONObject.class.getName(), RawTextSerializer.INSTANCE);
		serializers.put(org.json.JSONArray.class.getName(), RawValueSerializer.INSTANCE);

		// Date/time
		serializers.put(Calendar.class.getName(), StdSerializers.CalendarSerializer.instance);
		serializers.put(java.util.Date.class.getName(), DateSerializer.INSTANCE);

		// SqlDateSerializer and SqlTimeSerializer write an object with javaClass and time fields,
		// the form the matching deserializers below read back.
		serializers.put(java.sql.Date.class.getName(), SqlDateSerializer.INSTANCE);
		serializers.put(java.sql.Time.class.getName(), SqlTimeSerializer.INSTANCE);
		serializers.put(java.sql.Timestamp.class.getName(), TimestampSerializer.INSTANCE);

		// Arrays of various types:
		serializers.put(boolean[].class.getName(), new ArraySerializers.BooleanArraySerializer());

		serializers.put(byte[].class.getName(), new ArraySerializers.ByteArraySerializer());

		serializers.put(char[].class.getName(), new ArraySerializers.CharArraySerializer());

		serializers.put(short[].class.getName(), new ArraySerializers.ShortArraySerializer());

		serializers.put(int[].class.getName(), new ArraySerializers.IntArraySerializer());

		serializers.put(long[].class.getName(), new ArraySerializers.LongArraySerializer());

		serializers.put(float[].class.getName(), new ArraySerializers.FloatArraySerializer());

		serializers.put(double[].class.getName(), new ArraySerializers.DoubleArraySerializer());

		serializers.put(Object[].class.getName(), ArraySerializers.ObjectArraySerializer.instance);

		serializers.put(String[].class.getName(), new ArraySerializers.StringArraySerializer());

		// Collections:
		ContainerSerializers.IndexedListSerializer leis = ContainerSerializers.IndexedListSerializer.instance;
		ContainerSerializers.CollectionSerializer lcos = ContainerSerializers.CollectionSerializer.instance;

		serializers.put(java.util.ArrayList.class.getName(), leis);
		serializers.put(java.util.Vector.class.getName(), leis);

		serializers.put(java.util.LinkedList.class.getName(), lcos);

		// Plain maps share Jackson's MapSerializer; EntityBean gets its own serializer so its
		// javaClass and getter fields are written.
		MapSerializer mapSer = MapSerializer.instance;
		serializers.put(java.util.HashMap.class.getName(), mapSer);
		serializers.put(java.util.Hashtable.class.getName(), mapSer);

		serializers.put(java.util.LinkedHashMap.class.getName(), mapSer);
		serializers.put(java.util.TreeMap.class.getName(), mapSer);
		serializers.put(java.util.Properties.class.getName(), mapSer);
		serializers.put(EntityBean.class.getName(), EntityBeanSerializer.INSTANCE);

		serializers.put(java.util.HashSet.class.getName(), lcos);
		serializers.put(java.util.LinkedHashSet.class.getName(), lcos);
		serializers.put(java.util.TreeSet.class.getName(), lcos);

		// Jackson's JDK serializers are added after the entries above, so any class they also
		// cover is overwritten by their serializer. Entries given as a serializer class, not an
		// instance, are left to Jackson's own factory.
		for (Map.Entry<Class<?>, ?> en : new JdkSerializers().provide())
		{
			if (en.getValue() instanceof JsonSerializer)
				serializers.put(en.getKey().getName(), (JsonSerializer<?>) en.getValue());
		}

		// Put after the JDK loop, so this entry replaces any TokenBuffer entry that loop added.
		serializers.put(TokenBuffer.class.getName(), new StdSerializers.TokenBufferSerializer());
	}

	private static void registerDeserializers()
	{
		// Registered before EntityBeanDeserializer, whose constructor reads the Object entry from
		// this map while filling is still running.
		register(new UntypedObjectDeserializer());

		register(new EntityBeanDeserializer());

		register(new StdDeserializer.StringDeserializer());
		register(new StdDeserializer.ClassDeserializer());

		// Wrapper deserializers yield null for JSON null, and the primitive ones below yield the
		// type's zero, e.g. 0 for int and false for boolean.
		register(new StdDeserializer.BooleanDeserializer(Boolean.class, null));
		register(new StdDeserializer.ByteDeserializer(Byte.class, null));
		register(new StdDeserializer.ShortDeserializer(Short.class, null));
		register(new StdDeserializer.CharacterDeserializer(Character.class, null));
		register(new StdDeserializer.IntegerDeserializer(Integer.class, null));
		register(new StdDeserializer.LongDeserializer(Long.class, null));
		register(new StdDeserializer.FloatDeserializer(Float.class, null));
		register(new StdDeserializer.DoubleDeserializer(Double.class, null));

		register(new StdDeserializer.BooleanDeserializer(Boolean.TYPE, false));
		register(new StdDeserializer.ByteDeserializer(Byte.TYPE, Byte.valueOf((byte) 0)));
		register(new StdDeserializer.ShortDeserializer(Short.TYPE, Short.valueOf((short) 0)));
		register(new StdDeserializer.CharacterDeserializer(Character.TYPE, Character.valueOf((char) 0)));
		register(new StdDeserializer.IntegerDeserializer(Integer.TYPE, Integer.valueOf(0)));
		register(new StdDeserializer.LongDeserializer(Long.TYPE, Long.valueOf(0L)));
		register(new StdDeserializer.FloatDeserializer(Float.TYPE, Float.valueOf(0f)));
		register(new StdDeserializer.DoubleDeserializer(Double.TYPE, Double.valueOf(0.0)));

		register(new StdDeserializer.NumberDeserializer());
		register(new BigDecimalDeserializer());
		register(new StdDeserializer.BigIntegerDeserializer());
		register(new DateDeserializer());
		// These read the objects with a time field written for java.sql types and build the value
		// from that field.
		register(new SqlDateDeserializer());
		register(new SqlTimeDeserializer());
		register(new TimestampDeserializer());
		register(new StdDeserializer.CalendarDeserializer());
		// The explicit class keys this entry by GregorianCalendar rather than by what
		// getValueClass reports.
		register(new StdDeserializer.CalendarDeserializer(GregorianCalendar.class), GregorianCalendar.class);

		// These build their type by parsing a JSON string.
		register(new FromStringDeserializer.UUIDDeserializer());
		register(new FromStringDeserializer.URLDeserializer());
		register(new FromStringDeserializer.URIDeserializer());
		register(new FromStringDeserializer.PatternDeserializer());

		register(new StdDeserializer.StackTraceElementDeserializer());
		register(new StdDeserializer.TokenBufferDeserializer());
		
	}
}
