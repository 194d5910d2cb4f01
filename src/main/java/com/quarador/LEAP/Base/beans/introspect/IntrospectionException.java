/*
 * Checked exception that BeanIntrospector raises, with the class name as message, when reflection
 * is denied.
 */
package com.quarador.LEAP.Base.beans.introspect;

/**
 * Thrown when a class cannot be introspected.
 */
public class IntrospectionException extends Exception
{
	public IntrospectionException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
