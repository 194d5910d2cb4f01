/*
 * Converts the text of a JSON number into the smallest fitting boxed type: 0 for zero, Integer or
 * Long for whole numbers, Float or Double for decimals with few enough digits, and BigDecimal
 * otherwise.
 */
package com.quarador.LEAP.Base.json;

import java.math.BigDecimal;

public class JsonNumberParser
{
	private final static BigDecimal maxDouble = new BigDecimal(Double.MAX_VALUE);
	private final static BigDecimal minDouble = new BigDecimal(Double.MIN_VALUE);

	private final static BigDecimal maxFloat = new BigDecimal(Float.MAX_VALUE);
	private final static BigDecimal minFloat = new BigDecimal(Float.MIN_VALUE);

	private final static BigDecimal maxInt = new BigDecimal(Integer.MAX_VALUE);
	private final static BigDecimal minInt = new BigDecimal(Integer.MIN_VALUE);

	private final static BigDecimal maxLong = new BigDecimal(Long.MAX_VALUE);
	private final static BigDecimal minLong = new BigDecimal(Long.MIN_VALUE);

	public static Object parseNumber(String val)
	{
		if (com.quarador.android.util.StringUtils.isEmpty(val))
		{
			return null;
		}

		// strip trailing zeros of the fractional part only
		if (val.indexOf(".") > -1 && val.indexOf('e') < 0 && val.indexOf('E') < 0)
		{
			while (val.charAt(val.length() - 1) == '0')
			{
				val = val.substring(0, val.length() - 1);
			}

			if (val.charAt(val.length() - 1) == '.')
			{
				val = val.substring(0, val.length() - 1);
			}
		}

		BigDecimal d = new BigDecimal(val);

		// Every form of zero, such as "-0.0", returns Integer 0.
		if (d.compareTo(BigDecimal.ZERO) == 0)
		{
			return 0;
		}

		if (d.scale() == 0)
		{
			// 3000000000 exceeds int range and returns a Long; beyond long range the BigDecimal is
			// returned.
			if (d.compareTo(maxInt) <= 0 && d.compareTo(minInt) >= 0)
			{
				return d.intValue();
			}
			else if (d.compareTo(maxLong) <= 0 && d.compareTo(minLong) >= 0)
			{
				return d.longValue();
			}
		}
		else
		{
			// 12.5 (precision 3, scale 1) gives a Float; 1.2345678 (precision 8, scale 7) gives a
			// Double.
			if(d.precision() <= 7 && d.scale() + d.precision() < 9)
			{
				return d.floatValue();
			}
			else if(d.precision() <= 16 && d.scale() + d.precision() <= 16)
			{
				return d.doubleValue();
			}
		}

		return d;
	}
}
