/*
 * Writes an org.json JSONObject into Jackson output as raw JSON taken from its toString(), with no
 * escaping; JsonTypeRegistry maps JSONObject to INSTANCE.
 */
package com.quarador.LEAP.Base.json;

import java.io.IOException;
import java.lang.reflect.Type;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.SerializerProvider;
import org.codehaus.jackson.map.ser.SerializerBase;

public class RawTextSerializer extends SerializerBase
{
	final static public RawTextSerializer INSTANCE = new RawTextSerializer();

	protected RawTextSerializer()
	{
		super(org.json.JSONObject.class);
	}

	public void serializeValue(org.json.JSONObject value, JsonGenerator jgen, SerializerProvider provider) throws IOException
	{
		// The raw text counts as a value, so it can follow a field name, and it must already be
		// valid JSON.
		jgen.writeRawValue(value.toString());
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
		serializeValue((org.json.JSONObject) value, jgen, provider);
	}
}
