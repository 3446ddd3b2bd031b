/*
 * Models one stored command: its JSON body, module name, version, integer status and epoch, plus
 * an external status kept as int, long and String. The constructor fills the core fields and sets
 * the external status to sentinel values, while id stays 0 until setId assigns it.
 * getCommandModuleAsEnum turns the module name into a CommandModules constant. equals and hashCode
 * compare the core fields and id but ignore the external status.
 */
package com.honeywell.tools.ssclient.dropbox.models;

import com.honeywell.tools.ssclient.opintel.helpers.TimestampHelpers;

import java.util.Objects;

/**
 * DTO for Json commands.
 */
public final class Commands extends TimestampHelpers {
    private long id;
    private String commandAsJson;
    private String commandModule;
    private Integer commandVersion;
    /**
     * Holds a CommandStatus code as a raw Integer; CommandStatus.valueOf(int) converts it and
     * returns null for codes outside 0 to 9.
     */
    private Integer commandStatus;

    private Integer externalStatusAsInt;
    private Long externalStatusAsLong;
    private String externalStatusAsString;

    /**
     * Boxed Long, so it is null when the constructor is given null; equals and hashCode handle
     * that through Objects.
     */
    private Long epoch;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getCommandAsJson() {
        return commandAsJson;
    }

    public void setCommandAsJson(String commandAsJson) {
        this.commandAsJson = commandAsJson;
    }

    public String getCommandModule() {
        return commandModule;
    }

    public void setCommandModule(String commandModule) {
        this.commandModule = commandModule;
    }

    /**
     * Uses the enum's built-in valueOf(String), which matches the constant name exactly, so "FOTA"
     * gives FOTA while "fota" throws IllegalArgumentException and a null module throws
     * NullPointerException.
     */
    public CommandModules getCommandModuleAsEnum() {
        return CommandModules.valueOf(this.commandModule);
    }

    public Integer getCommandVersion() {
        return commandVersion;
    }

    public void setCommandVersion(Integer commandVersion) {
        this.commandVersion = commandVersion;
    }

    public Integer getCommandStatus() {
        return commandStatus;
    }

    public void setCommandStatus(Integer commandStatus) {
        this.commandStatus = commandStatus;
    }

    public Integer getExternalStatusAsInt() {
        return externalStatusAsInt;
    }

    public void setExternalStatusAsInt(Integer externalStatusAsInt) {
        this.externalStatusAsInt = externalStatusAsInt;
    }

    public Long getExternalStatusAsLong() {
        return externalStatusAsLong;
    }

    public void setExternalStatusAsLong(Long externalStatusAsLong) {
        this.externalStatusAsLong = externalStatusAsLong;
    }

    public String getExternalStatusAsString() {
        return externalStatusAsString;
    }

    public void setExternalStatusAsString(String externalStatusAsString) {
        this.externalStatusAsString = externalStatusAsString;
    }

    public Long getEpoch() {
        return epoch;
    }

    public void setEpoch(Long epoch) {
        this.epoch = epoch;
    }

    public Commands(String _commandAsJson, String _commandModule, Integer _commandVersion,
                    Integer _commandStatus, Long epoch) {
        this.commandAsJson = _commandAsJson;
        this.commandModule = _commandModule;
        this.commandVersion = _commandVersion;
        this.commandStatus = _commandStatus;
        // Starts the external status at Integer.MIN_VALUE, Long.MIN_VALUE and "Undefined" rather
        // than null, so the getters return non-null values until the setters replace them.
        this.externalStatusAsInt = Integer.MIN_VALUE;
        this.externalStatusAsLong = Long.MIN_VALUE;
        this.externalStatusAsString = "Undefined";
        this.epoch = epoch;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Commands commands = (Commands) o;
        // Two commands that differ only in external status compare equal, for example the same id
        // 5 and JSON with externalStatusAsInt 0 and 3.
        return id == commands.id &&
                Objects.equals(commandAsJson, commands.commandAsJson) &&
                Objects.equals(commandModule, commands.commandModule) &&
                Objects.equals(commandVersion, commands.commandVersion) &&
                Objects.equals(commandStatus, commands.commandStatus) &&
                Objects.equals(epoch, commands.epoch);
    }

    // Uses the same fields as equals so that equal commands hash alike
    @Override
    public int hashCode() {
        return Objects.hash(id, commandAsJson, commandModule, commandVersion, commandStatus, epoch);
    }

    @Override
    public String toString() {
        return "Commands{" +
                "id=" + id +
                ", commandAsJson='" + commandAsJson + '\'' +
                ", commandModule='" + commandModule + '\'' +
                ", commandVersion='" + commandVersion + '\'' +
                ", commandStatus=" + commandStatus +
                ", externalStatusAsInt=" + externalStatusAsInt +
                ", externalStatusAsLong=" + externalStatusAsLong +
                ", externalStatusAsString='" + externalStatusAsString + '\'' +
                ", epoch=" + epoch +
                '}';
    }
}
