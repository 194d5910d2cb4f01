/*
 * Static helpers run ORMLite operations on the one SqliteHelper database: each data method gets a
 * DAO via getDao, confirms the entity's table exists, then does one create, query, update or
 * delete. Exceptions are caught inside, and the method returns -1 or null instead. Tables appear
 * only through initTable or initTableVersion. These record a version in the sys table or hand an
 * existing table to a reflectively loaded updater, so call them first.
 */
package com.quarador.android.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.quarador.android.database.table.sysUserTableInfo;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.TableUtils;

import java.lang.reflect.Constructor;
import java.util.List;

public class DbManager {
    /**
     * Shared by every initTableVersion call; it stays null until the reflective load succeeds, so
     * a failed load is retried on the next call.
     */
    private static TableUpdater updater = null;
    /**
     * Records version 1 for a newly created table.
     */
    public static <T> int initTable(Context iContext,Class<T>iClass){
        return initTableVersion(iContext,iClass,1);
    }

    /**
     * Returns createTable's result for a new table, else -1. Example: initTableVersion(ctx,
     * LoginLog.class, 3) on an empty database creates LoginLog and sys, then inserts tableName
     * com.quarador.android.database.table.LoginLog with tableVersion 3.
     */
    public static <T> int initTableVersion(Context iContext,Class<T>iClass,int tableVersion){
        int resulet = -1;
        try{
            if(iContext != null && iClass != null){
                Dao<T,?> dao = getDao(iContext,iClass);
                if(dao != null){
                    if(dao.isTableExists()){
                        // 表已存在时，通过反射加载 UpdateTable 进行表升级
                        if(updater == null){
                            // Needs a TableUpdater subclass with a public no-argument constructor;
                            // if loading fails, the exception ends the call with -1.
                            Class<?>updaterclass = Class.forName("com.quarador.android.database.UpdateTable");
                            if(updaterclass != null){
                                Constructor<?>constructor = updaterclass.getConstructor();
                                if(constructor != null){
                                    updater = (TableUpdater)constructor.newInstance();
                                }
                            }
                        }
                        if(updater != null){
                            SQLiteDatabase database = getReadableDatabase(iContext);
                            updater.updateTable(iContext,database,iClass);
                        }
                    }
                    // Checked again, not via else, so a table the updater dropped is recreated
                    // here.
                    if(!dao.isTableExists()){
                        resulet = TableUtils.createTable(dao.getConnectionSource(),iClass);
                        // Any positive result counts as a new table; otherwise the version
                        // record is skipped.
                        if(resulet > 0){
                            TableUtils.createTableIfNotExists(dao.getConnectionSource(),sysUserTableInfo.class);
                            List<sysUserTableInfo>list = queryByField(iContext,sysUserTableInfo.class,"tableName",iClass.getName());
                            // A null list from a failed lookup also leads to an insert; an
                            // existing row keeps its old version.
                            if(list == null || (list != null && list.size() <= 0)){
                                sysUserTableInfo info = new sysUserTableInfo();
                                info.setTableName(iClass.getName());
                                info.setTableVersion(tableVersion);
                                insert(iContext,sysUserTableInfo.class,info);
                            }
                        }
                    }
                }
            }
        }catch (Exception e){

        }
        return resulet;
    }

    /**
     * Returns 1 for the inserted row, or -1 on a null argument, a missing table or a thrown error
     * such as a duplicate id.
     */
    public static <T> int insert(Context iContext,Class<T>iClass,T value){
        int resulet = -1;
        try{
            if(iContext != null && iClass != null && value != null){
                Dao<T,?> dao = getDao(iContext,iClass);
                if(dao != null && dao.isTableExists()){
                    resulet = dao.create(value);
                }
            }
        }catch (Exception e){

        }
        return resulet;
    }

    /**
     * Uses the same helper as getDao and returns null on failure; initTableVersion passes the
     * result to the updater.
     */
    public static SQLiteDatabase getReadableDatabase(Context iContext){
        SQLiteDatabase database = null;
        try{
            SqliteHelper helper = OpenHelperManager.getHelper(iContext,SqliteHelper.class);
            if(helper != null){
                database = helper.getReadableDatabase();
            }
        }catch (Exception e){

        }
        return database;
    }

    /**
     * A null result covers no match, a null argument, a missing table and an error alike.
     */
    public static <T> T queryForFirst(Context iContext,Class<T>iClass,PreparedQuery<T> where){
        T value = null;
        try{
            if(iContext != null && iClass != null && where != null){
                Dao<T,?> dao = getDao(iContext,iClass);
                if(dao != null && dao.isTableExists()){
                    value = dao.queryForFirst(where);
                }
            }
        }catch (Exception e){

        }
        return value;
    }

