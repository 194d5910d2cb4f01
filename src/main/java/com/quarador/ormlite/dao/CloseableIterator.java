package com.quarador.ormlite.dao;

import java.util.Iterator;

/**
 * Iterator that we can close and open.
 * 
 */
public interface CloseableIterator<T> extends Iterator<T> {

	/**
	 * open the iterator.
	 */
	public void open();

	/**
	 * Close the underlying iterator.  It may be a good idea to put this in some sort of finally block to make sure it is closed.
	 */
	public void close();
}
