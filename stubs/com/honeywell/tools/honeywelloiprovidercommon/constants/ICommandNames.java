// Stand-in for the command names of the provider's shared library (not served). The names are the
// commands that the provider's state machine routes and the contract's request builders preset.
package com.honeywell.tools.honeywelloiprovidercommon.constants;

public interface ICommandNames {
    String[] OIPROVIDER_ALL_COMMANDS = {
            "GETJWTOKEN",
            "GETTENANTURL",
            "GETTENANTINFO",
            "GETFILEBYSINAPSFILEID",
            "PUTFILEFORASSETSYNC"
    };
}
