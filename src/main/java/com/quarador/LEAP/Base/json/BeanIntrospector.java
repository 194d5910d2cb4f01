/*
 * Scans a class's public instance methods and sorts them into getters and one-argument setters,
 * keyed by lower-cased property name. It then keeps only the names that have both, with matching
 * types. The result is two parallel maps in getter order, which the JSON code reads to get and set
 * properties.
 */
package com.quarador.LEAP.Base.json;

import com.quarador.LEAP.Base.beans.introspect.IntrospectionException;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Finds the bean properties of a class (java.beans.Introspector is not on Android). A property is
 * a public getter with a public setter of the same type, so what the serializer writes the
 * deserializer can set again; read-only getters are not properties. Keys are the lower-case
 * property names, such as "beanname".
 */
public class BeanIntrospector
{
	public static class BeanInfo
	{
		public final Map<String, Method> readMethods = new LinkedHashMap<String, Method>();
		/**
		 * An alias of readMethods, the same map object, just as setterMethods is of writeMethods.
		 */
		public final Map<String, Method> getterMethods = readMethods;
		public final Map<String, Method> writeMethods = new LinkedHashMap<String, Method>();
		public final Map<String, Method> setterMethods = writeMethods;
	}

	public static BeanInfo introspect(Class<?> cls) throws IntrospectionException
	{
		Map<String, Method> getters = new LinkedHashMap<String, Method>();
		Map<String, Method> setters = new HashMap<String, Method>();
		try
		{
			// getMethods includes inherited public methods in an order Java does not specify, so
			// when two names lower-case to the same key the later one wins.
			for (Method method : cls.getMethods())
			{
				String name = method.getName();
				int params = method.getParameterTypes().length;
				if (Modifier.isStatic(method.getModifiers()))
				{
					continue;
				}
				if (params == 0 && name.startsWith("get") && name.length() > 3 && method.getReturnType() != void.class)
				{
					getters.put(name.substring(3).toLowerCase(Locale.ROOT), method);
				}
				else if (params == 0 && name.startsWith("is") && name.length() > 2 && method.getReturnType() == boolean.class)
				{
					getters.put(name.substring(2).toLowerCase(Locale.ROOT), method);
				}
				else if (params == 1 && name.startsWith("set") && name.length() > 3)
				{
					setters.put(name.substring(3).toLowerCase(Locale.ROOT), method);
				}
			}
		}
		catch (SecurityException e)
		{
			throw new IntrospectionException(cls.getName(), e);
		}

		BeanInfo info = new BeanInfo();
		for (Map.Entry<String, Method> getter : getters.entrySet())
		{
			Method setter = setters.get(getter.getKey());
			// Types must match exactly: a getter returning int is not paired with a setter taking
			// Integer, and getClass never is, since it has no setter.
			if (setter != null && setter.getParameterTypes()[0] == getter.getValue().getReturnType())
			{
				info.readMethods.put(getter.getKey(), getter.getValue());
				info.writeMethods.put(getter.getKey(), setter);
			}
		}
		return info;
	}
}
