package com.quarador.ormlite.dao;

/**
 * Iterable that we can close.
 * 
 */
public interface CloseableIterable<T> extends Iterable<T> {

	/**
	 * Returns an iterator that can be closed.
	 */
	public CloseableIterator<T> closeableIterator();
}
