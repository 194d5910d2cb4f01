/*
 * Jackson serializer that writes a Date as a bare JSON number; one shared, stateless instance
 * serves every call.
 */
package com.quarador.LEAP.Base.json;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Date;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.SerializerProvider;
import org.codehaus.jackson.map.ser.ScalarSerializerBase;

/**
 * Writes a java.util.Date as its epoch milliseconds, the form the registered DateDeserializer
 * reads back.
 */
public class DateSerializer extends ScalarSerializerBase<Date>
{
	final static public DateSerializer INSTANCE = new DateSerializer();

	public DateSerializer()
	{
		super(Date.class);
	}

	@Override
	public void serialize(Date value, JsonGenerator jgen, SerializerProvider provider) throws IOException
	{
		// A date 1.5 seconds after the epoch is written as 1500.
		jgen.writeNumber(value.getTime());
	}

	@Override
	public JsonNode getSchema(SerializerProvider provider, Type typeHint)
	{
		// Declares the schema type number, with the optional flag set.
		return createSchemaNode("number", true);
	}
}
