package com.honeywell.tools.ssclient.dropbox.commands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.honeywell.tools.ssclient.dropbox.models.CommandAsJson;
import com.honeywell.tools.ssclient.dropbox.models.CommandAsJsonV1;
import com.honeywell.tools.ssclient.dropbox.models.CommandCommandIds;
import com.honeywell.tools.ssclient.dropbox.models.CommandModules;
import com.honeywell.tools.ssclient.dropbox.models.DevCommandNames;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

/**
 * Cloud command text to command objects, as the command accessor hands it over.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CommandInstanceFactoryTest {

    @Test
    public void validCommandsAreBuiltWithTheArgsOfTheirModule() {
        final String fota = "{\"Module\":\"FOTA\",\"CommandId\":\"INSTALLOTA\",\"RequestId\":\"r1\","
                + "\"ExecutionSequence\":\"1\",\"DeviceIds\":[\"D1\"],"
                + "\"CommandArgs\":{\"AssetType\":\"OS\",\"AssetVersion\":\"\",\"FileId\":\"F7\","
                + "\"CompatibleVersions\":[\"1.0\"],\"UpdatePreferences\":{\"reboot\":true}}}";
        final String dev = "{\"Module\":\"DEVCOMMAND\",\"CommandId\":\"RUNCOMMAND\",\"RequestId\":\"r2\","
                + "\"ExecutionSequence\":\"1\",\"DeviceIds\":[],"
                + "\"CommandArgs\":{\"CommandName\":\"RVSTOP\",\"CommandParameters\":{\"a\":1}}}";

        final List<CommandAsJson> commands = new CommandInstanceFactory().makeCommandInstances(Arrays.asList(fota, dev));

        assertEquals(2, commands.size());
        final CommandAsJsonV1 first = (CommandAsJsonV1) commands.get(0);
        assertEquals(CommandModules.FOTA, first.getCommandModule());
        assertEquals(CommandCommandIds.INSTALLOTA, first.getCommandId());
        assertEquals("OS", first.getCommandArgs().getAssetType());
        // Without an asset version the file id is the scheduled version.
        assertEquals("F7", first.getScheduledVersion());
        assertEquals(Boolean.TRUE, first.getCommandArgs().getUpdatePreferences().get("reboot"));
        assertNull(first.getDevCommandArgs());

        final CommandAsJsonV1 second = (CommandAsJsonV1) commands.get(1);
        assertEquals(DevCommandNames.RVSTOP, second.getDevCommandArgs().getCommandName());
        assertEquals("{\"a\":1}", second.getDevCommandArgs().getCommandParameters());
        assertNull(second.getCommandArgs());
    }

    @Test
    public void commandsThatCannotBeBuiltOrLackKeysAreDropped() {
        final String unknownName = "{\"Module\":\"DEVCOMMAND\",\"CommandId\":\"RUNCOMMAND\",\"RequestId\":\"r\","
                + "\"ExecutionSequence\":\"1\",\"DeviceIds\":[],\"CommandArgs\":{\"CommandName\":\"reboot\"}}";
        final String noRequestId = "{\"Module\":\"FOTA\",\"CommandId\":\"INSTALLOTA\","
                + "\"ExecutionSequence\":\"1\",\"DeviceIds\":[],\"CommandArgs\":{\"AssetType\":\"OS\"}}";
        final String unknownModule = "{\"Module\":\"NOPE\",\"CommandId\":\"INSTALLOTA\",\"RequestId\":\"r\","
                + "\"ExecutionSequence\":\"1\",\"DeviceIds\":[],\"CommandArgs\":{}}";

        assertEquals(0, new CommandInstanceFactory()
                .makeCommandInstances(Arrays.asList(unknownName, noRequestId, unknownModule)).size());
    }
}
