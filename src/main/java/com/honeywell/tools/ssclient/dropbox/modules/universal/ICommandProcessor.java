package com.honeywell.tools.ssclient.dropbox.modules.universal;

import com.honeywell.tools.ssclient.dropbox.models.CommandAsJson;

/**
 * The command processor - processes a command and tracks its error and invalid states.
 */
public interface ICommandProcessor {
    public void process(final CommandAsJson commandAsJson);

    /**
     * Error and invalid are separate flags; there is a setter for each and no way to clear either.
     */
    public void setIsError();

    public boolean isError();

    public void setIsInvalid();

    public boolean isInvalid();
}
