/*
 * Writes a java.sql.Time as a JSON object holding a javaClass field that names the type and a time
 * field holding getTime(), milliseconds since the epoch; SqlTimeDeserializer reads that form back.
 */
package com.quarador.LEAP.Base.json;

import java.io.IOException;
import java.lang.reflect.Type;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.SerializerProvider;
import org.codehaus.jackson.map.ser.ScalarSerializerBase;

public class SqlTimeSerializer extends ScalarSerializerBase
{
	final static public SqlTimeSerializer INSTANCE = new SqlTimeSerializer();

	public SqlTimeSerializer()
	{
		super(java.sql.Time.class);
	}

	public void serializeTime(java.sql.Time value, JsonGenerator jgen, SerializerProvider provider) throws IOException
	{
		jgen.writeStartObject();
		jgen.writeFieldName("javaClass");
		jgen.writeString("java.sql.Time");

		jgen.writeFieldName("time");
		// A time 1000 ms after the epoch becomes {"javaClass":"java.sql.Time","time":1000}.
		jgen.writeNumber(value.getTime());

		jgen.writeEndObject();
	}

	@Override
	public JsonNode getSchema(SerializerProvider provider, Type typeHint)
	{
		// Schema output reports an optional string.
		return createSchemaNode("string", true);
	}

	@Override
	public void serialize(Object value, JsonGenerator jgen, SerializerProvider provider) throws IOException
	{
		serializeTime((java.sql.Time) value, jgen, provider);
	}
}
