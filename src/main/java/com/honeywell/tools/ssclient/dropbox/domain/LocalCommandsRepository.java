package com.honeywell.tools.ssclient.dropbox.domain;

import com.honeywell.tools.ssclient.dropbox.models.Commands;

import java.util.List;

/**
 * The stored remote commands, as the dropbox modules see them.
 */
public interface LocalCommandsRepository {

    Commands selectCommandByID(int ID);

    long insert(Commands commands);

    List<Long> insert(List<Commands> command);

    int update(Commands command);

    int update(List<Commands> commands);

    int deleteCommand(Commands cmd);

    int deleteCommands(List<Commands> cmds);

    int deleteLessThanId(int id);
}
