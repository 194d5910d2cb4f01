package com.quarador.ormlite.dao;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

import com.quarador.ormlite.db.Database;
import com.quarador.ormlite.query.TableInfo;
import com.quarador.ormlite.query.Where;

/**
 * @param <T> 此对象正在处理的类。
 * @param <ID> 类ID字段的类型。
 */
public interface Dao<T, ID> extends CloseableIterable<T> {

	/**
	 * 创建给定对象到数据库中。
	 * 
	 * @return 已创建项目的数量。
	 */
	public int create(T data);

	/**
	 * 用来自给定对象的数据更新数据库。
	 * 
	 * @return 更新项数。
	 */
	public int update(T data);

	/**
	 * 从数据库中删除给定对象。
	 * 
	 * @return 被删除的物品数量。
	 */
	public int delete(T data);

	/**
	 * 使用给定的对象查询的所有项。
	 * 
	 * @return 一个列表中的所有项目的表或任何列表的大小为0是不在表中。
	 */
	public List<T> queryAll();

	/**
	 * 返回由给定ID标识的项。
	 * 
	 * @return 项目具有给定的ID,或null不在表中。
	 */
	public T queryForId(ID id);

	/**
	 * 通过指定列名和值的等同比较来查询数据库。
	 * 
	 * @return 一个包含匹配符合任何匹配项目的列表为0。
	 */
	public List<T> queryForEq(String fieldName, Object value);

	/**
	 * 第一个使用给定的对象数据查询项目。
	 * 
	 * @return 返回第一个对象匹配的查询条件。
	 */
	public T queryFirst(Where<T> where);

	/**
	 * 查询符合给定条件的项目。
	 * 
	 * @return 一个列表中符合给定条件的项目表，或任何列表中的大小为0是不在表中。
	 */
	public List<T> query(Where<T> where);

	/**
	 * 确定表项的多行符合给定条件。
	 */
	public long countOf(Where<T> where) throws SQLException;

	/**
	 * 批量创建给定集合中的对象。
	 */
	public int createAll(Collection<T> data);

	/**
	 * Table metadata for T keyed by ID.
	 */
	public TableInfo<T, ID> getTableInfo();

	/**
	 * Returns the Database this DAO works against, despite the method name.
	 */
	public Database getIterable();

	/**
	 * @return 数据表是存在的则返回true。
	 */
	boolean tableExists();

	/**
	 * 迭代通过对象的结果set。这可以用来大的或流结果集查询。对于结果集和网络迭代器关闭必须呼吁在最后。
	 * 
	 * @return 一个迭代器迭代对象的结果集。
	 */
	public CloseableIterator<T> iterate(Where<T> where, int resultFlags) throws SQLException;

	/**
	 * Generic T is erased at runtime, so callers need this Class object to know the mapped type.
	 */
	public Class<T> getDataClass();

}
