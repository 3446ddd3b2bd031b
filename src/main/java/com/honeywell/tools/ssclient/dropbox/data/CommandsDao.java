/*
 * Declares the Room data access methods for the Commands table: single-row writes, lookups by id
 * and by status, id-based deletes, and a helper that forces the database open by running a lookup.
 */
package com.honeywell.tools.ssclient.dropbox.data;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.honeywell.tools.ssclient.dropbox.models.Commands;

import java.util.List;

/**
 * Data access object for the Commands table.
 */

@Dao
public abstract class CommandsDao implements BaseDao<Commands> {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract long insert(Commands commands);
    @Delete
    public abstract int delete(Commands commands);
    @Update
    public abstract int update(Commands commands);

    @Query("SELECT * FROM Commands WHERE id = :id")
    public abstract Commands selectByID(long id);

    @Query("SELECT * FROM Commands ORDER by id")
    public abstract List<Commands> selectAll();

    @Query("SELECT * FROM Commands WHERE commandStatus = :commandStatus LIMIT 1")
    public abstract Commands selectByCommandStatus(Integer commandStatus);

    @Query("SELECT * FROM Commands WHERE commandStatus = :commandStatus")
    public abstract List<Commands> selectAllByCommandStatus(Integer commandStatus);

    @Query("DELETE FROM Commands WHERE id = :id")
    public abstract int deleteById(long id);

    /**
     * The comparison is strictly less than, so passing 10 removes ids 1 through 9 and keeps row 10
     * and everything above it.
     */
    @Query("DELETE FROM Commands WHERE id < :id")
    public abstract int deleteLessThanId(long id);

    // Runs a trivial query so that the database gets opened.
    public void openDatabase() {
        // The returned row is discarded, and so is the null returned when no row has id 1; only
        // the database access matters.
        selectByID(1L);
    }
}
