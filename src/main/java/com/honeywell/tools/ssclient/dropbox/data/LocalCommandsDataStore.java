/*
 * Adapts CommandsDao to the domain LocalCommandsRepository. Each method passes its argument
 * straight to the matching DAO call and returns the DAO's result unchanged, so row ids,
 * affected-row counts and query results all come from the DAO. The store keeps no state beyond the
 * DAO given at construction. selectAll is the one public method not marked as an interface
 * override.
 */
package com.honeywell.tools.ssclient.dropbox.data;

import androidx.annotation.NonNull;

import com.honeywell.tools.ssclient.dropbox.domain.LocalCommandsRepository;
import com.honeywell.tools.ssclient.dropbox.models.Commands;

import java.util.List;

public class LocalCommandsDataStore implements LocalCommandsRepository {

    /**
     * Set once in the constructor; every call shares this DAO and its database.
     */
    private final CommandsDao mCommandsDao;

    public LocalCommandsDataStore(@NonNull CommandsDao commandsDao) {
        mCommandsDao = commandsDao;
    }

    @Override
    public Commands selectCommandByID(final int ID) {

        return mCommandsDao.selectByID(ID);
    }

    public List<Commands> selectAll() {
        return mCommandsDao.selectAll();
    }

    @Override
    public long insert(@NonNull final Commands commands) {
        return mCommandsDao.insert(commands);
    }

    @Override
    public List<Long> insert(@NonNull final List<Commands> command) {
        return mCommandsDao.insert(command);
    }

    @Override
    public int update(@NonNull final Commands command) {
        return mCommandsDao.update(command);
    }

    @Override
    public int update(@NonNull final List<Commands> commands) {
        return mCommandsDao.update(commands);
    }

    @Override
    public int deleteCommand(@NonNull final Commands cmd) {
        return mCommandsDao.delete(cmd);
    }

    @Override
    public int deleteCommands(@NonNull final List<Commands> cmds) {
        return mCommandsDao.delete(cmds);
    }

    @Override
    public int deleteLessThanId(int id) {
        return mCommandsDao.deleteLessThanId(id);
    }
}
