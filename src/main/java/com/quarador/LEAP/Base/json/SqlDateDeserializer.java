/*
 * Reads a java.sql.Date from an object such as {"javaClass":"java.sql.Date","time":1000}, using
 * the time field as milliseconds since the epoch and ignoring other fields.
 */
package com.quarador.LEAP.Base.json;

import java.io.IOException;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import org.codehaus.jackson.map.DeserializationContext;
import org.codehaus.jackson.map.deser.StdScalarDeserializer;

public class SqlDateDeserializer extends StdScalarDeserializer
{
	protected SqlDateDeserializer()
	{
		super(java.sql.Date.class);
	}

	public java.sql.Date deserializeDate(JsonParser jp, DeserializationContext ctxt) throws IOException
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

		return new java.sql.Date(time);
	}

	@Override
	public Object deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException
	{
		return deserializeDate(jp, ctxt);
	}
}
