package com.quarador.ormlite.dao;

/**
 * 原始的可关闭迭代
 * 
 */
public interface RawCloseableIterable extends CloseableIterable {}
