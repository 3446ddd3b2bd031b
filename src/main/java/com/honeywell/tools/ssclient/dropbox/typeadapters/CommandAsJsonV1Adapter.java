package com.honeywell.tools.ssclient.dropbox.typeadapters;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.honeywell.tools.ssclient.dropbox.models.CommandArgsBuilder;
import com.honeywell.tools.ssclient.dropbox.models.CommandAsJsonV1;
import com.honeywell.tools.ssclient.dropbox.models.CommandCommandIds;
import com.honeywell.tools.ssclient.dropbox.models.CommandModules;

import java.lang.reflect.Type;
import java.util.HashMap;

import timber.log.Timber;

/**
 * Reads a V1 command: "Module" (a name such as "FOTA", or its number), "CommandId", "RequestId",
 * "ExecutionSequence", "DeviceIds", "FileName" and the "CommandArgs" object, whose keys fill a
 * CommandArgsBuilder that makes the args type of the module. A command whose module, command id
 * or args cannot be made gives null.
 */
public class CommandAsJsonV1Adapter implements JsonDeserializer<CommandAsJsonV1> {

    private static final Type BOOLEAN_MAP = new TypeToken<HashMap<String, Boolean>>() { }.getType();
    private static final Type STRING_MAP = new TypeToken<HashMap<String, String>>() { }.getType();

    @Override
    public CommandAsJsonV1 deserialize(final JsonElement json, final Type typeOfT,
                                       final JsonDeserializationContext context) throws JsonParseException {
        if (!json.isJsonObject()) {
            throw new JsonParseException("command is not a JSON object");
        }
        final JsonObject command = json.getAsJsonObject();
        final JsonObject args = command.has("CommandArgs") && command.get("CommandArgs").isJsonObject()
                ? command.getAsJsonObject("CommandArgs") : new JsonObject();
        try {
            final CommandModules module = toModule(command.get("Module"));
            final CommandArgsBuilder argsBuilder = new CommandArgsBuilder()
                    .setAssetType(string(args, "AssetType"))
                    .setAssetVersion(string(args, "AssetVersion"))
                    .setCompatibleVersions(context.<String[]>deserialize(args.get("CompatibleVersions"), String[].class))
                    .setAssetComponent(string(args, "AssetComponent"))
                    .setVerificationCode(string(args, "VerificationCode"))
                    .setPriority(string(args, "Priority"))
                    .setAssetURL(string(args, "AssetURL"))
                    .setFileId(string(args, "FileId"))
                    .setUpdatePreferences(context.<HashMap<String, Boolean>>deserialize(args.get("UpdatePreferences"), BOOLEAN_MAP))
                    .setChecksumType(string(args, "ChecksumType"))
                    .setFileSize(string(args, "FileSize"))
                    .setExecutionWindow(context.<HashMap<String, String>>deserialize(args.get("ExecutionWindow"), STRING_MAP))
                    .setFileName(string(args, "FileName"))
                    .setAdditionalArgs(context.<HashMap<String, String>>deserialize(args.get("AdditionalArgs"), STRING_MAP))
                    .setCommandName(string(args, "CommandName"))
                    .setCommandParameters(string(args, "CommandParameters"))
                    .setAuthToken(string(args, "AuthToken"))
                    .setPackageName(string(args, "PackageName"))
                    .setPayload(string(args, "Payload"));

            final String commandId = string(command, "CommandId");
            return new CommandAsJsonV1.Builder()
                    .setModule(module)
                    .setCommandId(commandId.isEmpty() ? null : CommandCommandIds.valueOf(commandId))
                    .setRequestId(string(command, "RequestId"))
                    .seteExecutionSequence(string(command, "ExecutionSequence"))
                    .setDeviceIds(context.<String[]>deserialize(command.get("DeviceIds"), String[].class))
                    .setAbstractCommandArgs(argsBuilder.build(module))
                    .setFileName(string(command, "FileName"))
                    .build();
        } catch (RuntimeException e) {
            Timber.e(e, "CommandAsJsonV1Adapter");
            return null;
        }
    }

    private static CommandModules toModule(final JsonElement element) {
        if (element == null || element.isJsonNull()) {
            return null;
        }
        if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isNumber()) {
            return CommandModules.valueOf(element.getAsInt());
        }
        return CommandModules.valueOf(element.getAsString());
    }

    /**
     * The text of a key, "" when it is absent or null; an object or array gives its JSON text.
     */
    private static String string(final JsonObject object, final String key) {
        final JsonElement element = object.get(key);
        if (element == null || element.isJsonNull()) {
            return "";
        }
        return element.isJsonPrimitive() ? element.getAsString() : element.toString();
    }
}
