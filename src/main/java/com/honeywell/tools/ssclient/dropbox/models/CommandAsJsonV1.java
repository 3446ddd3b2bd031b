/*
 * Version 1 command envelope holding a module, command id, request id, execution sequence, target
 * device ids, file name and exactly one of three argument objects. Instances come only from the
 * nested Builder. Its build method checks the runtime type of the supplied arguments and calls the
 * matching private constructor, so the other two argument fields stay null. Each constructor tags
 * the parent with format V1 and copies the scheduled version out of the arguments. process hands
 * the envelope, typed as CommandAsJsonV1, to an ICommandProcessor.
 */
package com.honeywell.tools.ssclient.dropbox.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.honeywell.tools.ssclient.dropbox.commands.CommandFormatVersions;
import com.honeywell.tools.ssclient.dropbox.modules.universal.ICommandProcessor;

import java.util.Arrays;

/**
 * V1 formatted command as json, carrying exactly one kind of command args.
 */
public class CommandAsJsonV1 extends CommandAsJson {
    /**
     * Serialized as "Module" and separate from the parent's "CommandModule" field, which these
     * constructors leave null. getModule reads this field, while the inherited getCommandModule
     * reads the parent's.
     */
    @SerializedName("Module")
    @Expose
    private final CommandModules mCommandModule;
    @SerializedName("CommandId")
    @Expose
    private final CommandCommandIds mCommandId;
    @SerializedName("RequestId")
    @Expose
    private final String mRequestId;
    @SerializedName("ExecutionSequence")
    @Expose
    private final String mExecutionSequence;
    @SerializedName("DeviceIds")
    @Expose
    private final String[] mDeviceIds;
    /**
     * Only one of mCommandArgs, mDevCommandArgs and mExtCommandArgs is set per instance; the other
     * two remain null.
     */
    @SerializedName("CommandArgs")
    @Expose
    private CommandArgs mCommandArgs;
    /**
     * Copied once at construction, so a later change to the arguments' scheduled version is not
     * reflected here.
     */
    @SerializedName("ScheduledVersion")
    @Expose
    private final String mScheduledVersion;
    /**
     * Top-level "FileName", distinct from the "FileName" inside CommandArgs and from the parent's
     * "AssetFilename".
     */
    @SerializedName("FileName")
    @Expose
    private final String mFileName;
    @SerializedName("DevCommandArgs")
    @Expose
    private DevCommandArgs mDevCommandArgs;
    @SerializedName("ExtCommandArgs")
    @Expose
    private ExtCommandArgs mExtCommandArgs;

    private CommandAsJsonV1(final CommandModules commandModule,
                            final CommandCommandIds commandId,
                            final String requestId,
                            final String executionSequence,
                            final String[] deviceIds,
                            final CommandArgs commandArgs,
                            final String fileName) {
        super(CommandFormatVersions.V1);
        this.mCommandModule = commandModule;
        this.mCommandId = commandId;
        this.mRequestId = requestId;
        this.mExecutionSequence = executionSequence;
        this.mDeviceIds = deviceIds;
        this.mCommandArgs = commandArgs;
        // Dereferences commandArgs, so a null argument would throw NullPointerException;
        // Builder.build rejects null before it gets here.
        mScheduledVersion = commandArgs.getScheduledVersion();
        this.mFileName = fileName;
    }

    private CommandAsJsonV1(final CommandModules commandModule,
                            final CommandCommandIds commandId,
                            final String requestId,
                            final String executionSequence,
                            final String[] deviceIds,
                            final DevCommandArgs devCommandArgs,
                            final String fileName) {
        super(CommandFormatVersions.V1);
        this.mCommandModule = commandModule;
        this.mCommandId = commandId;
        this.mRequestId = requestId;
        this.mExecutionSequence = executionSequence;
        this.mDeviceIds = deviceIds;
        this.mDevCommandArgs = devCommandArgs;
        mScheduledVersion = devCommandArgs.getScheduledVersion();
        this.mFileName = fileName;
    }

    private CommandAsJsonV1(final CommandModules commandModule,
                            final CommandCommandIds commandId,
                            final String requestId,
                            final String executionSequence,
                            final String[] deviceIds,
                            final ExtCommandArgs extCommandArgs,
                            final String fileName) {
        super(CommandFormatVersions.V1);
        this.mCommandModule = commandModule;
        this.mCommandId = commandId;
        this.mRequestId = requestId;
        this.mExecutionSequence = executionSequence;
        this.mDeviceIds = deviceIds;
        this.mExtCommandArgs = extCommandArgs;
        mScheduledVersion = extCommandArgs.getScheduledVersion();
        this.mFileName = fileName;
    }

    public String getScheduledVersion() {
        return mScheduledVersion;
    }

    public CommandModules getModule() {
        return mCommandModule;
    }

