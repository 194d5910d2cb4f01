/*
 * Reads a java.sql.Timestamp from an object with a time field, such as {"time":1000}, using that
 * field as milliseconds since the epoch and ignoring other fields.
 */
package com.quarador.LEAP.Base.json;

import java.io.IOException;
import java.sql.Timestamp;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import org.codehaus.jackson.map.DeserializationContext;
import org.codehaus.jackson.map.deser.StdScalarDeserializer;

public class TimestampDeserializer extends StdScalarDeserializer
{
	protected TimestampDeserializer()
	{
		super(Timestamp.class);
	}

	public Timestamp deserializeTimestamp(JsonParser jp, DeserializationContext ctxt) throws IOException
	{
		Long time = null;
		// Steps to the first field name; each pass then moves from name to value and on to the
		// next name, so only scalar values are expected.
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

		return new Timestamp(time);
	}

	@Override
	public Object deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException
	{
		return deserializeTimestamp(jp, ctxt);
	}
}
