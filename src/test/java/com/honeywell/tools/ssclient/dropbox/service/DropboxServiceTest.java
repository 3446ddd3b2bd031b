package com.honeywell.tools.ssclient.dropbox.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;

import com.honeywell.tools.ssclient.dropbox.models.CommandArgsBuilder;
import com.honeywell.tools.ssclient.dropbox.models.CommandAsJson;
import com.honeywell.tools.ssclient.dropbox.models.CommandAsJsonV1;
import com.honeywell.tools.ssclient.dropbox.models.CommandCommandIds;
import com.honeywell.tools.ssclient.dropbox.models.CommandModules;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class DropboxServiceTest {

    private final Application mApp = RuntimeEnvironment.getApplication();

    private void startDropbox() throws Exception {
        Robolectric.buildService(DropboxService.class).create().startCommand(0, 1);
        DropboxService.resume(mApp);
    }

    private void await(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    private static PackageInfo signedPackage(String name) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.signatures = new Signature[] {new Signature(new byte[] {1, 2, 3})};
        return info;
    }

    @Test
    public void extCommandIsBroadcastToTheVettedApp() throws Exception {
        shadowOf(mApp.getPackageManager()).installPackage(signedPackage("android"));
        PackageInfo target = signedPackage("com.honeywell.tools.rulesengine");
        target.requestedPermissions = new String[] {"com.honeywell.tools.ssclient.permission.RECEIVE_EXT_COMMAND"};
        target.requestedPermissionsFlags = new int[] {PackageInfo.REQUESTED_PERMISSION_GRANTED};
        shadowOf(mApp.getPackageManager()).installPackage(target);
        List<Intent> received = Collections.synchronizedList(new ArrayList<>());
        mApp.createPackageContext("com.honeywell.tools.rulesengine", 0).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter("com.honeywell.tools.ssclient.action.EXT_COMMAND"), Context.RECEIVER_EXPORTED);
        startDropbox();

        CommandAsJsonV1 command = new CommandAsJsonV1.Builder()
                .setModule(CommandModules.EXTCOMMAND)
                .setCommandId(CommandCommandIds.FWDCOMMAND)
                .setRequestId("req-ext")
                .setAbstractCommandArgs(new CommandArgsBuilder()
                        .setPackageName("com.honeywell.tools.rulesengine")
                        .setPayload("{\"rule\":1}")
                        .build(CommandModules.EXTCOMMAND))
                .build();
        command.setCommandModule(CommandModules.EXTCOMMAND);
        DropboxService.queueCommand(Collections.<CommandAsJson>singletonList(command));

        await(() -> !received.isEmpty());
        assertEquals(1, received.size());
        assertEquals("{\"rule\":1}", received.get(0).getStringExtra("com.honeywell.tools.ssclient.extra.KEY_PAYLOAD"));
    }
}
