/*
 * Writes a java.sql.Date as a JSON object holding a javaClass field that names the type and a time
 * field holding getTime(), milliseconds since the epoch; SqlDateDeserializer reads that form back.
 */
package com.quarador.LEAP.Base.json;

import java.io.IOException;
import java.lang.reflect.Type;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.SerializerProvider;
import org.codehaus.jackson.map.ser.ScalarSerializerBase;

public class SqlDateSerializer extends ScalarSerializerBase
{
	final static public SqlDateSerializer INSTANCE = new SqlDateSerializer();

	public SqlDateSerializer()
	{
		super(java.sql.Date.class);
	}

	public void serializeDate(java.sql.Date value, JsonGenerator jgen, SerializerProvider provider) throws IOException
	{
		jgen.writeStartObject();
		jgen.writeFieldName("javaClass");
		jgen.writeString("java.sql.Date");

		jgen.writeFieldName("time");
		// A date 1000 ms after the epoch becomes {"javaClass":"java.sql.Date","time":1000}.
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
		serializeDate((java.sql.Date) value, jgen, provider);
	}
}
