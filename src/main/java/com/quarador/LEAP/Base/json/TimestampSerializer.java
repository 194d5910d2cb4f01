/*
 * Jackson serializer that writes a java.sql.Timestamp as an object carrying its class name beside
 * the time.
 */
package com.quarador.LEAP.Base.json;

import java.io.IOException;
import java.lang.reflect.Type;
import java.sql.Timestamp;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.SerializerProvider;
import org.codehaus.jackson.map.ser.ScalarSerializerBase;

/**
 * Written as an object with a "javaClass" marker and "time" in epoch milliseconds, the form
 * TimestampDeserializer reads back.
 */
public class TimestampSerializer extends ScalarSerializerBase<Timestamp>
{
	final static public TimestampSerializer INSTANCE = new TimestampSerializer();

	public TimestampSerializer()
	{
		super(Timestamp.class);
	}

	@Override
	public void serialize(Timestamp value, JsonGenerator jgen, SerializerProvider provider) throws IOException
	{
		jgen.writeStartObject();
		jgen.writeStringField("javaClass", "java.sql.Timestamp");
		// getTime gives whole milliseconds, so nanos below a millisecond are not written.
		jgen.writeNumberField("time", value.getTime());
		jgen.writeEndObject();
	}

	@Override
	public JsonNode getSchema(SerializerProvider provider, Type typeHint)
	{
		// Schema type object, marked optional.
		return createSchemaNode("object", true);
	}
}
