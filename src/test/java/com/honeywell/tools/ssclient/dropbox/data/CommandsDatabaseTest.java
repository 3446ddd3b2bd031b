package com.honeywell.tools.ssclient.dropbox.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.honeywell.tools.ssclient.dropbox.models.CommandStatus;
import com.honeywell.tools.ssclient.dropbox.models.Commands;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CommandsDatabaseTest {

    /**
     * The database is a process-wide singleton: close it and forget it, so later tests in this JVM
     * open their own.
     */
    @After
    public void forgetDatabase() throws Exception {
        Field instance = CommandsDatabase.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        ((CommandsDatabase) instance.get(null)).close();
        instance.set(null, null);
    }

    @Test
    public void commandsAreStoredSelectedByStatusAndPruned() throws Exception {
        // Opened as SSClientApp opens it; Room refuses queries on the main thread.
        final CommandsDatabase db = CommandsDatabase.get(RuntimeEnvironment.getApplication(), false);
        Executors.newSingleThreadExecutor().submit(() -> {
            CommandsDao dao = db.getCommandsDao();
            dao.openDatabase();
            long first = dao.insert(new Commands("{\"a\":1}", "FOTA", 1, CommandStatus.Completed.getValue(), 1000L));
            long second = dao.insert(new Commands("{\"b\":2}", "APPOTA", 1, CommandStatus.Pending.getValue(), 2000L));

            Commands pending = dao.selectByCommandStatus(CommandStatus.Pending.getValue());
            assertEquals(second, pending.getId());
            assertEquals("{\"b\":2}", pending.getCommandAsJson());
            assertEquals(Long.valueOf(2000L), pending.getEpoch());
            assertEquals("Undefined", pending.getExternalStatusAsString());

            pending.setCommandStatus(CommandStatus.InProgress.getValue());
            assertEquals(1, dao.update(pending));
            assertEquals(0, dao.selectAllByCommandStatus(CommandStatus.Pending.getValue()).size());
            assertEquals(pending, dao.selectByID(second));

            assertEquals(1, dao.deleteLessThanId(second));
            assertNull(dao.selectByID(first));
            assertEquals(1, dao.selectAll().size());
            return null;
        }).get();
    }
}
