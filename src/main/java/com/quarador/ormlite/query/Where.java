package com.quarador.ormlite.query;

/**
 * A condition on the rows of the class T.
 */
public interface Where<T> {
}
