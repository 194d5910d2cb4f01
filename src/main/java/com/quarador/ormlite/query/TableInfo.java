package com.quarador.ormlite.query;

/**
 * Table metadata of the class T, whose id field has the type ID.
 */
public interface TableInfo<T, ID> {
}
