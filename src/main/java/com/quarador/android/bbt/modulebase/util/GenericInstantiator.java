package com.quarador.android.bbt.modulebase.util;

import java.lang.reflect.ParameterizedType;

import com.quarador.android.bbt.modulebase.util.log.Logger;

/**
 * 按泛型父类的类型参数创建实例
 */
public class GenericInstantiator {

    /**
     * This method creates an instance of the type argument at the given index of the object's generic superclass
     *
     * @param <T> the type of the return value
     * @return an instance of T, or null when the superclass is not parameterized or an error occurs.
     */
    public static <T> T createTypeArgInstance(Object object, int index) {
        T result = null;
        try {
            // Only a direct parameterized superclass is read; a class one step further down the
            // hierarchy gets null.
            if (object.getClass().getGenericSuperclass() instanceof ParameterizedType) {
                // The type argument must be a concrete class with a no-arg constructor; an index
                // out of range or a type variable ends in the catch and null.
                result = (T) ((Class) ((ParameterizedType) object.getClass().getGenericSuperclass()).getActualTypeArguments()[index]).newInstance();
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return result;
    }
}
