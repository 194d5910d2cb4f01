package com.quarador.ormlite.db;

/**
 * The database a {@link com.quarador.ormlite.dao.Dao} works against.
 */
public interface Database {
}
