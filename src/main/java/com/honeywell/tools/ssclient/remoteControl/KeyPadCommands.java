package com.honeywell.tools.ssclient.remoteControl;

/**
 * Wraps one command string; the field is package-visible and not final.
 */
class KeyPadCommands
{
    String mCommand;
    KeyPadCommands(String command)
    {
        mCommand = command;
    }
    public String getCommand()
    {
        return mCommand;
    }
}
