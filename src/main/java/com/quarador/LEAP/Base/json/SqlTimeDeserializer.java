/*
 * Reads a java.sql.Time from an object such as {"javaClass":"java.sql.Time","time":1000}, using
 * the time field as milliseconds since the epoch and ignoring other fields.
 */
package com.quarador.LEAP.Base.json;

import java.io.IOException;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import org.codehaus.jackson.map.DeserializationContext;
import org.codehaus.jackson.map.deser.StdScalarDeserializer;

public class SqlTimeDeserializer extends StdScalarDeserializer
{
	protected SqlTimeDeserializer()
	{
		super(java.sql.Time.class);
	}

	public java.sql.Time deserializeTime(JsonParser jp, DeserializationContext ctxt) throws IOException
	{
		Long time = null;
		// Steps to the first field name; each pass then moves two tokens, so only scalar values
		// are expected.
		jp.nextToken();

		while (jp.getCurrentToken() != JsonToken.END_OBJECT)
		{
			String key = jp.getCurrentName();

			jp.nextToken();

			if (key.equals("time"))
			{
				time = jp.getLongValue();
			}

			jp.nextToken();
		}

		return new java.sql.Time(time);
	}

	@Override
	public Object deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException
	{
		return deserializeTime(jp, ctxt);
	}
}
