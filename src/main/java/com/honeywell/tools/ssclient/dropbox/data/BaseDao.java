package com.honeywell.tools.ssclient.dropbox.data;

import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Update;

import java.util.List;

/**
 * This interface is utilized to perform CRUD operations on entity table in database
 */
interface BaseDao<T> {
    long insert(T type);

    /**
     * A list insert replaces rows whose id already exists, and the returned row ids follow the
     * list's order.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    List<Long> insert(List<T> obj);

    @Delete
    int delete(T type);

    @Delete
    int delete(List<T> obj);

    @Update
    int update(T type);

    @Update
    int update(List<T> type);
}
