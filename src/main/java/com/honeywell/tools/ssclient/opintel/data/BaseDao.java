package com.honeywell.tools.ssclient.opintel.data;

import java.util.List;

/**
 * Base DAO containing <code>insert</code>, <code>update</code> and <code>delete</code> methods for
 * all subclass DAOs.
 */
interface BaseDao<T> {

    /**
     * Single insertion to the database table
     *
     * @param obj the object to be inserted
     * @return id of the inserted object
     */
    long insert(final T obj);

    /**
     * Bulk insertion to the database table
     *
     * @param obj list of objects to be inserted
     * @return id (as a <code>List</code>) of the inserted list of objects
     */
    List<Long> insert(final List<T> obj);

    /**
     * Update existing values
     *
     * @param obj object to update with newer values
     * @return number of rows updated
     */
    int update(final T obj);

    /**
     * Bulk update of multiple values required
     *
     * @param obj list of objects to update
     * @return number of rows updated
     */
    int update(final List<T> obj);

    /**
     * Delete a single entry
     *
     * @param obj data point to be deleted
     * @return number of points deleted
     */
    int delete(final T obj);

    /**
     * Delete a list of points in a single call
     *
     * @param obj list of data points to be deleted
     * @return number of points to be deleted
     */
    int delete(final List<T> obj);

    /**
     * Takes no argument and returns no count, unlike the delete overloads.
     */
    void deleteDataPoints();
}
