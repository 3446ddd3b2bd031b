/*
 * Turns raw JSON command strings into command objects. makeCommandInstances filters each string
 * and parses it with a Gson instance that uses CommandAsJsonV1Adapter. It checks the result with
 * CommandFormatValidator and keeps only commands found to be version 1, attaching the raw text,
 * the format version and the module. makeCommandAsJsonV1 is a separate path that parses with
 * default Gson and skips validation.
 */
package com.honeywell.tools.ssclient.dropbox.commands;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.honeywell.tools.ssclient.dropbox.helpers.LocaleAgnosticFieldNamingStrategy;
import com.honeywell.tools.ssclient.dropbox.models.CommandAsJson;
import com.honeywell.tools.ssclient.dropbox.models.CommandAsJsonV1;
import com.honeywell.tools.ssclient.dropbox.typeadapters.CommandAsJsonV1Adapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import timber.log.Timber;

public final class CommandInstanceFactory {
    /**
     * Deserializes a collection of Json strings into a list of Dropbox Command Objects.
     * @param commandsAsJson Json strings
     * @return list of Dropbox Commands, never null.
     */
    public List<CommandAsJson> makeCommandInstances(final Collection<String> commandsAsJson) {
        List<CommandAsJson> commandList = new ArrayList<>();

        for (String commandAsJson : commandsAsJson) {

            // Only strings whose very first character is an opening brace are parsed. Leading
            // whitespace or a JSON array causes the string to be skipped.
            if (!commandAsJson.startsWith("{", 0)) {
                Timber.d("commandAsJson is not JSON %s", commandAsJson);
                continue;
            }

            CommandAsJsonV1 commandObject = makeCommandAsJsonV1FromAdapter(commandAsJson);
            if (commandObject == null) {
                continue;
            }

            commandList.add(commandObject);
        }
        return commandList;
    }

    private CommandAsJsonV1 makeCommandAsJsonV1FromAdapter(final String commandAsJsonAsString) {

        // A new Gson is built for each string, with the custom adapter and the naming strategy
        // registered.
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(CommandAsJsonV1.class, new CommandAsJsonV1Adapter())
                .setFieldNamingStrategy(LocaleAgnosticFieldNamingStrategy.IDENTITY)
                .create();
        CommandAsJsonV1 commandAsJsonV1 = null;
        try {
            commandAsJsonV1 = gson.fromJson(commandAsJsonAsString, CommandAsJsonV1.class);
            if (commandAsJsonV1 == null) {
                return null;
            }

            CommandFormatValidator validator = new CommandFormatValidator();
            CommandFormatVersions commandFormatVersion = validator.validateReceivedCommand(commandAsJsonV1);
            // Anything the validator does not report as V1, including UNKNOWN, is dropped by
            // returning null.
            if (commandFormatVersion != CommandFormatVersions.V1) {
               return null;
            }

            commandAsJsonV1.setCommandAsJson(commandAsJsonAsString);
            commandAsJsonV1.setCommandFormatVersion(commandFormatVersion);
            commandAsJsonV1.setCommandModule(commandAsJsonV1.getModule());

            Timber.d("CommandAsJsonV1 %s", commandAsJsonV1.toString());

        } catch (JsonSyntaxException exception) {
            Timber.e(exception);
        }
        return commandAsJsonV1;
    }

    public CommandAsJsonV1 makeCommandAsJsonV1(final String commandAsJson) {

        Gson gson = new Gson();
        CommandAsJsonV1 mappedCommand = null;

        try {
            // Default Gson without the adapter. A null parse result makes toString throw, which is
            // caught, so the method returns null.
            mappedCommand = gson.fromJson(commandAsJson, CommandAsJsonV1.class);
            Timber.d("%s", mappedCommand.toString());
        } catch (Exception exception) {
            Timber.e(exception);
        }
        return mappedCommand;
    }
}