    /**
     * field is the column name, and value may be null. Returns null rather than an empty list when
     * the lookup cannot run.
     */
    public static <T> List<T> queryByField(Context iContext,Class<T>iClass,String field,Object value){
        List<T> list = null;
        try{
            if(iContext != null && iClass != null && field != null){
                Dao<T,?> dao = getDao(iContext,iClass);
                if(dao != null && dao.isTableExists()){
                    list = dao.queryForEq(field,value);
                }
            }
        }catch (Exception e){

        }
        return list;
    }

    /**
     * Looks up the sys row stored under iClass.getName(); -1 means no row or a failed lookup, and
     * with several rows the first wins.
     */
    public static <T> int getTableVersion(Context iContext,Class<T>iClass){
        int tableversion = -1;
        try{
            if(iContext != null && iClass != null){
                List<sysUserTableInfo>list = queryByField(iContext,sysUserTableInfo.class,"tableName",iClass.getName());
                if(list != null && list.size() > 0){
                    tableversion = list.get(0).getTableVersion();
                }
            }
        }catch (Exception e){

        }
        return tableversion;
    }

    /**
     * ID must match the entity's id field type, String for the other tables here and int for
     * sysUserTableInfo; the cast is unchecked.
     */
    public static <T,ID>T queryForId(Context iContext,Class<T>iClass,ID id){
        T value = null;
        try{
            if(iContext != null && iClass != null){
                Dao<T,ID> dao = (Dao<T,ID>) getDao(iContext,iClass);
                if(dao != null && dao.isTableExists()){
                    value = dao.queryForId(id);
                }
            }
        }catch (Exception e){

        }
        return value;
    }

    /**
     * Usual sequence: get a builder from queryBuilder, add conditions, call prepare() and pass the
     * result here.
     */
    public static <T> List<T> queryForWhere(Context iContext,Class<T>iClass,PreparedQuery<T> where){
        List<T> list = null;
        try{
            if(iContext != null && iClass != null && where != null){
                    Dao<T,?> dao = getDao(iContext,iClass);
                if(dao != null && dao.isTableExists()){
                    list = dao.query(where);
                }
            }
        }catch (Exception e){

        }
        return list;
    }

    /**
     * Matches by id; returns rows changed, 0 when no row has that id, or -1.
     */
    public static <T> int update(Context iContext,Class<T>iClass,T value){
        int resulet = -1;
        try{
            if(iContext != null && iClass != null && value != null){
                Dao<T,?> dao = getDao(iContext,iClass);
                if(dao != null && dao.isTableExists()){
                    resulet = dao.update(value);
                }
            }
        }catch (Exception e){

        }
        return resulet;
    }

    /**
     * Returns null when the table is missing and an empty list when it has no rows.
     */
    public static <T> List<T> queryAll(Context iContext,Class<T>iClass){
        List<T> list = null;
        try{
            if(iContext != null && iClass != null){
                Dao<T,?> dao = getDao(iContext,iClass);
                if(dao != null && dao.isTableExists()){
                    list = dao.queryForAll();
                }
            }
        }catch (Exception e){

        }
        return list;
    }

    /**
     * Skips the null checks, since getDao returns null on failure. It loads all rows, deletes them
     * by id and returns the count.
     */
    public static <T> int deleteAll(Context iContext,Class<T>iClass){
        int resulet = -1;
        try{
            Dao<T,?> dao = getDao(iContext,iClass);
            if(dao != null && dao.isTableExists()){
                 resulet = dao.delete(dao.queryForAll());
            }
        }catch (Exception e){

        }
        return resulet;
    }

    /**
     * Deletes by value's id; returns rows removed or -1.
     */
    public static <T> int delete(Context iContext,Class<T>iClass,T value){
        int resulet = -1;
        try{
            if(iContext != null && iClass != null && value != null){
                Dao<T,?> dao = getDao(iContext,iClass);
                if(dao != null && dao.isTableExists()){
                    resulet = dao.delete(value);
                }
            }
        }catch (Exception e){

        }
        return resulet;
    }

    /**
     * Returns null until the table exists.
     */
    public static <T> QueryBuilder<T,?> queryBuilder(Context iContext,Class<T>iClass){
        QueryBuilder<T,?> builder = null;
        try{
            Dao<T,?> dao = getDao(iContext,iClass);
            if(dao != null && dao.isTableExists()){
               builder = dao.queryBuilder();
            }
        }catch (Exception e){

        }
        return builder;
    }

    /**
     * All data methods reach ORMLite through here; any exception, including one from a null
     * argument, yields null.
     */
    public static <T> Dao<T,?> getDao(Context iContext,Class<T>iClass){
        Dao<T,?> dao = null;
        try{
            SqliteHelper helper = OpenHelperManager.getHelper(iContext,SqliteHelper.class);
            if(helper != null){
                dao = helper.getDao(iClass);
            }
        }catch (Exception e){

        }
        return dao;
    }

}
