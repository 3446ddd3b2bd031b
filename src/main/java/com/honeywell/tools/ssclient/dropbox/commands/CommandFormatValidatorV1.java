/*
 * Decides whether a parsed command carries every required version 1 field.
 */
package com.honeywell.tools.ssclient.dropbox.commands;

import android.text.TextUtils;

import com.honeywell.tools.ssclient.dropbox.models.CommandAsJson;
import com.honeywell.tools.ssclient.dropbox.models.CommandAsJsonV1;
import com.honeywell.tools.ssclient.dropbox.models.CommandModules;

/**
 * The format version one validator.
 */
final class CommandFormatValidatorV1 {

    /**
     * Counts the fields present and accepts only when the count equals
     * REQUIRED_COMMAND_KEYS_COUNT. Module, command id and device ids need only be non-null, while
     * request id and execution sequence must be non-empty. So with four fields present the count
     * is 4, not 5, and the result is false.
     */
    boolean validateRequiredCommandKeys(CommandAsJson command) {
        boolean isValid = false;
        int keysFound = 0;
        // A command that is not a CommandAsJsonV1 throws ClassCastException here.
        CommandAsJsonV1 commandV1 = (CommandAsJsonV1) command;
        CommandModules module = commandV1.getModule();
        if (module != null) {
            keysFound += 1;
        }
        if (commandV1.getCommandId() != null) {
            keysFound += 1;
        }
        if (!TextUtils.isEmpty(commandV1.getRequestId())) {
            keysFound += 1;
        }
        if (!TextUtils.isEmpty(commandV1.getExecutionSequence())) {
            keysFound += 1;
        }
        if (commandV1.getDeviceIds() != null) {
            keysFound += 1;
        }

        if (keysFound == CommandFormatV1Defines.REQUIRED_COMMAND_KEYS_COUNT) {
            isValid = true;
        }
        return isValid;
    }
}