    public CommandCommandIds getCommandId() {
        return mCommandId;
    }

    public String getRequestId() {
        return mRequestId;
    }

    public String getExecutionSequence() {
        return mExecutionSequence;
    }

    public String[] getDeviceIds() {
        return mDeviceIds;
    }

    public CommandArgs getCommandArgs() {
        return mCommandArgs;
    }

    public DevCommandArgs getDevCommandArgs() {
        return mDevCommandArgs;
    }

    public ExtCommandArgs getExtCommandArgs() {
        return mExtCommandArgs;
    }

    public String getFileName() {
        return mFileName;
    }

    /**
     * The envelope does no work itself; all handling is in the processor it is given.
     */
    public void process(final ICommandProcessor commandAsJsonProcessor) {
        commandAsJsonProcessor.process(this);
    }

    @Override
    public String toString() {
        // getName and name are called on the module and the command id, so both must be non-null
        // before toString runs. The builder leaves them null when they are not set.
        String result = "CommandAsJsonV1{" +
                "mCommandModule='" + mCommandModule.getName() + '\'' +
                ", mCommandId='" + mCommandId.name() + '\'' +
                ", mRequestId='" + mRequestId + '\'' +
                ", mExecutionSequence='" + mExecutionSequence + '\'' +
                ", mDeviceIds=" + Arrays.toString(mDeviceIds);

        // An absent argument object prints as "" instead of null, so the string shows which
        // argument kind the envelope carries.
        if (mCommandArgs != null) {
            result += ", mCommandArgs=" + mCommandArgs;
        } else {
            result += ", mCommandArgs=\"\"";
        }

        if (mDevCommandArgs != null) {
            result += ", mDevCommandArgs=" + mDevCommandArgs;
        } else {
            result += ", mDevCommandArgs=\"\"";
        }

        if(mExtCommandArgs != null) {
            result += ", mExtCommandArgs=" + mExtCommandArgs;
        } else {
            result += ", mExtCommandArgs=\"\"";
        }

        if (mFileName != null) {
            result += ", mFileName=" + mFileName;
        } else {
            result += ", mFileName=\"\"";
        }

        return result;
    }


    /**
     * The Builder for CommandAsJsonV1
     */
    public static final class Builder {
        /**
         * Module and command id default to null. The other fields default to empty values, so an
         * unset request id, device list or file name is empty, not null.
         */
        private CommandModules commandModule;
        private CommandCommandIds commandId;
        private String requestId = "";
        private String executionSequence = "";
        private String[] deviceIds = new String[] {};
        private AbstractCommandArgs abstractCommandArgs;
        private String fileName = "";

        public CommandAsJsonV1.Builder setModule(final CommandModules param) {
            commandModule = param;
            return this;
        }

        public CommandAsJsonV1.Builder setCommandId(final CommandCommandIds param) {
            commandId = param;
            return this;
        }

        public CommandAsJsonV1.Builder setRequestId(final String param) {
            requestId = param;
            return this;
        }

        public CommandAsJsonV1.Builder seteExecutionSequence(final String param) {
            executionSequence = param;
            return this;
        }

        public CommandAsJsonV1.Builder setDeviceIds(final String[] param) {
            deviceIds = param;
            return this;
        }

        public CommandAsJsonV1.Builder setAbstractCommandArgs(final AbstractCommandArgs param) {
            this.abstractCommandArgs = param;
            return this;
        }

        public CommandAsJsonV1.Builder setFileName(final String param) {
            fileName = param;
            return this;
        }

        /**
         * Chooses the constructor by the runtime type of abstractCommandArgs, and the cast picks
         * the matching overload at compile time. A null argument, or any other AbstractCommandArgs
         * subclass, throws RuntimeException, so every built instance has exactly one argument
         * field populated.
         */
        public CommandAsJsonV1 build() {
            if (abstractCommandArgs == null) {
                throw new RuntimeException("null abstractCommandArgs");
            } else if (abstractCommandArgs instanceof CommandArgs) {
                return new CommandAsJsonV1(commandModule,
                        commandId,
                        requestId,
                        executionSequence,
                        deviceIds,
                        (CommandArgs)abstractCommandArgs,
                        fileName);
            } else if (abstractCommandArgs instanceof DevCommandArgs) {
                return new CommandAsJsonV1(commandModule,
                        commandId,
                        requestId,
                        executionSequence,
                        deviceIds,
                        (DevCommandArgs)abstractCommandArgs,
                        fileName);
            } else if (abstractCommandArgs instanceof ExtCommandArgs) {
                return new CommandAsJsonV1(commandModule,
                        commandId,
                        requestId,
                        executionSequence,
                        deviceIds,
                        (ExtCommandArgs) abstractCommandArgs,
                        fileName);
            } else {
                throw new RuntimeException("Unable to build CommandAsJsonV1");
            }
        }
    }
}
